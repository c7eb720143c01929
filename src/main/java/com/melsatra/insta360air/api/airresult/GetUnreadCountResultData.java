/*
 * Reads a single unread count from a JSON data object into the count field and prints it in
 * toString.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class GetUnreadCountResultData extends BaseApiResultData {

    public int count;

    public GetUnreadCountResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing count key leaves count at 0, which cannot be told apart from a real count of
        // zero.
        if (data.containsKey("count")) {
            count = data.getInteger("count");
        }
    }

    @Override
    public String toString() {
        return "GetUnreadCountResultData{" +
                "count=" + count +
                '}';
    }
}
