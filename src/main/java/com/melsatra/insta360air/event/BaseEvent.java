/*
 * Holds an event id fixed at construction and a mutable error code that starts at zero; subclasses
 * reuse both.
 */
package com.melsatra.insta360air.event;

public class BaseEvent {

    private int mEventId = -1;
    private int mErrorCode = 0;

    public BaseEvent(int eventId) {
        mEventId = eventId;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

}
