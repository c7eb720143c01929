/*
 * Event carrying the id of a deleted post as a string, which is null until setPostId runs.
 */
package com.melsatra.insta360air.community.event;

public class AirCommunityPostDeleteEvent extends AirCommunityEvent {

    private String mPostId;


    public AirCommunityPostDeleteEvent(int eId) {
        super(eId);
    }

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String postId) {
        mPostId = postId;
    }
}
