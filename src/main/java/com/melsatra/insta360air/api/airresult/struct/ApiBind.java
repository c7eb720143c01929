/*
 * Parses the record linking this account to another platform, with the platform name, a numeric
 * account value, the bind name and the creation time.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiBind {
    public String platform;
    public int account;
    public String bind_name;
    public long create_time;

    private ApiBind() {
    }

    /**
     * Returns null for a null argument; otherwise each field is copied only when its key exists,
     * so missing keys leave null or 0.
     */
    public static ApiBind getApiBind(JSONObject bindJobj) {
        ApiBind apiBind = null;
        if (bindJobj != null) {
            apiBind = new ApiBind();
        } else {
            return null;
        }

        if (bindJobj.containsKey("platform")) {
            apiBind.platform = bindJobj.getString("platform");
        }

        if (bindJobj.containsKey("account")) {
            apiBind.account = bindJobj.getInteger("account");
        }

        if (bindJobj.containsKey("bind_name")) {
            apiBind.bind_name = bindJobj.getString("bind_name");
        }

        if (bindJobj.containsKey("create_time")) {
            apiBind.create_time = bindJobj.getLong("create_time");
        }

        return apiBind;
    }

    @Override
    public String toString() {
        return "ApiBind{" +
                "platform='" + platform + '\'' +
                ", account=" + account +
                ", bind_name='" + bind_name + '\'' +
                ", create_time=" + create_time +
                '}';
    }
}
