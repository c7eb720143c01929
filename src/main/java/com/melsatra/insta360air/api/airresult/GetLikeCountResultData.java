/*
 * Reads "count" into a primitive long, so a missing key yields 0. A key present with JSON null
 * makes getLong return null, which throws NullPointerException on unboxing.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class GetLikeCountResultData extends BaseApiResultData {
    public long count;
    public GetLikeCountResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("count")) {
            count = data.getLong("count");
        }
    }

    @Override
    public String toString() {
        return "GetLikeCountResultData{" +
                "count=" + count +
                '}';
    }
}
