/*
 * Reads the long "count" from an undo-like response's data object. An absent key leaves count at
 * 0, the same as a returned zero.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * UndoLikeResultData
 */
public class UndoLikeResultData extends BaseApiResultData {

    /**
     * count
     */
    public long count;

    public UndoLikeResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {

        // count
        if (data.containsKey("count")) {
            // Read as a long, unlike the int counts in the record result types.
            count = data.getLong("count");
        }
    }

    @Override
    public String toString() {
        return "UndoLikeResultData{" +
                "count=" + count +
                '}';
    }
}
