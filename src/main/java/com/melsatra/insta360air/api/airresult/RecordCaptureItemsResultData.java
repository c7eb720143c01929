/*
 * Result for a capture-items record call; parseData reads nothing, so only what BaseApiResultData
 * keeps from the response is available.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * RecordCaptureItemsResultData
 */
public class RecordCaptureItemsResultData extends BaseApiResultData {

    public RecordCaptureItemsResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
