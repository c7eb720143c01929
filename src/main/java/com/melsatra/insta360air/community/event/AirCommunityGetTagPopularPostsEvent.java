/*
 * Event carrying a TagPopularPostsBean, which stays null until setTagPopularPostsBean is called
 * after construction, next to the error code and result type inherited from AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.TagPopularPostsBean;

public class AirCommunityGetTagPopularPostsEvent extends AirCommunityEvent {

    private TagPopularPostsBean mTagPopularPostsBean;

    public AirCommunityGetTagPopularPostsEvent(int eId) {
        super(eId);
    }

    public TagPopularPostsBean getTagPopularPostsBean() {
        return mTagPopularPostsBean;
    }

    public void setTagPopularPostsBean(TagPopularPostsBean tagPopularPostsBean) {
        mTagPopularPostsBean = tagPopularPostsBean;
    }
}
