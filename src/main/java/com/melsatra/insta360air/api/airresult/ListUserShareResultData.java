/*
 * Holds one page of a user's posts from a parsed API response, together with the paging counters
 * that came with it. The constructor passes the raw response object to BaseApiResultData, and the
 * parseData override fills the public fields from the data object it receives. Every key is
 * optional: an absent key leaves its field at the Java default, so postList stays null and the
 * four counters stay 0.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

/**
 * ListUserShareResultData
 */
public class ListUserShareResultData extends BaseApiResultData {

    /**
     * posts of user
     */
    public List<ApiPost> postList;

    /**
     * total count of posts
     */
    public long total_count;

    /**
     * total pages
     */
    public int total_page;

    /**
     * size of current page
     */
    public long page_size;

    /**
     * number of current page
     */
    public int page_number;

    public ListUserShareResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {
        // list
        if (data.containsKey("list")) {
            // A new list is made only when the "list" key exists, so callers can tell an absent
            // list (null) from an empty one.
            postList = new ArrayList<>();
            JSONArray sharesJarray = data.getJSONArray("list");
            for (int i = 0; i < sharesJarray.size(); i++) {
                JSONObject obj = sharesJarray.getJSONObject(i);
                // Each array element becomes one ApiPost through ApiPost.getApiPost, kept in
                // server order.
                ApiPost post = ApiPost.getApiPost(obj);
                postList.add(post);
            }
        }

        // total_count
        if (data.containsKey("total_count")) {
            total_count = data.getLong("total_count");
        }

        // total_page
        if (data.containsKey("total_page")) {
            total_page = data.getInteger("total_page");
        }

        // page_size
        if (data.containsKey("page_size")) {
            page_size = data.getLong("page_size");
        }

        // page_number
        if (data.containsKey("page_number")) {
            page_number = data.getInteger("page_number");
        }
    }

    @Override
    public String toString() {
        return "ListUserShareResultData{" +
                "postList=" + postList +
                ", total_count=" + total_count +
                ", total_page=" + total_page +
                ", page_size=" + page_size +
                ", page_number=" + page_number +
                '}';
    }
}
