/*
 * Result for a share-out record call; parseData reads no fields, leaving only what
 * BaseApiResultData keeps from the response.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * RecordShareOutResultData
 */
public class RecordShareOutResultData extends BaseApiResultData {

    public RecordShareOutResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
