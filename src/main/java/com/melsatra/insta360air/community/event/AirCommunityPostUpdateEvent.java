/*
 * Event carrying the id of a post whose information changed, set after construction with setPostId
 * and read back with getPostId.
 */
package com.melsatra.insta360air.community.event;

/**
 * Update a post info when it changes.
 */
public class AirCommunityPostUpdateEvent extends AirCommunityEvent {

    private String mPostId;

    public AirCommunityPostUpdateEvent(int eventId) {
        super(eventId);
    }

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String postId) {
        mPostId = postId;
    }
}
