/*
 * Models a one-row group header section. Its GroupHeaderInfo holds a title and a flag for an extra
 * button, both fixed at construction but settable later. get() returns that one info for any
 * position, and size() returns 1 only while visible.
 */
package com.melsatra.insta360air.community.ui.community.data;

public class GroupHeaderData implements ICommunityData {

    private boolean mIsVisible;
    private GroupHeaderInfo mData;

    public GroupHeaderData(boolean isVisible, String title, boolean isExtraBtnVisible) {
        mIsVisible = isVisible;
        mData = new GroupHeaderInfo(title, isExtraBtnVisible);
    }

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public int size() {
        // The count is 1 while visible, 0 otherwise.
        return mIsVisible ? 1 : 0;
    }

    @Override
    public GroupHeaderInfo get(int position) {
        // The position is ignored because a header section has a single info object.
        return mData;
    }

    @Override
    public void remove(int position) {
    }

    @Override
    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return mIsVisible;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    public class GroupHeaderInfo implements ICommunityDataInfo {

        private String mTitle;
        /**
         * Stored independently of the section's own visibility flag.
         */
        private boolean mIsExtraBtnVisible;

        GroupHeaderInfo(String title, boolean isExtraBtnVisible) {
            mTitle = title;
            mIsExtraBtnVisible = isExtraBtnVisible;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setExtraBtnVisible(boolean isExtraBtnVisible) {
            mIsExtraBtnVisible = isExtraBtnVisible;
        }

        public boolean isExtraBtnVisible() {
            return mIsExtraBtnVisible;
        }
    }
}
