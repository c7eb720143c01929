/*
 * Declares an upload method for event lists that returns false.
 */
package com.melsatra.insta360air.analytics.statistics;

import java.util.ArrayList;

public class ARVStatisticsClient {

    public boolean upload(ArrayList<StatisticsEvent> events) {
        return false;
    }
}
