/*
 * Token-check result: the JSON key success is read into the field named ok, so the key and the
 * field name differ.
 */
package com.melsatra.insta360air.api.apiresult.live;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class CheckInsta360LiveTokenResultData extends BaseApiResultData {

    public CheckInsta360LiveTokenResultData(JSONObject data) {
        super(data);
    }

    public boolean ok;

    @Override
    protected void parseData(JSONObject data) {
        ok = data.getBoolean("success");
    }
}
