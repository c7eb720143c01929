/*
 * Builds a list of ApiAction notices from the notices array of a JSON data object, dropping
 * elements the factory returns null for, and prints the list in toString.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiAction;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class ListUserNoticeResultData extends BaseApiResultData {

    public List<ApiAction> notices;

    public ListUserNoticeResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // notices is assigned only when the key exists, so it stays null without the key and is
        // empty for an empty array.
        if (data.containsKey("notices")) {
            notices = new ArrayList<>();
            JSONArray noticesArr = data.getJSONArray("notices");
            for (int i = 0; i < noticesArr.size(); i++) {
                JSONObject jsonObject = noticesArr.getJSONObject(i);
                ApiAction apiAction = ApiAction.getApiAction(jsonObject);
                // Elements for which ApiAction.getApiAction returns null are skipped, so notices
                // can be shorter than the array: five elements with two null results give three
                // notices, in their original order.
                if (apiAction != null) {
                    notices.add(apiAction);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "ListUserNoticeResultData{" +
                "notices=" + notices +
                '}';
    }
}
