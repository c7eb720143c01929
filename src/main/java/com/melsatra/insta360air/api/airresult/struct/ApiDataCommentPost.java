/*
 * Parses the payload of a comment action: the post ("share"), the acting account and the comment
 * itself, each through its own parser when its key is present.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiDataCommentPost {
    public ApiPost share;
    public ApiAccount account;
    public ApiComment comment;

    private ApiDataCommentPost() {
    }

    /**
     * Returns null for a null argument; ApiAction reaches this only after checking that the data
     * object is not empty.
     */
    public static ApiDataCommentPost getApiDataCommentPost(JSONObject jsonObject) {
        ApiDataCommentPost apiDataPost = null;
        if (jsonObject != null) {
            apiDataPost = new ApiDataCommentPost();
        } else {
            return null;
        }

        if (jsonObject.containsKey("share")) {
            apiDataPost.share = ApiPost.getApiPost(jsonObject.getJSONObject("share"));
        }

        if (jsonObject.containsKey("account")) {
            apiDataPost.account = ApiAccount.getApiAccount(jsonObject.getJSONObject("account"));
        }

        if (jsonObject.containsKey("comment")) {
            apiDataPost.comment = ApiComment.getApiComment(jsonObject.getJSONObject("comment"));
        }

        return apiDataPost;
    }

    @Override
    public String toString() {
        return "ApiDataCommentPost{" +
                "share=" + share +
                ", account=" + account +
                '}';
    }
}
