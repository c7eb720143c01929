/*
 * Event carrying a TagRecentPostsBean, which is null until setTagRecentPostsBean is called after
 * construction, next to the error code and result type inherited from AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.TagRecentPostsBean;

public class AirCommunityGetTagRecentPostsEvent extends AirCommunityEvent {

    private TagRecentPostsBean mTagRecentPostsBean;

    public AirCommunityGetTagRecentPostsEvent(int eId) {
        super(eId);
    }

    public TagRecentPostsBean getTagRecentPostsBean() {
        return mTagRecentPostsBean;
    }

    public void setTagRecentPostsBean(TagRecentPostsBean tagRecentPostsBean) {
        mTagRecentPostsBean = tagRecentPostsBean;
    }
}
