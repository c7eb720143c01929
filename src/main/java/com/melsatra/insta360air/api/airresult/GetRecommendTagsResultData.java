package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * Tags suggested when sharing, in server order; cached as JSON under "share_tags" and read back
 * through the same constructor.
 */
public class GetRecommendTagsResultData extends BaseApiResultData {

    public String[] tags;

    public GetRecommendTagsResultData(JSONObject data) {
        super(data);
    }

    /**
     * tags is empty, not null, when the reply has no "tags".
     */
    @Override
    protected void parseData(JSONObject data) {
        JSONArray array = data.getJSONArray("tags");
        // The size is 0 when "tags" is missing, so the loop never touches the null array.
        tags = new String[array == null ? 0 : array.size()];
        for (int i = 0; i < tags.length; i++) {
            // Entries that are not strings come back as text, and a null entry stays null.
            tags[i] = array.getString(i);
        }
    }
}
