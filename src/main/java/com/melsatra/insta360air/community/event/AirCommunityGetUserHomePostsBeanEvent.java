/*
 * Event carrying a UserHomePostsBean, which stays null until setUserHomePostsBean is called after
 * construction, next to the error code and result type inherited from AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.UserHomePostsBean;

public class AirCommunityGetUserHomePostsBeanEvent extends AirCommunityEvent {

    private UserHomePostsBean mUserHomePostsBean;

    public AirCommunityGetUserHomePostsBeanEvent(int eId) {
        super(eId);
    }

    public UserHomePostsBean getUserHomePostsBean() {
        return mUserHomePostsBean;
    }

    public void setUserHomePostsBean(UserHomePostsBean userHomePostsBean) {
        mUserHomePostsBean = userHomePostsBean;
    }
}
