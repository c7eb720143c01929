/*
 * Event carrying the daily item info object from DailyController, supplied through its setter
 * after construction.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.DailyController;

/**
 * 获取Item详情
 */

public class AirGetDailyItemEvent extends BaseEvent {

    /**
     * Null until setDailyInfo runs.
     */
    private DailyController.DailyInfo mDailyInfo;

    public AirGetDailyItemEvent(int eventId) {
        super(eventId);
    }

    public void setDailyInfo(DailyController.DailyInfo dailyInfo) {
        this.mDailyInfo = dailyInfo;
    }

    public DailyController.DailyInfo getDailyInfo() {
        return mDailyInfo;
    }

}
