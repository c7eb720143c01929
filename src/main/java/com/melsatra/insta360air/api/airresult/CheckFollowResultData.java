/*
 * Turns the "followed" JSON array into a list of Booleans in the same order, one per array
 * element.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class CheckFollowResultData extends BaseApiResultData {
    public List<Boolean> followed;
    public CheckFollowResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing key leaves followed null. An element that is JSON null makes getBoolean return
        // null, which throws when unboxed into the primitive result.
        if (data.containsKey("followed")) {
            JSONArray followedJarray = data.getJSONArray("followed");
            followed = new ArrayList<>();
            for (int i = 0; i < followedJarray.size(); i++) {
                boolean result = followedJarray.getBoolean(i);
                followed.add(result);
            }
        }
    }

    @Override
    public String toString() {
        return "CheckFollowResultData{" +
                "followed=" + followed +
                '}';
    }
}
