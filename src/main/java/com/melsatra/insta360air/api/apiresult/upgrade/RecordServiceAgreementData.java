/*
 * Wraps a response whose body is not read at all, because parseData reads no keys and the class
 * adds no fields of its own.
 */
package com.melsatra.insta360air.api.apiresult.upgrade;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class RecordServiceAgreementData extends BaseApiResultData {

    public RecordServiceAgreementData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {

    }

}
