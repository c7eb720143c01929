/*
 * Event carrying one User, null until setUser runs, plus the inherited error code and result type.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.model.struct.User;

public class AirCommunityGetUserEvent extends AirCommunityEvent {

    private User mUser;

    public AirCommunityGetUserEvent(int eId) {
        super(eId);
    }

    public void setUser(User user) {
        mUser = user;
    }

    public User getUser() {
        return mUser;
    }
}
