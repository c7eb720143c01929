/*
 * Reads an optional "mode" string and an optional "allow" flag, each checked on its own.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class CheckOpenResultData  extends BaseApiResultData {
    public String mode;
    public boolean allow;
    public CheckOpenResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("mode")) {
            mode = data.getString("mode");
        }
        // Without "allow" the field stays false, the same as an explicit false; without "mode" the
        // string stays null.
        if (data.containsKey("allow")) {
            allow = data.getBoolean("allow");
        }
    }

    @Override
    public String toString() {
        return "CheckOpenResultData{" +
                "mode='" + mode + '\'' +
                ", allow=" + allow +
                '}';
    }
}
