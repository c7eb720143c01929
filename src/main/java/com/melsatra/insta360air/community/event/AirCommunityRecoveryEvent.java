/*
 * Event for the restore function carrying an int count, which stays 0 until setCount is called
 * after construction.
 */
package com.melsatra.insta360air.community.event;

/**
 * Restore function
 */

public class AirCommunityRecoveryEvent extends AirCommunityEvent {
    private int mCount;

    public AirCommunityRecoveryEvent(int eventId) {
        super(eventId);
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}
