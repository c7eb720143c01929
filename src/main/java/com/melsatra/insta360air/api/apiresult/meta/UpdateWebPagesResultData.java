/*
 * Reads a refresh code and a map from page names to URLs, copying every key of the pages object
 * into a new HashMap.
 */
package com.melsatra.insta360air.api.apiresult.meta;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UpdateWebPagesResultData extends BaseApiResultData {

    public int refresh_code;

    public Map<String, String> pages;

    public UpdateWebPagesResultData(JSONObject data) {
        super(data);
    }

    /**
     * Declared public here although the base declares it protected; calling it again replaces
     * pages with a freshly built map.
     */
    @Override
    public void parseData(JSONObject data) {
        refresh_code = data.getInteger("refresh_code");
        // A new map per parse means an empty pages object gives an empty map; for example, {}
        // gives size 0.
        pages = new HashMap<>();
        JSONObject pagesJSON = data.getJSONObject("pages");
        Set<String> keys = pagesJSON.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            // Each value is read as a string, so every map entry pairs a page key with its URL
            // text.
            String url = pagesJSON.getString(key);
            pages.put(key, url);
        }
    }
}
