/*
 * Event carrying a FollowPostsBean, which is null until setFollowPostsBean is called, next to the
 * error code and result type inherited from AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.FollowPostsBean;

public class AirCommunityGetFollowPostsBeanEvent extends AirCommunityEvent {

    private FollowPostsBean mFollowPostsBean;

    public AirCommunityGetFollowPostsBeanEvent(int eId) {
        super(eId);
    }

    public FollowPostsBean getFollowPostsBean() {
        return mFollowPostsBean;
    }

    public void setFollowPostsBean(FollowPostsBean folloWPostsBean) {
        mFollowPostsBean = folloWPostsBean;
    }
}
