/*
 * Collects the values of the "downloadInfo" object into a list of URL strings, dropping the keys.
 */
package com.melsatra.insta360air.api.apiresult.share;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadResultData extends BaseApiResultData {

    public List<String> urls;

    public DownloadResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        urls = new ArrayList<>();
        JSONObject downloadInfo = data.getJSONObject("downloadInfo");
        // One entry per key, in the order the key set iterates; duplicate values are kept as
        // separate entries.
        for (Iterator iterator = downloadInfo.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            String url = downloadInfo.getString(key);
            urls.add(url);
        }
    }
}
