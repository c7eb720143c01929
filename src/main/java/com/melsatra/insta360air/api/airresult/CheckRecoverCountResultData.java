/*
 * Reads the integer "count" from the response.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class CheckRecoverCountResultData extends BaseApiResultData {
    public int count;

    public CheckRecoverCountResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // An absent key leaves count at 0. A present key with a JSON null value makes getInteger
        // return null, which throws NullPointerException when unboxed.
        if (data.containsKey("count")) {
            count = data.getInteger("count");
        }
    }

    @Override
    public String toString() {
        return "CheckRecoverCountResultData{" +
                "count=" + count +
                '}';
    }
}
