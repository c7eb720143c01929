/*
 * Event carrying the result of a recommended user query as a RecommendUsersBean, attached after
 * construction with the setter.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.RecommendUsersBean;

/**
 * Process recommended user query
 */
public class AirCommunitySearchRecommendUsersEvent extends AirCommunityEvent {
    /**
     * Null until setRecommendUsersBean is called, so readers of getRecommendUsersBean must allow
     * for null.
     */
    private RecommendUsersBean mRecommendUsersBean;

    public AirCommunitySearchRecommendUsersEvent(int eventId) {
        super(eventId);
    }

    public RecommendUsersBean getRecommendUsersBean() {
        return mRecommendUsersBean;
    }

    public void setRecommendUsersBean(RecommendUsersBean recommendUsersBean) {
        this.mRecommendUsersBean = recommendUsersBean;
    }
}
