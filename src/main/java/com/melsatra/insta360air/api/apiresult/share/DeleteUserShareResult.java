/*
 * Carries no parsed fields: parseData is empty, so nothing from the response body is stored here.
 */
package com.melsatra.insta360air.api.apiresult.share;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class DeleteUserShareResult extends BaseApiResultData {

    public DeleteUserShareResult(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
