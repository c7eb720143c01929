/*
 * Event carrying a FollowBean, stored by setFollowersBean and read by getFollowBean. It is null
 * until set and sits alongside the inherited error code and result type.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.FollowBean;

public class AirCommunityGetFollowBeanEvent extends AirCommunityEvent {

    private FollowBean mFollowBean;

    public AirCommunityGetFollowBeanEvent(int eId) {
        super(eId);
    }

    public FollowBean getFollowBean() {
        return mFollowBean;
    }

    public void setFollowersBean(FollowBean followerBean) {
        mFollowBean = followerBean;
    }
}
