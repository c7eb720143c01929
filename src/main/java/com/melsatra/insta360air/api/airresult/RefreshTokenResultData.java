/*
 * Carries the token string returned by a token refresh call, read from the data object's "token"
 * key.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * RefreshTokenResultData
 */
public class RefreshTokenResultData extends BaseApiResultData {

    /**
     * user token
     */
    public String token;

    public RefreshTokenResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {

        // token
        if (data.containsKey("token")) {
            // With no "token" key the field stays null, so callers must check it before use.
            token = data.getString("token");
        }
    }

    @Override
    public String toString() {
        return "RefreshTokenResultData{" +
                "token='" + token + '\'' +
                '}';
    }
}
