/*
 * Reads country, province and city from an optional nested location object. Each key is checked
 * before it is read, so any part missing from the response stays null.
 */
package com.melsatra.insta360air.api.apiresult.meta;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class FetchLocationResultData extends BaseApiResultData {

    public String country;
    public String province;
    public String city;

    public FetchLocationResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Without a location object, all three fields stay null and no error is raised.
        if (data.containsKey("location")) {
            JSONObject location = data.getJSONObject("location");
            // Each key is checked on its own, so a location that has only country sets country and
            // leaves province and city null.
            if (location.containsKey("country")) {
                country = location.getString("country");
            }
            if (location.containsKey("province")) {
                province = location.getString("province");
            }
            if (location.containsKey("city")) {
                city = location.getString("city");
            }
        }
    }
}
