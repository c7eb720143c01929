/*
 * Event carrying a CommentsBean, which is null until setCommentBeans runs, plus the inherited
 * error code and result type; the constructor only forwards the event id.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.CommentsBean;

public class AirCommunityCommentsBeanEvent extends AirCommunityEvent {

    private CommentsBean mCommentBeans;

    public AirCommunityCommentsBeanEvent(int eId) {
        super(eId);
    }

    public CommentsBean getCommentBeans() {
        return mCommentBeans;
    }

    public void setCommentBeans(CommentsBean commentBeans) {
        mCommentBeans = commentBeans;
    }
}
