/*
 * Forwards each IAnalytics call straight to Umeng's MobclickAgent: page starts and ends are paired
 * by page name, and events are sent under their id with the given properties.
 */
package com.melsatra.insta360.message.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Umeng backed IAnalytics; the app initialises Umeng itself.
 */
public class UmengAnalytics implements IAnalytics {

    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void count(Context context, MessageAnalyticsEvent event, Map<String, String> properties) {
        MobclickAgent.onEvent(context, event.getEventId(), properties);
    }
}
