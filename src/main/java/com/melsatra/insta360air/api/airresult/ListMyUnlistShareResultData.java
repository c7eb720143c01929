/*
 * Parses a paged post listing from a JSON data object. Each element of the list array becomes an
 * ApiPost, and page_number, total_count, total_page and page_size are copied into int fields.
 * Every key is optional, so a missing one leaves null or 0. toString prints all five fields.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class ListMyUnlistShareResultData extends BaseApiResultData {

    /**
     * Here all four paging fields are int and read with getInteger, total_count and page_size
     * included.
     */
    public List<ApiPost> list;
    public int page_number;
    public int total_count;
    public int total_page;
    public int page_size;

    public ListMyUnlistShareResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // list is assigned only when the key exists: null without it, and empty for an empty
        // array. Elements keep their array order.
        if (data.containsKey("list")) {
            list = new ArrayList<>();
            JSONArray jsonArray = data.getJSONArray("list");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ApiPost apiPost = ApiPost.getApiPost(jsonObject);
                list.add(apiPost);
            }
        }

        // The paging values are taken as sent and not cross-checked, e.g. total_count 45 and
        // page_size 20 with total_page 3. A JSON null value would throw when unboxed into an int.
        if (data.containsKey("page_number")) {
            page_number = data.getInteger("page_number");
        }

        if (data.containsKey("total_count")) {
            total_count = data.getInteger("total_count");
        }

        if (data.containsKey("total_page")) {
            total_page = data.getInteger("total_page");
        }

        if (data.containsKey("page_size")) {
            page_size = data.getInteger("page_size");
        }
    }

    @Override
    public String toString() {
        return "ListMyUnlistShareResultData{" +
                "list=" + list +
                ", page_number=" + page_number +
                ", total_count=" + total_count +
                ", total_page=" + total_page +
                ", page_size=" + page_size +
                '}';
    }
}
