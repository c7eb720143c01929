/*
 * Reads an optional "account" object, converted by ApiAccount.getApiAccount, and an optional
 * "token" string; each field stays null when its key is missing. It holds the same two values as
 * BindSignInResultData, read in the other order.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class DoBindResultData extends BaseApiResultData {
    public ApiAccount account;
    public String token;
    public DoBindResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("account")) {
            account = ApiAccount.getApiAccount(data.getJSONObject("account"));
        }
        if (data.containsKey("token")) {
            token = data.getString("token");
        }
    }

    @Override
    public String toString() {
        // The token is printed in full alongside the account.
        return "DoBindResultData{" +
                "account=" + account +
                ", token='" + token + '\'' +
                '}';
    }
}
