/*
 * Event carrying the list of daily recommendation items, passed in after construction through the
 * setter.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.model.Recommend.DailyRecommendItem;

import java.util.List;

/**
 * 每日精选Item事件
 */

public class AirDailySelectionItemListEvent extends BaseEvent {

    /**
     * The list reference is stored as given, so later changes to that list show through the event;
     * null until set.
     */
    private List<DailyRecommendItem> mDailyRecommendItems;

    public AirDailySelectionItemListEvent(int eventId) {
        super(eventId);
    }

    public List<DailyRecommendItem> getDailyRecommendItems() {
        return mDailyRecommendItems;
    }

    public void setDailyRecommendItems(List<DailyRecommendItem> tutorialSelectionItemList) {
        this.mDailyRecommendItems = tutorialSelectionItemList;
    }

}
