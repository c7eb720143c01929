package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * Result type whose parseData reads nothing, so it adds no fields beyond those of
 * BaseApiResultData.
 */
public class DeleteShareResultData extends BaseApiResultData {

    public DeleteShareResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {

    }
}
