/*
 * Upload pacing settings, plus the IP and serial number stamped on new events.
 */
package com.melsatra.insta360air.analytics.statistics;

public class ARVStatisticsConfiguration {

    public int submitDelay = 90;
    public int maxBulkSize = 50;
    public String defaultIp;
    public String defaultSerialNumber;

}
