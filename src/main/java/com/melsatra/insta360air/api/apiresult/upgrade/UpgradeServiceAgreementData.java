/*
 * Holds the service agreement texts in two languages together with a refresh code and a timestamp,
 * plus the raw response text in dataStr.
 */
package com.melsatra.insta360air.api.apiresult.upgrade;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class UpgradeServiceAgreementData extends BaseApiResultData {

    public String dataStr;
    public String service_agreement_en;
    public String service_agreement;
    public int refresh_code;
    public long timestamp;

    public UpgradeServiceAgreementData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.dataStr = data.toString();

        this.service_agreement_en = data.getString("service_agreement_en");
        this.service_agreement = data.getString("service_agreement");
        // refresh_code and timestamp must both be present, because getInteger and getLong return
        // boxed values that are unboxed into primitives here.
        this.refresh_code = data.getInteger("refresh_code");
        this.timestamp = data.getLong("timestamp");

    }

}
