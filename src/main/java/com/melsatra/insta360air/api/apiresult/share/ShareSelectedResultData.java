/*
 * Stores nothing from the response; parseData only logs the whole payload at info level through
 * Android's Log.
 */
package com.melsatra.insta360air.api.apiresult.share;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class ShareSelectedResultData extends BaseApiResultData {

    public ShareSelectedResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        Log.i("zxz", "parseData zzz: select: " + data);
    }
}
