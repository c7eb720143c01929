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

    /**
     * One-entry map with the view mode chosen while playing a photo.
     */
    public static HashMap<String, String> createPhotoPlayModeMap(String mode) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("photoPlayMode", mode);
        return map;
    }

    /**
     * One-entry map with the view mode chosen while playing a video.
     */
    public static HashMap<String, String> createVideoPlayModeMap(String mode) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("videoPlayMode", mode);
        return map;
    }

}
