/*
 * Result holder for a password-reset API reply, keeping the token string read from the reply's
 * data object.
 */
package com.melsatra.insta360air.api.apiresult.account;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * 重置密码
 */

public class ResetPasswordResultData extends BaseApiResultData {
    public String userToken;

    public ResetPasswordResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject dataObject) {
        // fastjson's getString yields null when the data object has no "token" key.
        userToken = dataObject.getString("token");
    }
}
