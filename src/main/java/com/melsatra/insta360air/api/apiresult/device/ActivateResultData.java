/*
 * Takes the activation creation timestamp from the nested activation object of an activation
 * response.
 */
package com.melsatra.insta360air.api.apiresult.device;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class ActivateResultData extends BaseApiResultData {

    public ActivateResultData(JSONObject data) {
        super(data);
    }

    public long create_timestamp;

    @Override
    protected void parseData(JSONObject data) {
        // Without an activation object this is null and the next call throws.
        JSONObject activation = data.getJSONObject("activation");
        create_timestamp = activation.getLong("create_timestamp");
    }
}
