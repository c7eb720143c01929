/*
 * Parses a work's app_urls object into its video_preview and source strings, setting each only
 * when its key is present. getAppUrls returns null for null input, and the private constructor
 * makes it the only way to build an instance.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class AppUrls {

    public String video_preview;
    public String source;

    private AppUrls() { }

    public static AppUrls getAppUrls(JSONObject jsonObject) {
        AppUrls appUrls = null;
        if (jsonObject == null) {
        } else {
            appUrls = new AppUrls();
            if (jsonObject.containsKey("video_preview")) {
                appUrls.video_preview = jsonObject.getString("video_preview");
            }
            if (jsonObject.containsKey("source")) {
                appUrls.source = jsonObject.getString("source");
            }
        }
        return appUrls;
    }

    /**
     * Both strings are printed inside quotes, so an absent one shows as 'null' in quotes.
     */
    @Override
    public String toString() {
        return "AppUrls{" +
                "video_preview='" + video_preview + '\'' +
                ", source='" + source + '\'' +
                '}';
    }
}
