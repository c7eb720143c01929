/*
 * Builds key/value entries for community analytics events, adding a user-mode entry and a
 * post-type entry to the helpers inherited from UmengUtils. Each method returns a fresh
 * SimpleEntry that callers can pass to addEntryToMap.
 */
package com.melsatra.insta360air.community.analytics;

import com.melsatra.insta360air.community.util.CommunityUtils;

import java.util.AbstractMap;
import java.util.Map;

public class CommunityUmengUtils extends UmengUtils{

    private static final String KEY_USER_MODE = "userMode";
    private static final String KEY_POST_TYPE = "postType";

    static Map.Entry<String, String> getUserMode(int userId) {
        return new AbstractMap.SimpleEntry<>(KEY_USER_MODE, CommunityUtils.isMySelf(userId) ? "Self" : "Custom");
    }

    static Map.Entry<String, String> getPostType(int postType) {
        String value = "UnKnown";
        // Maps numeric post type codes to labels; any code outside 1 to 5, such as 0 or 6, keeps
        // the UnKnown default.
        switch (postType) {
            case 3:
                value = "NormalPhoto";
                break;
            case 1:
                value = "PanoPhoto";
                break;
            case 4:
                value = "NormalVideo";
                break;
            case 2:
                value = "PanoVideo";
                break;
            case 5:
                value = "Album";
                break;
        }
        return new AbstractMap.SimpleEntry<>(KEY_POST_TYPE, value);
    }
}
