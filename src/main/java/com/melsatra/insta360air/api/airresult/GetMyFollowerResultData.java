/*
 * Reads one page of follow records. The counters page_number, total_page and page_size are read as
 * ints and total_count as a long, and each element of the "list" array is converted by
 * ApiFollow.getApiFollow in array order.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiFollow;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetMyFollowerResultData extends BaseApiResultData {
    public int page_number;
    public long total_count;
    public int total_page;
    public int page_size;
    public List<ApiFollow> list;
    public GetMyFollowerResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The counters are independent and optional, and any that is absent stays 0. For example,
        // a response carrying only "list" gives page_number 0, total_page 0 and page_size 0.
        if (data.containsKey("page_number")) {
            page_number = data.getInteger("page_number");
        }
        if (data.containsKey("total_count")) {
            total_count = data.getLong("total_count");
        }
        if (data.containsKey("total_page")) {
            total_page = data.getInteger("total_page");
        }
        if (data.containsKey("page_size")) {
            page_size = data.getInteger("page_size");
        }
        // A missing "list" key leaves list null, and a present but empty array gives an empty
        // list. Every converted element is added, null or not.
        if (data.containsKey("list")) {
            JSONArray listJarray = data.getJSONArray("list");
            list = new ArrayList<>();
            for (int i = 0;i < listJarray.size();i ++) {
                JSONObject followJobj = listJarray.getJSONObject(i);
                ApiFollow apiFollow = ApiFollow.getApiFollow(followJobj);
                list.add(apiFollow);
            }
        }
    }

    @Override
    public String toString() {
        return "GetMyFollowsResultData{" +
                "page_number=" + page_number +
                ", total_count=" + total_count +
                ", total_page=" + total_page +
                ", page_size=" + page_size +
                ", list=" + list +
                '}';
    }
}
