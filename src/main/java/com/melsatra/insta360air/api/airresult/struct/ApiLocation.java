/*
 * Parses a place name given in English ("en") and Chinese ("zh").
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiLocation {
    public String en;
    public String zh;

    public static ApiLocation getApiLocation(JSONObject apiLocationJobj) {
        ApiLocation apiLocation = null;
        if (apiLocationJobj != null) {
            apiLocation = new ApiLocation();
        } else {
            return null;
        }

        // The "zh" value is only read when "en" exists, so an object holding only "zh" leaves both
        // fields null.
        if (apiLocationJobj.containsKey("en")) {
            apiLocation.en = apiLocationJobj.getString("en");
            apiLocation.zh = apiLocationJobj.getString("zh");
        }

        return apiLocation;
    }

    @Override
    public String toString() {
        return "ApiLocation{" +
                "en='" + en + '\'' +
                ", zh='" + zh + '\'' +
                '}';
    }
}
