/*
 * Contract for an analytics backend: init with a debug flag, page and session tracking, event
 * counts with optional properties and a numeric value, recorded event values, and a hook for
 * process kill. ARVAnalytics forwards all its calls to one instance.
 */
package com.melsatra.insta360air.analytics;

import android.content.Context;

import java.util.Map;

public interface IAnalytics {

    /**
     * 初始化
     */
    public abstract void init(Context context, boolean debug);

    /**
     * 统计页面
     */
    public abstract void onPageStart(String tag);

    /**
     * Ends the page begun by onPageStart with the same tag.
     */
    public abstract void onPageEnd(String tag);

    public abstract void onResume(Context context);

    public abstract void onPause(Context context);

    public abstract void count(Context context, AnalyticsEvent event);

    public abstract void count(Context context, AnalyticsEvent event, Map<String, String> properties);

    /**
     * The int value travels with the event and its properties.
     */
    public abstract void count(Context context, AnalyticsEvent event, Map<String, String> properties, int value);

    public abstract void onKillProcess(Context context);

    public abstract void recordEventValue(Context context, AnalyticsEvent event, Map<String, String> properties, int value);

}
