/*
 * Counts profile page actions through ARVAnalytics, with the application instance as context. Some
 * events send no parameters. The others build a fresh HashMap, add the country entry from getLocal
 * through addEntryToMap, and then add keys for the specific event. The privacy and delete events
 * also pass an int count as the last argument, next to the map.
 */
package com.melsatra.insta360air.community.analytics;

import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;

import java.util.HashMap;
import java.util.Map;

public class UmengProfilePageAnalytics {

    private static final String KEY_ENTRY = "entry";
    private static final String KEY_PUBLIC = "public";

    /**
     * The entry is stored with map.put rather than addEntryToMap, so a null entry string goes in
     * as a null value instead of being skipped.
     */
    public static void ProfilePage_EntryProfileEditPage(String entry) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ENTRY, entry);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfilePage_EntryProfileEditPage, map);
    }

    /**
     * This click event and the next three send no parameter map; only the event constant is
     * counted.
     */
    public static void ProfilePage_ClickFollowingList() {
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfilePage_ClickFollowingList);
    }

    public static void ProfilePage_ClickFollowerList() {
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfilePage_ClickFollowerList);
    }

    public static void ProfilePage_ClickMyFavoriteList() {
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfilePage_ClickMyFavoriteList);
    }

    public static void ProfilePage_ClickCustomProfilePageFollowButton() {
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfilePage_ClickCustomProfilePageFollowButton);
    }

    public static void ProfilePage_ClickMultiSelect() {
        Map<String, String> map = new HashMap<>();
        // addEntryToMap skips the local entry when its value is null, which happens if location
        // data exists but its country is null; the map is then sent empty.
        CommunityUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfilePage_ClickMultiSelect, map);
    }

    public static void ProfilePage_ClickSetPrivacy(boolean isPublic, int postCount) {
        Map<String, String> map = new HashMap<>();
        CommunityUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // The flag is sent as the string true or false because the map holds only strings;
        // postCount goes in the separate count argument.
        map.put(KEY_PUBLIC, isPublic ? "true" : "false");
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfilePage_ClickSetPrivacy, map, postCount);
    }

    public static void ProfilePage_ClickDelete(int deleteCount) {
        Map<String, String> map = new HashMap<>();
        CommunityUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfilePage_ClickDelete, map, deleteCount);
    }

    public static void ProfilePage_ClickPublicPostToCommunity(String entry) {
        Map<String, String> map = new HashMap<>();
        CommunityUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        // The entry key differs from the local key, so both pairs are kept in the map.
        map.put(KEY_ENTRY, entry);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfilePage_ClickPublicPostToCommunity, map);
    }

    public static void ProfilePage_ClickCancelPublicPost(String entry) {
        Map<String, String> map = new HashMap<>();
        CommunityUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_ENTRY, entry);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ProfilePage_ClickCancelPublicPost, map);
    }
}
