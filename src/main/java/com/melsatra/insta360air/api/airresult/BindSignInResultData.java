/*
 * Reads an optional "token" string and an optional "account" object, the latter converted through
 * ApiAccount.getApiAccount. A missing key leaves its field null.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class BindSignInResultData extends BaseApiResultData {
    public String token;
    public ApiAccount account;

    public BindSignInResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("token")) {
            token = data.getString("token");
        }
        if (data.containsKey("account")) {
            account = ApiAccount.getApiAccount(data.getJSONObject("account"));
        }
    }
}
