/*
 * Holds the outcome of a recover call as one integer, recover_count, which parseData reads from
 * the data object.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * RecoverResultData
 */
public class RecoverResultData extends BaseApiResultData {

    /**
     * recover count
     */
    public int recover_count;

    public RecoverResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {

        // recover_count
        if (data.containsKey("recover_count")) {
            // Stays 0 when the key is absent, which reads the same as nothing recovered.
            recover_count = data.getInteger("recover_count");
        }
    }

    @Override
    public String toString() {
        return "RecoverResultData{" +
                "recover_count=" + recover_count +
                '}';
    }
}
