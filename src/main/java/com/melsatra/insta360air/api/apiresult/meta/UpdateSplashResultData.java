/*
 * Reads an optional splash entry: when the response has a splash object, its id and url fill the
 * fields; otherwise id stays 0 and url stays null.
 */
package com.melsatra.insta360air.api.apiresult.meta;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class UpdateSplashResultData extends BaseApiResultData {

    public int id;
    public String url;

    public UpdateSplashResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("splash")) {
            JSONObject splashJSON = data.getJSONObject("splash");
            id = splashJSON.getInteger("id");
            url = splashJSON.getString("url");
        }
    }
}
