/*
 * Reads the single "like" flag from the response. If the key is absent the field keeps its default
 * false, so absence and an explicit false look the same to callers.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class CheckLikeResultData extends BaseApiResultData {
    public boolean like;
    public CheckLikeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("like")) {
            like = data.getBoolean("like");
        }
    }

    @Override
    public String toString() {
        return "CheckLikeResultData{" +
                "like=" + like +
                '}';
    }
}
