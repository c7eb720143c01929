/*
 * Holds the user token and account returned by sign-in. parseData reads each key only when it is
 * present, so either field can be null afterwards. The account comes from ApiAccount.getApiAccount
 * applied to the nested object.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * SigninResultData
 */
public class SigninResultData extends BaseApiResultData {

    /**
     * user token
     */
    public String userToken;

    /**
     * account
     */
    public ApiAccount account;

    public SigninResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {

        // token
        if (data.containsKey("token")) {
            userToken = data.getString("token");
        }

        // account
        if (data.containsKey("account")) {
            JSONObject accountJobj = data.getJSONObject("account");
            // A missing "account" key leaves account null.
            account = ApiAccount.getApiAccount(accountJobj);
        }
    }
}
