/*
 * A static front for app analytics, where every call forwards to one IAnalytics instance created
 * as UmengAnalytics in the static initializer. Activity hooks pair page tracking with session
 * resume and pause. FragmentActivity hooks report only the session, and fragment hooks only the
 * page, so a screen built from fragments needs both.
 */
package com.melsatra.insta360air.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.Map;

public class ARVAnalytics {

    /**
     * Passed to init as the debug flag.
     */
    private static final boolean testevn = false;

    private static IAnalytics analytics;

    static {
        analytics = new UmengAnalytics();
    }

    public static void init(Context context) {
        analytics.init(context, testevn);
    }

    public static void onActivityResume(Activity context, String tag) {
        // Page start comes before resume; pause mirrors this with page end before pause.
        analytics.onPageStart(tag);
        analytics.onResume(context);
    }

    public static void onActivityPause(Activity context, String tag) {
        analytics.onPageEnd(tag);
        analytics.onPause(context);
    }

    public static void onFragmentActivityResume(FragmentActivity context) {
        analytics.onResume(context);
    }

    public static void onFragmentActivityPause(FragmentActivity context) {
        analytics.onPause(context);
    }

    public static void onFragmentResume(String tag) {
        analytics.onPageStart(tag);
    }

    public static void onFragmentResume(Fragment fragment) {
        // The fragment's fully qualified class name is the page tag, so start and end for the same
        // fragment class match.
        analytics.onPageStart(fragment.getClass().getName());
    }

    public static void onFragmentPause(String tag) {
        analytics.onPageEnd(tag);
    }

    public static void onFragmentPause(Fragment fragment) {
        analytics.onPageEnd(fragment.getClass().getName());
    }

    public static void count(Context context, AnalyticsEvent event) {
        analytics.count(context, event);
    }

    public static void count(Context context, AnalyticsEvent event, Map<String, String> map) {
        analytics.count(context, event, map);
    }

    public static void count(Context context, AnalyticsEvent event, Map<String, String> map, int value) {
        analytics.count(context, event, map, value);
    }

    public static void recordEvent(Context context, AnalyticsEvent event, Map<String, String> map, int valueduration) {
        // valueduration is passed as the value of recordEventValue.
        analytics.recordEventValue(context, event, map, valueduration);
    }

    public static void onKillProcess(Context context) {
        analytics.onKillProcess(context);
    }
}
