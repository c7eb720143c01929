/*
 * Models a one-row footer section whose FooterInfo carries a status and a background color. Both
 * constructors start the status at LOADING; the one-argument form uses a fixed color parsed from a
 * hex string, while the two-argument form takes the color directly. The status and color stay
 * mutable through the info returned by get().
 */
package com.melsatra.insta360air.community.ui.community.data;

import android.graphics.Color;

import com.melsatra.insta360air.community.ui.community.view.FooterView;

public class FooterData implements ICommunityData {

    private boolean mIsVisible;
    private FooterInfo mData;

    public FooterData(boolean isVisible) {
        mIsVisible = isVisible;
        // Color.parseColor converts the hex string into a packed ARGB int, the same form the other
        // constructor accepts.
        mData = new FooterInfo(FooterView.Status.LOADING, Color.parseColor("#F2F2F2"));
    }

    public FooterData(boolean isVisible, int color) {
        mIsVisible = isVisible;
        mData = new FooterInfo(FooterView.Status.LOADING, color);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int size() {
        // The count is 1 while visible, 0 otherwise.
        return mIsVisible ? 1 : 0;
    }

    @Override
    public FooterInfo get(int position) {
        // The position is ignored; every caller gets the same FooterInfo.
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

    public class FooterInfo implements ICommunityDataInfo {

        private FooterView.Status mStatus;
        /**
         * Stored as a packed color int, as produced by Color.parseColor or passed in directly.
         */
        private int mBackgroundColor;

        FooterInfo(FooterView.Status status, int color) {
            mStatus = status;
            mBackgroundColor = color;
        }

        public FooterView.Status getStatus() {
            return mStatus;
        }

        public void setStatus(FooterView.Status status) {
            mStatus = status;
        }

        public int getBackgroundColor() {
            return mBackgroundColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
        }
    }
}
