/*
 * Reads the accounts array of a JSON data object into a list of ApiAccount objects, converting
 * each element with ApiAccount.getApiAccount in order.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetSearchRecommendUsersResultData extends BaseApiResultData {

    public List<ApiAccount> accountsList;

    public GetSearchRecommendUsersResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {

        // accountsList is created only here, so it is null when accounts is missing and empty when
        // the array is empty. A present key whose value is JSON null makes getJSONArray return
        // null, and the size call then throws.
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
