/*
 * Reads pagination counters and one page of comments. page_number, total_count and total_page are
 * read as numbers, and the "list" array is converted element by element with
 * ApiComment.getApiComment.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiComment;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetCommentsResultData  extends BaseApiResultData {
    public int page_number;
    public long total_count;
    public int total_page;
    public List<ApiComment> list;

    public GetCommentsResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Each counter is read only if its key exists and otherwise stays 0. total_count is a
        // long, while the two page fields are ints.
        if (data.containsKey("page_number")) {
            page_number = data.getInteger("page_number");
        }
        if (data.containsKey("total_count")) {
            total_count = data.getLong("total_count");
        }
        if (data.containsKey("total_page")) {
            total_page = data.getInteger("total_page");
        }

        // A missing "list" leaves list null. Converted elements are added without a null check, so
        // the list length always equals the array length.
        if (data.containsKey("list")) {
            JSONArray jsonArray = data.getJSONArray("list");
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                ApiComment apiComment = ApiComment.getApiComment(jsonArray.getJSONObject(i));
                list.add(apiComment);
            }
        }
    }

    @Override
    public String toString() {
        return "GetCommentsResultData{" +
                "page_number=" + page_number +
                ", total_count=" + total_count +
                ", total_page=" + total_page +
                ", list=" + list +
                '}';
    }
}
