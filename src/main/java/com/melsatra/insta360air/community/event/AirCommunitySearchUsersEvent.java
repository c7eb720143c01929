/*
 * Event carrying the result of a user query as a UsersBean, attached after construction with
 * setUsersBean.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.UsersBean;

/**
 * handle user query
 */
public class AirCommunitySearchUsersEvent extends AirCommunityEvent {
    /**
     * Null until setUsersBean runs, so getUsersBean may return null.
     */
    private UsersBean mUsersBean;

    public AirCommunitySearchUsersEvent(int eventId) {
        super(eventId);
    }

    public UsersBean getUsersBean() {
        return mUsersBean;
    }

    public void setUsersBean(UsersBean usersBean) {
        this.mUsersBean = usersBean;
    }
}
