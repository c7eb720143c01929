/*
 * Parses a paged list of liked posts from a JSON data object. The list array becomes ApiPost
 * objects, and four paging numbers are copied into fields. Each key is checked separately, so a
 * missing one leaves null or 0. toString prints every field.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class ListUserLikeShareResultData extends BaseApiResultData {

    /**
     * total_count and page_size are long and read with getLong, while total_page and page_number
     * are int and read with getInteger.
     */
    public List<ApiPost> postList;
    public long total_count;
    public int total_page;
    public long page_size;
    public int page_number;

    public ListUserLikeShareResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {

        // postList stays null when list is missing and becomes empty for an empty array; each
        // element yields one ApiPost, in order.
        if (data.containsKey("list")) {
            postList = new ArrayList<>();
            JSONArray sharesJarray = data.getJSONArray("list");
            for (int i = 0; i < sharesJarray.size(); i++) {
                JSONObject obj = sharesJarray.getJSONObject(i);
                ApiPost post = ApiPost.getApiPost(obj);
                postList.add(post);
            }
        }

        // The paging numbers are copied as given and never derived or compared, so 45 items at
        // page_size 20 show total_page 3 only if the data holds 3. A JSON null value throws on
        // unboxing.
        if (data.containsKey("total_count")) {
            total_count = data.getLong("total_count");
        }
        if (data.containsKey("total_page")) {
            total_page = data.getInteger("total_page");
        }
        if (data.containsKey("page_size")) {
            page_size = data.getLong("page_size");
        }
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
