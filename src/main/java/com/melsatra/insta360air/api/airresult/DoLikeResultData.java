/*
 * Reads "count" into a boxed Long. Unlike GetLikeCountResultData, a missing key leaves count null
 * rather than 0, and callers must check it before unboxing.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class DoLikeResultData extends BaseApiResultData {
    public Long count;
    public DoLikeResultData(JSONObject data) {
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
