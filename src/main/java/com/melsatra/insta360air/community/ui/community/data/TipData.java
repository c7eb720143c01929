/*
 * Supplies one tip row holding a text message. The tip is fixed at construction, and the
 * visibility flag is stored and reported separately from the row count.
 */
package com.melsatra.insta360air.community.ui.community.data;

public class TipData implements ICommunityData {
    private TipInfo mTipInfo;
    private boolean mIsVisible;

    public TipData(boolean isVisible, String tip) {
        mIsVisible = isVisible;
        // The tip text is wrapped once here and never replaced; a null tip is stored as is.
        mTipInfo = new TipInfo(tip);
    }

    @Override
    public int getType() {
        return 10;
    }

    @Override
    public int size() {
        // Always one row, even when the flag is false; callers that want to hide the tip have to
        // check isVisible themselves.
        return 1;
    }

    @Override
    public ICommunityDataInfo get(int position) {
        return mTipInfo;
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
        // Reports only the flag given to the constructor or to setVisible; it does not change
        // size.
        return mIsVisible;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    public class TipInfo implements ICommunityDataInfo {
        private String mTip;

        TipInfo(String tip) {
            mTip = tip;
        }

        public String getTip() {
            return mTip;
        }
    }
}
