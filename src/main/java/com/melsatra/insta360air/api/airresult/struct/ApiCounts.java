/*
 * Parses a set of social counters (followers, posts, likes, likes received, follows) into long
 * fields, copying each one only when its key exists.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCounts {
    public long follower;
    public long post;
    public long like;
    public long got_like;
    public long follows;

    private ApiCounts() {
    }

    /**
     * Returns null for a null argument; a missing counter stays 0, e.g. {"like":3} gives like=3
     * and zeros elsewhere.
     */
    public static ApiCounts getApiCounts(JSONObject countsJobj) {
        ApiCounts apiCounts = null;
        if (countsJobj != null) {
            apiCounts = new ApiCounts();
        } else {
            return null;
        }

        if (countsJobj.containsKey("follower")) {
            apiCounts.follower = countsJobj.getLong("follower");
        }

        if (countsJobj.containsKey("post")) {
            apiCounts.post = countsJobj.getLong("post");
        }

        if (countsJobj.containsKey("like")) {
            apiCounts.like = countsJobj.getLong("like");
        }

        if (countsJobj.containsKey("got_like")) {
            apiCounts.got_like = countsJobj.getLong("got_like");
        }

        if (countsJobj.containsKey("follows")) {
            apiCounts.follows = countsJobj.getLong("follows");
        }

        return apiCounts;
    }

    @Override
    public String toString() {
        return "ApiCounts{" +
                "follower=" + follower +
                ", post=" + post +
                ", like=" + like +
                ", got_like=" + got_like +
                ", follows=" + follows +
                '}';
    }
}
