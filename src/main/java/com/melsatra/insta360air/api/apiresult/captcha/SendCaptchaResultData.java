/*
 * Result for sending a captcha; parseData reads nothing, so callers that need values must read
 * them through getData.
 */
package com.melsatra.insta360air.api.apiresult.captcha;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class SendCaptchaResultData extends BaseApiResultData {

    public SendCaptchaResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
