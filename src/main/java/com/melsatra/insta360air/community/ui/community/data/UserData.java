/*
 * Provides the user home header row of the community feed. A single UserInfo is created with the
 * data object and reused for every position; its bean is filled in later through
 * setUserHomeInfoBean, and its height is fixed when it is built. The visibility flag turns the one
 * row on or off.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360air.util.SystemUtils;

public class UserData implements ICommunityData {
    private boolean mIsVisible;
    private UserInfo mData;

    public UserData(boolean isVisible) {
        mIsVisible = isVisible;
        // The same UserInfo lives as long as this data object, so a bean set on it stays after the
        // row is hidden and shown again.
        mData = new UserInfo();
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public int size() {
        // Visible gives 1 row, hidden gives 0; the bean being null does not affect the count.
        return mIsVisible ? 1 : 0;
    }

    @Override
    public UserInfo get(int position) {
        // Position is ignored; callers get the shared UserInfo even when size is 0.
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

    public class UserInfo implements ICommunityDataInfo {
        private UserHomeInfoBean mUserHomeInfoBean = null;
        /**
         * 176 dp converted to pixels once, when the UserInfo is constructed; later density changes
         * are not reflected.
         */
        private int mHeight = SystemUtils.dp2px(176.0f);

        UserInfo() {
        }

        public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
            // Null is accepted and stored, so callers reading the bean must handle null, as they
            // must before the first call.
            this.mUserHomeInfoBean = userHomeInfoBean;
        }

        public UserHomeInfoBean getUserHomeInfoBean() {
            return mUserHomeInfoBean;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
