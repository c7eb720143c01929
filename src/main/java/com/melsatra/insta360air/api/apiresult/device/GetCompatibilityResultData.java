/*
 * Collects the firmware versions listed under compatibility.firmware into a plain List of strings,
 * keeping the array order.
 */
package com.melsatra.insta360air.api.apiresult.device;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetCompatibilityResultData extends BaseApiResultData {

    public GetCompatibilityResultData(JSONObject data) {
        super(data);
    }

    public List<String> firmwareVersions;

    @Override
    protected void parseData(JSONObject data) {
        JSONObject compatibility = data.getJSONObject("compatibility");
        JSONArray firmwares = compatibility.getJSONArray("firmware");
        // A new list is built on every parse, so an empty firmware array yields an empty list
        // rather than null.
        firmwareVersions = new ArrayList<>();
        // Walking by index keeps the JSON order; for example, ["1.0","1.1"] gives a list of size 2
        // with "1.0" first.
        for (int i = 0; i < firmwares.size(); i++) {
            String firmware = firmwares.getString(i);
            firmwareVersions.add(firmware);
        }
    }
}
