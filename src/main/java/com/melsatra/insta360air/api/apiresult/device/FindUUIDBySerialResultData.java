/*
 * Result of a lookup by serial: the top-level uuid string is copied into the public uuid field,
 * which is null when the key is absent.
 */
package com.melsatra.insta360air.api.apiresult.device;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class FindUUIDBySerialResultData extends BaseApiResultData {

    public FindUUIDBySerialResultData(JSONObject data) {
        super(data);
    }

    public String uuid;

    @Override
    protected void parseData(JSONObject data) {
        uuid = data.getString("uuid");
    }
}
