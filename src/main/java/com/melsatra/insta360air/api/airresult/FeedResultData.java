/*
 * Reads the "feeds_time" long and the "list" array, turning each array element into an ApiFeed
 * through ApiFeed.getApiFeed.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiFeed;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class FeedResultData extends BaseApiResultData {
    public long feeds_time;
    public List<ApiFeed> list;
    public FeedResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("feeds_time")) {
            feeds_time = data.getLong("feeds_time");
        }
        // A missing "list" key leaves list null, and a missing "feeds_time" leaves 0. An empty
        // array gives an empty list.
        if (data.containsKey("list")) {
            list = new ArrayList<>();
            JSONArray listJArray = data.getJSONArray("list");
            for (int i = 0; i < listJArray.size(); i++) {
                JSONObject jObj = listJArray.getJSONObject(i);
                ApiFeed feed = ApiFeed.getApiFeed(jObj);
                // Elements for which getApiFeed returns null are dropped, so list can be shorter
                // than the JSON array; for example, 5 elements with one rejected give 4 feeds.
                if (feed != null) {
                    list.add(feed);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "FeedResultData{" +
                "feeds_time=" + feeds_time +
                ", list=" + list +
                '}';
    }
}
