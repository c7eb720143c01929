/*
 * Event kinds, each with the id string written to JSON; fromTypeId maps an id back by a linear
 * scan and returns TAKE_PHOTO for any id that matches none, including null.
 */
package com.melsatra.insta360air.analytics.statistics;

public enum StatisticsEventType {

    TAKE_PHOTO("take_photo"),
    START_RECORD("start_record"),
    START_LIVE("start_live"),
    START_SHARE("start_share");

    private String typeId;

    StatisticsEventType(String eventid) {
        this.typeId = eventid;
    }

    public static StatisticsEventType fromTypeId(String id) {
        StatisticsEventType[] values = StatisticsEventType.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].getTypeId().equals(id)) return values[i];
        }
        return values[0];
    }

    public String getTypeId() {
        return typeId;
    }
}
