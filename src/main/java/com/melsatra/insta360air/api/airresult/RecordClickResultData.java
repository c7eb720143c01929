/*
 * Wraps a click record response by reading one integer, "count", from the data object in
 * parseData. When the key is absent, count stays 0, which looks the same as a real zero.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * RecordClickResultData
 */
public class RecordClickResultData extends BaseApiResultData {

    /**
     * count
     */
    public int count;

    public RecordClickResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {

        // count
        if (data.containsKey("count")) {
            count = data.getInteger("count");
        }
    }

    @Override
    public String toString() {
        return "RecordResultData{" +
                "count=" + count +
                '}';
    }
}
