/*
 * Models a single entry row whose visibility flag is stored but never consulted by size().
 */
package com.melsatra.insta360air.community.ui.community.data;

public class ContentPublishedEntryData implements ICommunityData {

    private boolean mVisible = false;

    @Override
    public int getType() {
        return 17;
    }

    @Override
    public int size() {
        // Always reports one row, even while mVisible is false. Callers must check isVisible()
        // themselves.
        return 1;
    }

    @Override
    public ICommunityDataInfo get(int position) {
        // The row carries no data, so callers must handle a null info.
        return null;
    }

    @Override
    public void remove(int position) {
    }

    @Override
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }
}
