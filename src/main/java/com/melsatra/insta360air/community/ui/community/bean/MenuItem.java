package com.melsatra.insta360air.community.ui.community.bean;

/**
 * One row of a popup menu: its title and its icon resource. Callers tell the actions apart by the
 * icon resource id.
 */
public class MenuItem {

    private String mTitle;
    /**
     * Callers tell actions apart by this id, so two items with the same icon cannot be told apart.
     */
    private int mResourceId;

    public MenuItem(String title, int resourceId) {
        mTitle = title;
        mResourceId = resourceId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
