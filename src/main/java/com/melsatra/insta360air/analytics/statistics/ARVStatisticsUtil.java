/*
 * Static front for one shared ARVStatistics instance. record does nothing until init has run,
 * while the configuration getter, setter and destroy call straight through and need init first.
 * The single-argument record passes null params, which adds none.
 */
package com.melsatra.insta360air.analytics.statistics;

import android.content.Context;

import java.util.Map;

public class ARVStatisticsUtil {

    private static ARVStatistics statistics;

    public static void init(Context context) {
        statistics = new ARVStatistics();
        statistics.init(context);
    }

    public static void record(StatisticsEventType type, Map<String,String> params) {
        if (statistics != null) {
            StatisticsEvent event = statistics.createEvent(type);
            if (params != null) {
                event.addAllParams(params);
            }
            statistics.record(event);
        }
    }

    public static void setConfiguration(ARVStatisticsConfiguration conf) {
        statistics.setConfiguration(conf);
    }

    public static ARVStatisticsConfiguration getConfiguration() {
        return statistics.getConfiguration();
    }

    public static void record(StatisticsEventType type) {
        record(type,null);
    }

    public static void destroy() {
        statistics.destroy();
    }
}
