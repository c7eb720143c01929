/*
 * Result of a lookup by UUID: parseData copies the top-level serial string into the public serial
 * field, which is null when the key is absent.
 */
package com.melsatra.insta360air.api.apiresult.device;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class FindSerialByUUIDResultData extends BaseApiResultData {

    public FindSerialByUUIDResultData(JSONObject data) {
        super(data);
    }

    public String serial;

    @Override
    protected void parseData(JSONObject data) {
        serial = data.getString("serial");
    }
}
