/*
 * Parses a cover reference made of a url and a key, copying each only when present and returning
 * null for null input.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCover {
    public String url;
    public String key;

    public static ApiCover getApiCover(JSONObject apiCoverJobj) {
        ApiCover apiCover = null;
        if (apiCoverJobj != null) {
            apiCover = new ApiCover();
        } else {
            return null;
        }

        if (apiCoverJobj.containsKey("url")) {
            apiCover.url = apiCoverJobj.getString("url");
        }

        if (apiCoverJobj.containsKey("key")) {
            apiCover.key = apiCoverJobj.getString("key");
        }

        return apiCover;
    }
}
