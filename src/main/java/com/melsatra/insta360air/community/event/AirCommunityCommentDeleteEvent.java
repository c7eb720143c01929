/*
 * Event reporting a comment deletion. It carries a flag, false unless set, and the comment id,
 * zero unless set, on top of the shared error code and result type.
 */
package com.melsatra.insta360air.community.event;

public class AirCommunityCommentDeleteEvent extends AirCommunityEvent {

    private boolean mFlag = false;
    private int mCommentId;

    public AirCommunityCommentDeleteEvent(int eId) {
        super(eId);
    }

    public void setFlag(boolean flag) {
        mFlag = flag;
    }

    public boolean getFlag() {
        return mFlag;
    }

    public void setCommentId(int id) {
        mCommentId = id;
    }

    public int getCommentId() {
        return mCommentId;
    }

}
