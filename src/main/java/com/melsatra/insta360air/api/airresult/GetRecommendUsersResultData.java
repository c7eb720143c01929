/*
 * Builds a list of recommended ApiAccount objects from the accounts array of a JSON data object,
 * one account per element, in array order.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetRecommendUsersResultData extends BaseApiResultData {

    public List<ApiAccount> accountsList;

    public GetRecommendUsersResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The list is created before the key check, so after parsing accountsList is empty rather
        // than null when accounts is missing; two array elements give a list of size 2.
        accountsList = new ArrayList<>();
        if (data.containsKey("accounts")) {
            JSONArray accountsJarray = data.getJSONArray("accounts");
            for (int i = 0; i < accountsJarray.size(); i++) {
                JSONObject obj = accountsJarray.getJSONObject(i);
                ApiAccount apiAccount = ApiAccount.getApiAccount(obj);
                accountsList.add(apiAccount);
            }
        }
    }
}
