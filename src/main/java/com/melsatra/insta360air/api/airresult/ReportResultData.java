/*
 * Result for a report call; parseData reads no fields, so only what BaseApiResultData keeps is
 * available.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * ReportResultData
 */
public class ReportResultData extends BaseApiResultData {

    public ReportResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
