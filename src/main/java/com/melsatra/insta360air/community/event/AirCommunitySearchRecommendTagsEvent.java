/*
 * Event carrying the result of a recommended tag query as a RecommendTagsBean, attached after
 * construction with the setter.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.RecommendTagsBean;

/**
 * handle recommend tag query
 */
public class AirCommunitySearchRecommendTagsEvent extends AirCommunityEvent {
    /**
     * Null until setRecommendTagsBean is called, so readers of getRecommendTagsBean must allow for
     * null.
     */
    private RecommendTagsBean mRecommendTagsBean;

    public AirCommunitySearchRecommendTagsEvent(int eventId) {
        super(eventId);
    }

    public RecommendTagsBean getRecommendTagsBean() {
        return mRecommendTagsBean;
    }

    public void setRecommendTagsBean(RecommendTagsBean recommendTagsBean) {
        this.mRecommendTagsBean = recommendTagsBean;
    }
}
