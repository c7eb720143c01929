/*
 * Event tracking a change to a user's info or follow status, identified by an int user id that
 * stays 0 until setUserId is called.
 */
package com.melsatra.insta360air.community.event;

/**
 * Track userInfo and follow status
 */

public class AirCommunityUserUpdateEvent extends AirCommunityEvent {

    private int mUserId;

    public AirCommunityUserUpdateEvent(int eventId) {
        super(eventId);
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

}
