/*
 * Models a one-row divider section whose info object carries no fields. It always reports one row,
 * yet it always reports itself hidden.
 */
package com.melsatra.insta360air.community.ui.community.data;

public class FadeLineData implements ICommunityData {

    private FadeLineInfo mFadeLineInfo = new FadeLineInfo();

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public int size() {
        // Returns 1 regardless of visibility, so callers that filter on isVisible() skip it.
        return 1;
    }

    @Override
    public ICommunityDataInfo get(int position) {
        return mFadeLineInfo;
    }

    @Override
    public void remove(int position) {
    }

    @Override
    public void setVisible(boolean isVisible) {
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    public class FadeLineInfo implements ICommunityDataInfo {
    }
}
