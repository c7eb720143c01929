/*
 * Extends the base event with a second error field that defaults to -9999 until setError is
 * called.
 */
package com.melsatra.insta360air.event;

public class BaseShareEvent extends BaseEvent {

    private int mError = -9999;

    public BaseShareEvent(int eventId) {
        super(eventId);
    }

    public void setError(int error) {
        mError = error;
    }

    public int getError() {
        return mError;
    }

}
