/*
 * Carries a WbLiveInfo reference and a long end time; both fields are package-private, stored by
 * their setters and returned by their getters, and read null and 0 until set.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.model.weibo.WbLiveInfo;

public class AirWbShowLiveEvent extends BaseEvent {
    WbLiveInfo mWbLiveInfo;
    long mEndTime;

    public AirWbShowLiveEvent(int eventCode) {
        super(eventCode);
    }

    public WbLiveInfo getWbLiveInfo() {
        return mWbLiveInfo;
    }

    public void setWbLiveInfo(WbLiveInfo wbLiveInfo) {
        this.mWbLiveInfo = wbLiveInfo;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }
}
