/*
 * Event carrying one PostBean, null until setPostBean runs, plus the error code and result type
 * inherited from AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.PostBean;

public class AirCommunityPostBeanEvent extends AirCommunityEvent {

    private PostBean mPostBean;

    public AirCommunityPostBeanEvent(int eId) {
        super(eId);
    }

    public PostBean getPostBean() {
        return mPostBean;
    }

    public void setPostBean(PostBean postBean) {
        mPostBean = postBean;
    }
}
