/*
 * Turns the "userShares" array into a list of UserShare objects, one per element in array order,
 * copying identifiers, titles, links, counts and a creation time. The creation time comes from a
 * numeric "create_timestamp" formatted by SystemUtils.getStandardTime when that key exists,
 * otherwise from the raw "create_time" string.
 */
package com.melsatra.insta360air.api.apiresult.share;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;
import com.melsatra.insta360air.model.UserShare;
import com.melsatra.insta360air.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ListUserSharePageResultData extends BaseApiResultData {

    public List<UserShare> userShares;

    public ListUserSharePageResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Assigned first so the list is empty, not null, when "userShares" is missing.
        userShares = new ArrayList<>();
        if (data.containsKey("userShares")) {
            JSONArray shareArr = data.getJSONArray("userShares");
            // Logs the full response at info level once, before the loop.
            Log.i("zxz", "parseData zzz: share result: " + data);
            for (int i = 0; i < shareArr.size(); i++) {
                JSONObject json = shareArr.getJSONObject(i);
                UserShare userShare = new UserShare();
                userShare.setId(json.getString("id"));
                userShare.setType(json.getString("type"));
                userShare.setWorkType(json.getString("work_type"));
                userShare.setTitle(json.getString("title"));
                userShare.setUrl(json.getString("url"));
                userShare.setThumb(json.getString("thumb"));
                userShare.setThumb_star(json.getString("thumb_star"));
                // The timestamp wins when both keys exist; the fallback string is stored without
                // conversion.
                if (json.containsKey("create_timestamp")) {
                    long createTime = json.getLong("create_timestamp");
                    String timeText= SystemUtils.getStandardTime(createTime);
                    userShare.setCreateTime(timeText);
                } else {
                    userShare.setCreateTime(json.getString("create_time"));
                }
                userShare.setDigCount(json.getInteger("dig_count"));
                userShare.setViewCount(json.getInteger("view_count"));
                userShare.setSelect_flag(json.getInteger("select_flag"));
                // photo_count is optional: when absent the setter is skipped and the UserShare
                // keeps whatever value it starts with.
                if (json.containsKey("photo_count")) {
                    userShare.setPhotoCount(json.getInteger("photo_count"));
                }
                userShares.add(userShare);
            }
        }

    }
}
