/*
 * Reads the single "ok" flag. When the key is missing ok stays false, so a missing answer reads
 * the same as a false one.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class CheckSerialResultData extends BaseApiResultData {
    public boolean ok;
    public CheckSerialResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("ok")) {
            ok = data.getBoolean("ok");
        }
    }
}
