/*
 * Collects the user token and account returned after a password reset. parseData reads "token" as
 * text and builds an ApiAccount from the nested "account" object when that object is present.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * ResetPasswordResultData
 */
public class ResetPasswordResultData extends BaseApiResultData {

    /**
     * user token
     */
    public String userToken;

    /**
     * account
     */
    public ApiAccount account;

    public ResetPasswordResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {

        // token
        userToken = data.getString("token");

        // account
        if (data.containsKey("account")) {
            JSONObject accountJobj = data.getJSONObject("account");
            // The account field stays null when the response has no "account" object.
            account = ApiAccount.getApiAccount(accountJobj);
        }
    }
}
