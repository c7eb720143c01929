/*
 * Maps the accounts array of a user search result's JSON data object to ApiAccount objects,
 * preserving array order.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetSearchUsersResultData extends BaseApiResultData {

    public List<ApiAccount> accountsList;

    public GetSearchUsersResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {

        // The list is allocated only when accounts is present, so accountsList is null for data
        // without that key; four array elements give four entries, each made by
        // ApiAccount.getApiAccount.
        if (data.containsKey("accounts")) {
            accountsList = new ArrayList<>();
            JSONArray accountsJarray = data.getJSONArray("accounts");
            for (int i = 0; i < accountsJarray.size(); i++) {
                JSONObject obj = accountsJarray.getJSONObject(i);
                ApiAccount apiAccount = ApiAccount.getApiAccount(obj);
                accountsList.add(apiAccount);
            }
        }
    }
}
