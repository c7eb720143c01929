/*
 * Reads an optional "type" string and an optional "bind" object, the latter converted by
 * ApiBind.getApiBind. Either field stays null when its key is missing.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiBind;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class CheckTypeResultData extends BaseApiResultData {
    public String type;
    public ApiBind bind;
    public CheckTypeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("type")) {
            type = data.getString("type");
        }
        // The two keys are checked independently, so a response may set one field without the
        // other.
        if (data.containsKey("bind")) {
            bind = ApiBind.getApiBind(data.getJSONObject("bind"));
        }
    }

    @Override
    public String toString() {
        return "CheckTypeResultData{" +
                "type='" + type + '\'' +
                ", bind=" + bind +
                '}';
    }
}
