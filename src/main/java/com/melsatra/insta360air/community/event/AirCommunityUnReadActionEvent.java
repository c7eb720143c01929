/*
 * Event carrying an int count, 0 by default, set with setCount after the event id is passed to the
 * superclass.
 */
package com.melsatra.insta360air.community.event;

public class AirCommunityUnReadActionEvent extends AirCommunityEvent {
    private int mCount;

    public AirCommunityUnReadActionEvent(int eventId) {
        super(eventId);
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }
}
