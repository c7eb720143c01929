/*
 * Event carrying a HotPostsBean, null until setHotPostsBeans runs, together with the error code
 * and result type inherited from AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.HotPostsBean;

public class AirCommunityGetHotPostsBeanEvent extends AirCommunityEvent {

    private HotPostsBean mHotPostsBeans;

    public AirCommunityGetHotPostsBeanEvent(int eId) {
        super(eId);
    }

    public HotPostsBean getHotPostsBeans() {
        return mHotPostsBeans;
    }

    public void setHotPostsBeans(HotPostsBean hotpostsbean) {
        mHotPostsBeans = hotpostsbean;
    }
}
