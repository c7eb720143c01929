/*
 * Event carrying a UserLikePostsBean, which stays null until setUserLikePostsBean is called after
 * construction, next to the error code and result type inherited from AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.UserLikePostsBean;

public class AirCommunityGetUserLikePostsBeanEvent extends AirCommunityEvent {

    private UserLikePostsBean mUserLikePostsBean;

    public AirCommunityGetUserLikePostsBeanEvent(int eId) {
        super(eId);
    }

    public UserLikePostsBean getUserLikePostsBean() {
        return mUserLikePostsBean;
    }

    public void setUserLikePostsBean(UserLikePostsBean userLikePostsBean) {
        mUserLikePostsBean = userLikePostsBean;
    }
}
