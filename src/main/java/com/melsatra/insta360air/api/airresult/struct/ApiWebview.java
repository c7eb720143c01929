/*
 * Parses a webview object into its url and cover strings, returning null for null input and
 * leaving absent keys null. Unlike the other parsers here it keeps the default public constructor,
 * so callers can also create and fill one directly.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiWebview {

    public String url;
    public String cover;

    public static ApiWebview getApiWebview(JSONObject apiWebviewJobj) {
        ApiWebview apiWebview = null;
        if (apiWebviewJobj == null) {
        } else {
            apiWebview = new ApiWebview();
            if (apiWebviewJobj.containsKey("url")) {
                apiWebview.url = apiWebviewJobj.getString("url");
            }
            if (apiWebviewJobj.containsKey("cover")) {
                apiWebview.cover = apiWebviewJobj.getString("cover");
            }
        }
        return apiWebview;
    }

    @Override
    public String toString() {
        return "ApiWebview{" +
                "url='" + url + '\'' +
                ", cover='" + cover + '\'' +
                '}';
    }
}
