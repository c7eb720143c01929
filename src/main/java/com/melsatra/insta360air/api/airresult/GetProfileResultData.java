/*
 * Collects a user profile from a JSON data object. The counts, account and bind sub-objects are
 * each handed to their own struct factory, and the followed flag is read directly. Every key is
 * optional; a missing one leaves its field null or, for followed, false.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.airresult.struct.ApiBind;
import com.melsatra.insta360air.api.airresult.struct.ApiCounts;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class GetProfileResultData extends BaseApiResultData {
    public boolean followed;
    public ApiCounts counts;

    public ApiAccount account;

    public ApiBind bind;

    public GetProfileResultData(JSONObject jsonObject) {
        super(jsonObject);
    }


    @Override
    protected void parseData(JSONObject data) {
        // The four checks are independent, each reading its own key into its own field, so their
        // order does not affect the result.
        if (data.containsKey("counts")) {
            JSONObject countsJobj = data.getJSONObject("counts");
            counts = ApiCounts.getApiCounts(countsJobj);
        }

        // getBoolean yields a Boolean, so a present key holding JSON null would throw on unboxing
        // into the primitive field.
        if (data.containsKey("followed")) {
            followed = data.getBoolean("followed");
        }

        if (data.containsKey("account")) {
            JSONObject accountJobj = data.getJSONObject("account");
            account = ApiAccount.getApiAccount(accountJobj);
        }

        if (data.containsKey("bind")) {
            bind = ApiBind.getApiBind(data.getJSONObject("bind"));
        }
    }

    @Override
    public String toString() {
        return "GetProfileResultData{" +
                "followed=" + followed +
                ", counts=" + counts +
                ", account=" + account +
                ", bind=" + bind +
                '}';
    }
}
