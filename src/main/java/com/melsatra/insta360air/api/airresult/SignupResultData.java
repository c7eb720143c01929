/*
 * Holds the user token and new account from a sign-up response. The token is read without a key
 * check, while the account is built with ApiAccount.getApiAccount only if the nested "account"
 * object exists.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * SignupResultData
 */
public class SignupResultData extends BaseApiResultData {

    /**
     * user token
     */
    public String userToken;

    /**
     * account
     */
    public ApiAccount account;

    public SignupResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {

        // token
        userToken = data.getString("token");

        // account
        if (data.containsKey("account")) {
            JSONObject accountJobj = data.getJSONObject("account");
            // Otherwise account stays null.
            account = ApiAccount.getApiAccount(accountJobj);
        }
    }
}
