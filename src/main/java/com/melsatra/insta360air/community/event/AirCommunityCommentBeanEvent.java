/*
 * Event carrying one CommentBean, which stays null until setCommentBean runs, next to the error
 * code and result type inherited from AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.CommentBean;

public class AirCommunityCommentBeanEvent extends AirCommunityEvent {

    private CommentBean mCommentBean;

    public AirCommunityCommentBeanEvent(int eId) {
        super(eId);
    }

    public CommentBean getCommentBean() {
        return mCommentBean;
    }

    public void setCommentBean(CommentBean postBean) {
        mCommentBean = postBean;
    }
}
