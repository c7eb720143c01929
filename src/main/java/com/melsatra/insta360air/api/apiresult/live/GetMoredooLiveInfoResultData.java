/*
 * Holds the push and play addresses of a live stream, read from the lowercase keys pushurl and
 * playurl into camel-case fields.
 */
package com.melsatra.insta360air.api.apiresult.live;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class GetMoredooLiveInfoResultData extends BaseApiResultData {

    public String pushUrl;

    public String playUrl;

    public GetMoredooLiveInfoResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        pushUrl = data.getString("pushurl");
        playUrl = data.getString("playurl");
    }
}
