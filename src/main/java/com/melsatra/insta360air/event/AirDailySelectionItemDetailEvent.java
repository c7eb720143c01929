/*
 * Event carrying one daily-selection detail result; the event id goes to the base event, and the
 * result is supplied afterwards through the setter.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.api.apiresult.recommend.DailySelectionResultData;

/**
 * Daily Selection Item Detail Event
 * <br/> 每日精选细节事件
 */

public class AirDailySelectionItemDetailEvent extends BaseEvent {

    /**
     * Null until setDailySelectionResultData is called, so the getter returns null before that.
     */
    private DailySelectionResultData mDailySelectionResultData;

    public AirDailySelectionItemDetailEvent(int eventId) {
        super(eventId);
    }

    public DailySelectionResultData getDailySelectionResultData() {
        return mDailySelectionResultData;
    }

    public void setDailySelectionResultData(DailySelectionResultData dailySelectionResultData) {
        this.mDailySelectionResultData = dailySelectionResultData;
    }

}
