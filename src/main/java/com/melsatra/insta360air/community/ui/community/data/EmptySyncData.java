/*
 * Models a one-row placeholder section like the empty section, but without extra button text. It
 * holds a single EmptySyncInfo whose status starts at EMPTY and whose height comes from the
 * constructor. get() hands back that same mutable object for any position.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.ui.community.view.EmptyView;

public class EmptySyncData implements ICommunityData {

    private boolean mIsVisible;
    private EmptySyncInfo mData;

    public EmptySyncData(boolean isVisible, int height) {
        mIsVisible = isVisible;
        mData = new EmptySyncInfo(EmptyView.Status.EMPTY, height);
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public int size() {
        // The count is 1 while visible, 0 otherwise.
        return mIsVisible ? 1 : 0;
    }

    @Override
    public EmptySyncInfo get(int position) {
        // The position is ignored; changes made through the returned info affect the only row.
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

    public class EmptySyncInfo implements ICommunityDataInfo {

        private EmptyView.Status mStatus;
        private int mHeight;

        EmptySyncInfo(EmptyView.Status status, int height) {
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
    }
}
