/*
 * Turns the list array of a JSON data object into ApiPost objects via ApiPost.getApiPost, in array
 * order, and prints the resulting list in toString.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetUserPopularShareResultData extends BaseApiResultData {

    public List<ApiPost> list;

    public GetUserPopularShareResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // list is assigned only when the key exists, so it is null without the key and empty for
        // an empty array; elements are passed straight to getApiPost with no null check.
        if (data.containsKey("list")) {
            list = new ArrayList<>();
            JSONArray jsonArray = data.getJSONArray("list");
            for (int i = 0; i < jsonArray.size(); i++) {
                ApiPost apiPost = ApiPost.getApiPost(jsonArray.getJSONObject(i));
                list.add(apiPost);
            }
        }
    }

    @Override
    public String toString() {
        return "GetUserPopularShareResultData{" +
                "list=" + list +
                '}';
    }
}
