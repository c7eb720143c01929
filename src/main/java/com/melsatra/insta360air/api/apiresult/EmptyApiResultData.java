/*
 * Result wrapper for responses that have nothing to parse; the raw JSON stays available through
 * getData.
 */
package com.melsatra.insta360air.api.apiresult;

import com.alibaba.fastjson.JSONObject;

public class EmptyApiResultData extends BaseApiResultData {

    public EmptyApiResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {

    }
}
