/*
 * Wraps a stay-time record response by pulling an integer "count" out of the data object. The
 * field keeps 0 when the key is missing, the same as a returned zero.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * RecordStayTimeResultData
 */
public class RecordStayTimeResultData extends BaseApiResultData {

    /**
     * count
     */
    public int count;

    public RecordStayTimeResultData(JSONObject jobj) {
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
