/*
 * Reads an IP address string from the top-level ip key of the response, and toString renders it as
 * FetchIPResultData{ip='...'}.
 */
package com.melsatra.insta360air.api.apiresult.meta;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class FetchIPResultData extends BaseApiResultData {

    public FetchIPResultData(JSONObject data) {
        super(data);
    }

    public String ip;

    @Override
    protected void parseData(JSONObject data) {
        ip = data.getString("ip");
    }

    @Override
    public String toString() {
        return "FetchIPResultData{" +
                "ip='" + ip + '\'' +
                '}';
    }
}
