/*
 * Event carrying the result of a tag query as a TagsBean, attached after construction with
 * setTagsBean.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.TagsBean;

/**
 * Handle tag query
 */

public class AirCommunitySearchTagsEvent extends AirCommunityEvent {
    /**
     * Null until setTagsBean runs, so getTagsBean may return null.
     */
    private TagsBean mTagsBean;

    public AirCommunitySearchTagsEvent(int eventId) {
        super(eventId);
    }

    public TagsBean getTagsBean() {
        return mTagsBean;
    }

    public void setTagsBean(TagsBean tagsBean) {
        this.mTagsBean = tagsBean;
    }
}
