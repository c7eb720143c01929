/*
 * Result type whose parseData ignores the response, so it adds no fields beyond those of
 * BaseApiResultData.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class DoFollowOfficialResultData extends BaseApiResultData {

    public DoFollowOfficialResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {

    }
}
