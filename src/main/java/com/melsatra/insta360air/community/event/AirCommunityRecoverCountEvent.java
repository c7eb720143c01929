/*
 * Event carrying an int count, set after construction with setCount; the count stays 0 until then.
 */
package com.melsatra.insta360air.community.event;

public class AirCommunityRecoverCountEvent extends AirCommunityEvent {
    private int mCount;

    public AirCommunityRecoverCountEvent(int eventId) {
        super(eventId);
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

}
