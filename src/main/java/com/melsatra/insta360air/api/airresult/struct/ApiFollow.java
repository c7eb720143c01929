/*
 * Parses a follow relation entry, the other account and when the follow was created, building the
 * account through ApiAccount.getApiAccount.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiFollow {
    public ApiAccount account;
    public long create_time;

    private ApiFollow() {
    }

    /**
     * Returns null for a null argument; missing keys leave account null and create_time 0.
     */
    public static ApiFollow getApiFollow(JSONObject apiFollowJobj) {
        ApiFollow apiFollow = null;
        if (apiFollowJobj != null) {
            apiFollow = new ApiFollow();
        } else {
            return null;
        }

        if (apiFollowJobj.containsKey("account")) {
            JSONObject accountJobj = apiFollowJobj.getJSONObject("account");
            apiFollow.account = ApiAccount.getApiAccount(accountJobj);
        }

        if (apiFollowJobj.containsKey("create_time")) {
            apiFollow.create_time = apiFollowJobj.getLong("create_time");
        }

        return apiFollow;
    }

    @Override
    public String toString() {
        return "ApiFollow{" +
                "create_time=" + create_time +
                ", account=" + account +
                '}';
    }
}
