/*
 * Parses the payload of a follow action, which holds just the followed or following account under
 * the "account" key.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiDataFollowUser {
    public ApiAccount account;

    private ApiDataFollowUser() {
    }

    /**
     * Returns null for a null argument; without an "account" key the account field stays null.
     */
    public static ApiDataFollowUser getApiDataFollowUser(JSONObject jsonObject) {
        ApiDataFollowUser apiDataPost = null;
        if (jsonObject != null) {
            apiDataPost = new ApiDataFollowUser();
        } else {
            return null;
        }

        if (jsonObject.containsKey("account")) {
            apiDataPost.account = ApiAccount.getApiAccount(jsonObject.getJSONObject("account"));
        }

        return apiDataPost;
    }

    @Override
    public String toString() {
        return "ApiDataFollowUser{" +
                "account=" + account +
                '}';
    }
}
