/*
 * Result holder for a sign-up API reply, keeping the token string read from the reply's data
 * object.
 */
package com.melsatra.insta360air.api.apiresult.account;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * 注册
 */

public class SignupResultData extends BaseApiResultData {

    public String userToken;

    public SignupResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject dataObject) {
        // A missing "token" key leaves userToken null.
        userToken = dataObject.getString("token");
    }

}
