/*
 * Gathers six live-stream addresses from a response: push, desktop, mobile, watch, rtmp and hls.
 * Each one is read through getField, so a key missing from the response leaves its field null
 * instead of failing. toString then lists all six values for display.
 */
package com.melsatra.insta360air.api.apiresult.live;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class GetInsta360LiveInfoResultData extends BaseApiResultData {

    public String push;
    public String desktop;
    public String mobile;
    public String watch;
    public String rtmp;
    public String hls;

    public GetInsta360LiveInfoResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        push = getField(data, "push");
        desktop = getField(data, "desktop");
        mobile = getField(data, "mobile");
        watch = getField(data, "watch");
        rtmp = getField(data, "rtmp");
        hls = getField(data, "hls");
    }

    /**
     * Checks for the key before reading it and returns null when the key is absent.
     */
    private String getField(JSONObject json, String key) {
        if (json.containsKey(key)) {
            return json.getString(key);
        }
        return null;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a missing field shows as the text null inside
        // quotes, as in hls='null'.
        return "GetInsta360LiveInfoResultData{" +
                "push='" + push + '\'' +
                ", desktop='" + desktop + '\'' +
                ", mobile='" + mobile + '\'' +
                ", watch='" + watch + '\'' +
                ", rtmp='" + rtmp + '\'' +
                ", hls='" + hls + '\'' +
                '}';
    }
}
