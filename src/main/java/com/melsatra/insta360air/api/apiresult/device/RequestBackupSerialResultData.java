/*
 * Result of a backup-serial request: parseData copies the top-level serial string into the public
 * serial field during construction.
 */
package com.melsatra.insta360air.api.apiresult.device;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class RequestBackupSerialResultData extends BaseApiResultData {

    public RequestBackupSerialResultData(JSONObject data) {
        super(data);
    }

    public String serial;

    @Override
    protected void parseData(JSONObject data) {
        serial = data.getString("serial");
    }
}
