/*
 * Supplies one search row to the community feed, shown or hidden by a visibility flag. A single
 * empty SearchInfo is created in the constructor and returned for every position, so the row
 * carries no data of its own.
 */
package com.melsatra.insta360air.community.ui.community.data;

public class SearchData implements ICommunityData {

    private boolean mIsVisible;
    private SearchInfo mData;

    public SearchData(boolean isVisible) {
        this.mIsVisible = isVisible;
        mData = new SearchInfo();
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int size() {
        // The flag alone decides the count: visible gives 1 row, hidden gives 0, and setVisible
        // switches between them.
        return mIsVisible ? 1 : 0;
    }

    @Override
    public SearchInfo get(int position) {
        // The position is ignored and the same instance comes back even while the row is hidden.
        return mData;
    }

    @Override
    public void remove(int position) {

    }

    @Override
    public void setVisible(boolean isVisible) {
        this.mIsVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return mIsVisible;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    public class SearchInfo implements ICommunityDataInfo {
    }
}
