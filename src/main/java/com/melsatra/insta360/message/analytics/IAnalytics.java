package com.melsatra.insta360.message.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Analytics backend of the message module; pages are reported in start/end pairs.
 */
public interface IAnalytics {

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    /**
     * properties are sent along with the event as string key/value pairs.
     */
    void count(Context context, MessageAnalyticsEvent event, Map<String, String> properties);
}
