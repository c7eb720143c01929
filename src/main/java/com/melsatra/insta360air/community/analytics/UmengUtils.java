/*
 * Supplies shared analytics parameters as key/value entries, plus a way to add them to a parameter
 * map that tolerates nulls. Each getter reads the current app state when it is called (login user,
 * fetched location, language, Wi-Fi) and returns a new SimpleEntry, so no value is cached between
 * events.
 */
package com.melsatra.insta360air.community.analytics;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.util.Utils;

import java.util.AbstractMap;
import java.util.Map;

public class UmengUtils {

    private static final String KEY_LOCAL = "local";
    private static final String KEY_CITY = "city";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_WIFI_AVAILABLE = "wifiAvailable";
    private static final String KEY_IS_LOGIN = "isLogin";

    public static void addEntryToMap(Map<String, String> map, Map.Entry<String, String> entry) {
        // A null map, entry, key or value makes this a no-op, so callers can pass getLocal or
        // getCity results without checking; for example, a location whose country is null adds
        // nothing.
        if (map == null || entry == null || entry.getKey() == null || entry.getValue() == null) {
            return;
        }

        map.put(entry.getKey(), entry.getValue());
    }

    public static Map.Entry<String, String> getIsLoginEntry() {
        // Login is judged only by whether the LoginUser singleton is non-null.
        return new AbstractMap.SimpleEntry<String, String>(KEY_IS_LOGIN, LoginUser.getInstance() != null ? "true" : "false");
    }

    public static Map.Entry<String, String> getLocal() {
        // When no location has been fetched, the value is UnKnown. When one has, its country is
        // used as is, even if that is null.
        return AirApplication.getInstance().mFetchLocationResultData != null ?
                new AbstractMap.SimpleEntry<String, String>(KEY_LOCAL, AirApplication.getInstance().mFetchLocationResultData.country) :
                new AbstractMap.SimpleEntry<String, String>(KEY_LOCAL, "UnKnown");
    }

    public static Map.Entry<String, String> getCity() {
        return AirApplication.getInstance().mFetchLocationResultData != null ?
                new AbstractMap.SimpleEntry<String, String>(KEY_CITY, AirApplication.getInstance().mFetchLocationResultData.city) :
                new AbstractMap.SimpleEntry<String, String>(KEY_CITY, "UnKnown");
    }

    public static Map.Entry<String, String> getLanguage() {
        return new AbstractMap.SimpleEntry<String, String>(KEY_LANGUAGE, AirLanguageManager.getInstance().getCurrentLanguage());
    }

    public static Map.Entry<String, String> getWifiState() {
        return new AbstractMap.SimpleEntry<String, String>(KEY_WIFI_AVAILABLE, Utils.isWifiNetWorkAvailable() ? "true" : "false");
    }
}
