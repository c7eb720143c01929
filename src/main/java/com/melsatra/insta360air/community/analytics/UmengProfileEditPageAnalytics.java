/*
 * Reports profile edit outcomes to analytics. Each method turns a boolean into a result value of
 * success or fail, and counts the matching AnalyticsEvent through ARVAnalytics with the
 * application instance as context. The four methods differ only in the event constant, so a new
 * editable field follows the same pattern.
 */
package com.melsatra.insta360air.community.analytics;

import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;

import java.util.HashMap;
import java.util.Map;

public class UmengProfileEditPageAnalytics {

    /**
     * Every event in this class carries exactly one parameter under this key, so each map holds a
     * single pair.
     */
    private static final String KEY_RESULT = "result";

    public static void ProfileEditPage_ChangeAvatar(boolean result) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_RESULT, result ? "success" : "fail");
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfileEditPage_ChangeAvatar, map);
    }

    public static void ProfileEditPage_ChangeNickname(boolean result) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_RESULT, result ? "success" : "fail");
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfileEditPage_ChangeNickname, map);
    }

    public static void ProfileEditPage_ChangeDescription(boolean result) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_RESULT, result ? "success" : "fail");
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfileEditPage_ChangeDescription, map);
    }

    public static void ProfileEditPage_ChangeSex(boolean result) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_RESULT, result ? "success" : "fail");
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfileEditPage_ChangeSex, map);
    }
}
