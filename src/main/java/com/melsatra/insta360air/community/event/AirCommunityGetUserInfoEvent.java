/*
 * Event carrying a UserHomeInfoBean, the same payload type as
 * AirCommunityGetUserHomeUserBeanEvent; it is null until setUserHomeInfoBean runs and sits beside
 * the inherited error code.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.UserHomeInfoBean;

public class AirCommunityGetUserInfoEvent extends AirCommunityEvent {

    private UserHomeInfoBean mUserHomeInfoBean;

    public AirCommunityGetUserInfoEvent(int eId) {
        super(eId);
    }

    public UserHomeInfoBean getUserHomeInfoBean() {
        return mUserHomeInfoBean;
    }

    public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
        mUserHomeInfoBean = userHomeInfoBean;
    }

}
