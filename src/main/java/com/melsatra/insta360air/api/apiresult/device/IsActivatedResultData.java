/*
 * Reads the top-level activated flag of an activation-status response into the primitive activated
 * field when the result is built.
 */
package com.melsatra.insta360air.api.apiresult.device;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class IsActivatedResultData extends BaseApiResultData {

    public IsActivatedResultData(JSONObject data) {
        super(data);
    }

    public boolean activated;

    @Override
    protected void parseData(JSONObject data) {
        activated = data.getBoolean("activated");
    }
}
