/*
 * Converts the tags array of a JSON data object into ApiTag objects via ApiTag.getApiTag, keeping
 * array order.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiTag;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetSearchRecommendTagsResultData extends BaseApiResultData {
    public List<ApiTag> tagList;

    public GetSearchRecommendTagsResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // tagList is assigned only inside this branch, so it stays null without a tags key, while
        // an empty array yields an empty list; a null check tells the two cases apart.
        if (data.containsKey("tags")) {
            tagList = new ArrayList<>();
            JSONArray tagsJarray = data.getJSONArray("tags");
            for (int i = 0; i < tagsJarray.size(); i++) {
                JSONObject obj = tagsJarray.getJSONObject(i);
                ApiTag apiTag = ApiTag.getApiTag(obj);
                tagList.add(apiTag);
            }
        }
    }


}
