/*
 * Models a one-row banner section. The section wraps a single BannerInfo that holds a Banner list
 * and a size computed from the screen. size() reports a row only while the section is visible and
 * has banners. get() returns that same BannerInfo for any position.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.model.struct.Banner;
import com.melsatra.insta360air.community.util.CommunityUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerData implements ICommunityData {

    private boolean mIsVisible;
    private BannerInfo mData;

    public BannerData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new BannerInfo();
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public int size() {
        // The row count is 1 or 0: an empty banner list hides the row even when mIsVisible is
        // true.
        return mIsVisible == true && mData.getBanners().size() > 0 ? 1 : 0;
    }

    @Override
    public BannerInfo get(int position) {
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

    public class BannerInfo implements ICommunityDataInfo {

        private List<Banner> mBanners = new ArrayList<>();
        private int mBannerWidth = CommunityUtils.getScreenSize()[0];
        /**
         * Field initializers run in declaration order, so the width is already set here. The
         * multiply happens before the integer divide, e.g. 1080 * 148 / 360 = 444.
         */
        private int mBannerHeight = mBannerWidth * 148 / 360;

        BannerInfo() {
        }

        public List<Banner> getBanners() {
            return mBanners;
        }

        public void setBanners(List<Banner> banners) {
            // A null argument becomes an empty list, so size() never dereferences null. A non-null
            // list is kept by reference, so later edits to it change size().
            mBanners = banners == null ? new ArrayList<Banner>() : banners;
        }

        public int getBannerWidth() {
            return mBannerWidth;
        }

        public int getBannerHeight() {
            return mBannerHeight;
        }
    }
}
