/*
 * Turns one page of a follow listing from a JSON data object into public fields: four paging
 * numbers and a list of ApiFollow entries built by ApiFollow.getApiFollow. parseData reads each
 * key only when it is present, so a missing key leaves its field at 0 or null. toString prints
 * every field.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiFollow;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetMyFollowsResultData extends BaseApiResultData {

    public int page_number;
    public long total_count;
    public int total_page;
    public int page_size;
    public List<ApiFollow> list;

    public GetMyFollowsResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Each numeric key, when present, must hold a number: a key holding JSON null passes
        // containsKey, but getInteger then returns null and unboxing it into the int field throws
        // NullPointerException.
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

        if (data.containsKey("list")) {
            JSONArray listJarray = data.getJSONArray("list");
            // The list is created only when the key exists, so a missing key leaves list null
            // while an empty array gives an empty list. Entries keep array order, e.g. three
            // follow objects become indices 0 to 2.
            list = new ArrayList<>();
            for (int i = 0; i < listJarray.size(); i++) {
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
