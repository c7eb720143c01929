/*
 * Holds a platform string; the three int constants are distinct values from 0 to 2 that the class
 * itself never reads or compares.
 */
package com.melsatra.insta360air.event;

public class AirLoginEvent extends BaseEvent {

    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_FAIL = 1;
    public static final int LOGIN_CANCEL = 2;

    private String mPlatform;

    public AirLoginEvent(int eventCode) {
        super(eventCode);
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

}
