package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * Reads the "flag" boolean. When the key is absent flag keeps its default false, so a missing
 * answer reads the same as a false one.
 */
public class DeleteCommentResultData extends BaseApiResultData {
    public boolean flag;
    public DeleteCommentResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("flag")) {
            flag = data.getBoolean("flag");
        }
    }

    @Override
    public String toString() {
        return "DeleteCommentResultData{" +
                "flag=" + flag +
                '}';
    }
}
