/*
 * Result for a set-read call; parseData reads no fields, leaving only what BaseApiResultData keeps
 * from the response.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * SetReadResultData
 */
public class SetReadResultData extends BaseApiResultData {

    public SetReadResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {

    }
}
