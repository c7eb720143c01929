/*
 * Base event filled in after construction: the WbShowLiveResult stays null and the end time zero
 * until their setters run, and both package-private fields can also be written directly within
 * this package.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.model.weibo.WbShowLiveResult;

/**
 * 微博查询live信息时 更新页面用的事件
 */
public class WbShowLiveEvent extends BaseEvent {

    WbShowLiveResult mWbShowLiveResult;

    long mEndTime;

    public WbShowLiveEvent(int eventId) {
        super(eventId);
    }

    public WbShowLiveResult getWbShowLiveResult(){
        return  mWbShowLiveResult;
    }

    public long getEndTime(){
        return mEndTime;
    }

    public void setEndTime(long endTime){
        this.mEndTime=endTime;
    }

    public void setWbShowLiveResult(WbShowLiveResult showLiveResult) {
        this.mWbShowLiveResult = showLiveResult;
    }
}
