/*
 * Wraps a statistics response whose only content read is the boolean "ok" flag, kept in a public
 * field.
 */
package com.melsatra.insta360air.api.apiresult.statistics;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class RecordBehaviorResultData extends BaseApiResultData {

    public boolean ok;

    public RecordBehaviorResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The "ok" key must be present, because getBoolean returns a Boolean that is unboxed into
        // the primitive here.
        ok = data.getBoolean("ok");
    }
}
