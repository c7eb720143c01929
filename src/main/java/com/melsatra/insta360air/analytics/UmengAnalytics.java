/*
 * Implements IAnalytics on top of the Umeng SDK. init picks the test or production app key from
 * testevn, sets a fixed channel and turns SDK logging on or off per Config. Every other method
 * passes its arguments straight to MobclickAgent, using the event's id as the Umeng event name.
 */
package com.melsatra.insta360air.analytics;

import android.content.Context;

import com.melsatra.insta360air.app.Config;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class UmengAnalytics implements IAnalytics {

    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String APP_KEY_TEST = "YOUR_UMENG_TEST_APP_KEY";
    private static final String CHANNEL_ID = "insta360";

    @Override
    public void init(Context context, boolean testevn) {
        UMConfigure.init(context, testevn ? APP_KEY_TEST : APP_KEY, CHANNEL_ID, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(Config.IS_UMENG_DEBUG_MODE);
        // Turns off automatic activity-based page tracking, leaving page timing to onPageStart and
        // onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void count(Context context, AnalyticsEvent event) {
        MobclickAgent.onEvent(context, event.getEventId());
    }

    @Override
    public void count(Context context, AnalyticsEvent event, Map<String, String> map) {
        MobclickAgent.onEvent(context, event.getEventId(), map);
    }

    @Override
    public void count(Context context, AnalyticsEvent event, Map<String, String> map, int count) {
        // The int is recorded as the event's numeric value; recordEventValue makes the same call
        // with a duration instead.
        MobclickAgent.onEventValue(context, event.getEventId(), map, count);
    }

    @Override
    public void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    @Override
    public void recordEventValue(Context context, AnalyticsEvent event, Map<String, String> map, int duration) {
        MobclickAgent.onEventValue(context, event.getEventId(), map, duration);
    }
}
