/*
 * Keeps the updated account returned by a profile change. parseData converts the nested "account"
 * object into an ApiAccount through ApiAccount.getApiAccount; without that key, account stays
 * null.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * SetProfileResultData
 */
public class SetProfileResultData extends BaseApiResultData {

    /**
     * account
     */
    public ApiAccount account;

    public SetProfileResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {

        // account
        if (data.containsKey("account")) {
            JSONObject accountJobj = data.getJSONObject("account");
            account = ApiAccount.getApiAccount(accountJobj);
        }
    }

    /**
     * Relies on ApiAccount's own string form for the account part.
     */
    @Override
    public String toString() {
        return "SetProfileResultData{" +
                "account=" + account +
                '}';
    }
}
