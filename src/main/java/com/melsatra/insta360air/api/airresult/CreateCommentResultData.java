/*
 * Extracts the "comment" object from the response and converts it with ApiComment.getApiComment
 * into the comment field, which stays null if the key is absent. toString shows the converted
 * comment, not the raw JSON.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiComment;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class CreateCommentResultData extends BaseApiResultData {
    public ApiComment comment;
    public CreateCommentResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("comment")) {
            JSONObject commentJobj = data.getJSONObject("comment");
            comment = ApiComment.getApiComment(commentJobj);
        }
    }

    @Override
    public String toString() {
        return "CreateCommentResultData{" +
                "comment=" + comment +
                '}';
    }
}
