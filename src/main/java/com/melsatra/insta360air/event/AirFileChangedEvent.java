/*
 * Carries one category string, stored by setCategory and returned unchanged by getCategory; it is
 * null until set.
 */
package com.melsatra.insta360air.event;

public class AirFileChangedEvent extends BaseEvent {

    private String mCategory;

    public AirFileChangedEvent(int eventCode) {
        super(eventCode);
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

}
