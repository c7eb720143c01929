/*
 * Keeps the devices array of a compatibility response as the raw JSONArray, without converting its
 * elements, so callers read each entry themselves.
 */
package com.melsatra.insta360air.api.apiresult.device;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class Compatibility3kResultData extends BaseApiResultData {
    public JSONArray devices;

    public Compatibility3kResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        devices = data.getJSONArray("devices");
    }
}
