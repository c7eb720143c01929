/*
 * Extends BaseEvent with an event id and an optional platform string set after construction;
 * LOGINRESULT defines result codes SUCCESS 0, ERROR 1 and CANCEL 2.
 */
package com.melsatra.insta360air.event;

public class LoginEvent extends  BaseEvent{

    private String mPlatform;

    public LoginEvent(int eventId) {
        super(eventId);
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String mPlatform) {
        this.mPlatform = mPlatform;
    }

    public interface LOGINRESULT {
        int SUCCESS = 0;
        int ERROR = 1;
        int CANCEL = 2;
    }

}
