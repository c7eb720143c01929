/*
 * Holds the customer-service link, copied from the response's top-level url key into the public
 * url field when the object is built.
 */
package com.melsatra.insta360air.api.apiresult.customer;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class GetcustomerServiceLinkResultData extends BaseApiResultData {
    public String url;
    public GetcustomerServiceLinkResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        url = data.getString("url");
    }
}
