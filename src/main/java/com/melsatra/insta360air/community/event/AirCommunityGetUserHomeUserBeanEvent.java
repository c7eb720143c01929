/*
 * Event carrying a UserHomeInfoBean, which is null until setUserHomeInfoBean is called, next to
 * the error code and result type inherited from AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.UserHomeInfoBean;

public class AirCommunityGetUserHomeUserBeanEvent extends AirCommunityEvent {

    private UserHomeInfoBean mUserHomeInfoBean;

    public AirCommunityGetUserHomeUserBeanEvent(int eId) {
        super(eId);
    }

    public UserHomeInfoBean getUserHomeInfoBean() {
        return mUserHomeInfoBean;
    }

    public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
        mUserHomeInfoBean = userHomeInfoBean;
    }

}
