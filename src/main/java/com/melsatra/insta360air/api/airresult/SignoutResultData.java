/*
 * Result for a sign-out call; parseData reads no fields, so only what BaseApiResultData keeps
 * remains available.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * SignoutResultData
 */
public class SignoutResultData extends BaseApiResultData {

    public SignoutResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
