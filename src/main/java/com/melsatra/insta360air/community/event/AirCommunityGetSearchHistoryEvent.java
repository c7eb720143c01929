package com.melsatra.insta360air.community.event;

import java.util.List;

/**
 * Event that carries the stored tag search history, newest first, to subscribers.
 */
public class AirCommunityGetSearchHistoryEvent extends AirCommunityEvent {

    /**
     * This is null until setTagList is called. The list is kept by reference.
     */
    private List<String> mTagList;

    public AirCommunityGetSearchHistoryEvent(int eId) {
        super(eId);
    }

    public List<String> getTagList() {
        return mTagList;
    }

    public void setTagList(List<String> tagList) {
        mTagList = tagList;
    }
}
