package com.melsatra.insta360air.analytics;

import java.util.HashMap;

public class ARVAnalyticsUtil {

    /**
     * Builds a one-entry properties map keyed "platform" for the count overloads.
     */
    public static HashMap<String, String> createPlatformMap(String platform) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("platform", platform);
        return map;
    }

}
