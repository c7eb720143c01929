/*
 * Result holder for a sign-out API reply; it keeps nothing from the reply's data object.
 */
package com.melsatra.insta360air.api.apiresult.account;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * 退出登录
 */

public class SignoutResultData extends BaseApiResultData {

    public SignoutResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * The body is empty, so the data object is ignored.
     */
    @Override
    protected void parseData(JSONObject dataObject) {

    }

}
