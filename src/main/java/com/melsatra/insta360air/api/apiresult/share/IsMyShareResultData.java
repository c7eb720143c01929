/*
 * Reads the top-level "self_share" boolean into a private field during parsing, which isSelfShare
 * returns; callers get no other data from the response.
 */
package com.melsatra.insta360air.api.apiresult.share;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class IsMyShareResultData extends BaseApiResultData {

    private boolean selfShare;

    public IsMyShareResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        selfShare = data.getBoolean("self_share");
    }

    public boolean isSelfShare() {
        return selfShare;
    }
}
