/*
 * Wraps an optional "account" object, converted by ApiAccount.getApiAccount, and leaves account
 * null when the key is absent. toString prints the converted account, or "null" when there is
 * none.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class CheckTokenResultData  extends BaseApiResultData {
    public ApiAccount account;

    public CheckTokenResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("account")) {
            account = ApiAccount.getApiAccount(data.getJSONObject("account"));
        }
    }

    @Override
    public String toString() {
        return "CheckTokenResultData{" +
                "account=" + account +
                '}';
    }
}
