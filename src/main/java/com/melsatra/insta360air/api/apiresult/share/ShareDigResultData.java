/*
 * Reads the top-level "count" integer into a public field; fastjson's getIntValue gives 0 when the
 * key is missing.
 */
package com.melsatra.insta360air.api.apiresult.share;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class ShareDigResultData extends BaseApiResultData {

    public int count;

    public ShareDigResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        count = data.getIntValue("count");
    }
}
