/*
 * Reads the "share" object and converts it with ApiPost.getApiPost into the share field. The key
 * name differs from the field's ApiPost type, and a missing key leaves share null.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class CreatePostResultData extends BaseApiResultData {
    public ApiPost share;
    public CreatePostResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("share")) {
            share = ApiPost.getApiPost(data.getJSONObject("share"));
        }
    }
}
