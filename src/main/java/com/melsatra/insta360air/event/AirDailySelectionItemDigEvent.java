/*
 * Event carrying a like count for a daily-selection item, alongside its event id.
 */
package com.melsatra.insta360air.event;

/**
 * 每日精选点赞事件
 */

public class AirDailySelectionItemDigEvent extends BaseEvent {

    /**
     * Defaults to 0 until setDigCount runs.
     */
    private int mDigCount;

    public AirDailySelectionItemDigEvent(int eventId) {
        super(eventId);
    }

    public int getDigCount() {
        return mDigCount;
    }

    public void setDigCount(int digCount) {
        mDigCount = digCount;
    }

}
