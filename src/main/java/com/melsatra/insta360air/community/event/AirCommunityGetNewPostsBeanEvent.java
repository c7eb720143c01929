/*
 * Event carrying a NewPostsBean and a queue string, each null until its own setter runs, next to
 * the inherited error code and result type; the two values are set independently.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.NewPostsBean;

public class AirCommunityGetNewPostsBeanEvent extends AirCommunityEvent {

    private NewPostsBean mNewPostsBean;

    private String mQueue;

    public AirCommunityGetNewPostsBeanEvent(int eId) {
        super(eId);
    }

    public NewPostsBean getNewPostsBean() {
        return mNewPostsBean;
    }

    public void setNewPostsBean(NewPostsBean newpostsbean) {
        mNewPostsBean = newpostsbean;
    }

    public String getQueue() {
        return mQueue;
    }

    public void setQueue(String queue) {
        this.mQueue = queue;
    }
}
