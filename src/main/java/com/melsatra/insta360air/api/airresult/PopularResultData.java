/*
 * Turns a popular-shares API response into a list of ApiPost objects. The constructor hands the
 * raw object to BaseApiResultData. parseData reads the "shares" array when it is present and
 * converts each element with ApiPost.getApiPost, keeping array order.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

/**
 * PopularResultData
 */
public class PopularResultData extends BaseApiResultData {

    /**
     * shares
     */
    public List<ApiPost> shares;

    public PopularResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {

        // shares
        if (data.containsKey("shares")) {
            JSONArray sharesArray = data.getJSONArray("shares");
            // Without a "shares" key the field stays null rather than an empty list.
            shares = new ArrayList<>();
            for (int i = 0; i < sharesArray.size(); i++) {
                JSONObject obj = sharesArray.getJSONObject(i);
                ApiPost post = ApiPost.getApiPost(obj);
                shares.add(post);
            }
        }
    }

    @Override
    public String toString() {
        return "PopularResultData{" +
                "shares=" + shares +
                '}';
    }
}
