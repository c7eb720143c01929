/*
 * Reads whether live streaming is available from the response's top-level available key into the
 * public boolean field available.
 */
package com.melsatra.insta360air.api.apiresult.live;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class CheckInsta360LiveAvailableResultData extends BaseApiResultData {

    public CheckInsta360LiveAvailableResultData(JSONObject data) {
        super(data);
    }

    public boolean available;

    @Override
    protected void parseData(JSONObject data) {
        available = data.getBoolean("available");
    }
}
