/*
 * Holds the single post found under the data object's share key, converted by ApiPost.getApiPost,
 * and prints it in toString.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class GetPostInfoResultData extends BaseApiResultData {

    public ApiPost apiPost;

    public GetPostInfoResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Without a share key apiPost stays null, so callers must check it before use.
        if (data.containsKey("share")) {
            JSONObject shareJobj = data.getJSONObject("share");
            apiPost = ApiPost.getApiPost(shareJobj);
        }
    }

    @Override
    public String toString() {
        return "GetPostInfoResultData{" +
                "apiPost=" + apiPost +
                '}';
    }
}
