/*
 * Models a one-row placeholder section. Its EmptyInfo starts with status EMPTY and the height
 * given to the constructor, and callers can change the status, height and an optional extra button
 * text afterwards. get() returns that same info object for any position.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.ui.community.view.EmptyView;

public class EmptyData implements ICommunityData {

    private boolean mIsVisible;
    private EmptyInfo mData;

    public EmptyData(boolean isVisible, int height) {
        mIsVisible = isVisible;
        mData = new EmptyInfo(EmptyView.Status.EMPTY, height);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int size() {
        // One row while visible, none otherwise; no list backs this section.
        return mIsVisible ? 1 : 0;
    }

    @Override
    public EmptyInfo get(int position) {
        // The position is ignored because the section holds exactly one info object.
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

    public class EmptyInfo implements ICommunityDataInfo {

        private EmptyView.Status mStatus;
        private int mHeight;
        /**
         * Stays null until setExtraBtnText is called, so readers must handle null.
         */
        private String mExtraBtnText = null;


        EmptyInfo(EmptyView.Status status, int height) {
            mStatus = status;
            mHeight = height;
        }

        public EmptyView.Status getStatus() {
            return mStatus;
        }

        public void setStatus(EmptyView.Status status) {
            mStatus = status;
        }

        public int getHeight() {
            return mHeight;
        }

        public void setHeight(int height) {
            mHeight = height;
        }

        public void setExtraBtnText(String text){
            mExtraBtnText = text;
        }

        public String getExtraBtnText(){
            return mExtraBtnText;
        }
    }
}
