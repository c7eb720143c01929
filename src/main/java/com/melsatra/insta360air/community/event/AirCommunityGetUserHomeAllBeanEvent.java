/*
 * Event carrying a UserHomeAllBean, which stays null until setUserHomeAllBean is called, next to
 * the error code and result type inherited from AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.UserHomeAllBean;

public class AirCommunityGetUserHomeAllBeanEvent extends AirCommunityEvent {

    private UserHomeAllBean mUserHomeAllBean;

    public AirCommunityGetUserHomeAllBeanEvent(int eId) {
        super(eId);
    }

    public UserHomeAllBean getUserHomeAllBean() {
        return mUserHomeAllBean;
    }

    public void setUserHomeAllBean(UserHomeAllBean userHomeAllBean) {
        mUserHomeAllBean = userHomeAllBean;
    }

}
