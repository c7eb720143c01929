/*
 * Parses a recent-shares API response into a list of ApiPost objects plus a queue string.
 * parseData converts each element of the "shares" array with ApiPost.getApiPost, in array order,
 * and copies "queue" as text.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

/**
 * RecentResultData
 */
public class RecentResultData extends BaseApiResultData {

    /**
     * shares
     */
    public List<ApiPost> shares;

    /**
     * queue
     */
    public String queue;

    public RecentResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {

        // shares
        if (data.containsKey("shares")) {
            JSONArray sharesArray = data.getJSONArray("shares");
            // The list is built only when "shares" exists; otherwise shares stays null.
            shares = new ArrayList<>();
            for (int i = 0; i < sharesArray.size(); i++) {
                JSONObject obj = sharesArray.getJSONObject(i);
                ApiPost post = ApiPost.getApiPost(obj);
                shares.add(post);
            }
        }

        // queue
        if (data.containsKey("queue")) {
            // An absent "queue" key leaves queue null; the value is stored as given and not
            // interpreted here.
            queue = data.getString("queue");
        }
    }

    @Override
    public String toString() {
        return "RecentResultData{" +
                "shares=" + shares +
                ",queue=" + queue +
                '}';
    }
}
