/*
 * Parses the payload of a like action: the liked post under "share" and the account under
 * "account", each built by its own parser when present.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiDataLikePost {
    public ApiPost share;
    public ApiAccount account;

    private ApiDataLikePost() {
    }

    /**
     * Returns null for a null argument; either field stays null when its key is absent.
     */
    public static ApiDataLikePost getApiDataLikePost(JSONObject jsonObject) {
        ApiDataLikePost apiDataPost = null;
        if (jsonObject != null) {
            apiDataPost = new ApiDataLikePost();
        } else {
            return null;
        }

        if (jsonObject.containsKey("share")) {
            apiDataPost.share = ApiPost.getApiPost(jsonObject.getJSONObject("share"));
        }

        if (jsonObject.containsKey("account")) {
            apiDataPost.account = ApiAccount.getApiAccount(jsonObject.getJSONObject("account"));
        }

        return apiDataPost;
    }

    @Override
    public String toString() {
        return "ApiDataLikePost{" +
                "share=" + share +
                ", account=" + account +
                '}';
    }
}
