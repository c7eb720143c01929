/*
 * Wraps a generic record response by reading an integer "count" from the data object. An absent
 * key leaves count at 0, so a missing value and a real zero look the same.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * RecordResultData
 */
public class RecordResultData extends BaseApiResultData {

    /**
     * count
     */
    public int count;

    public RecordResultData(JSONObject jobj) {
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
