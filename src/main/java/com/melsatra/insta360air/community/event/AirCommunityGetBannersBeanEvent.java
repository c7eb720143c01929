/*
 * Event carrying a BannersBean, null until setBannersBean runs, together with the error code and
 * result type inherited from AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.BannersBean;

public class AirCommunityGetBannersBeanEvent extends AirCommunityEvent {

    private BannersBean mBannersBean;

    public AirCommunityGetBannersBeanEvent(int eId) {
        super(eId);
    }

    public BannersBean getBannersBean() {
        return mBannersBean;
    }

    public void setBannersBean(BannersBean mBannersBean) {
        this.mBannersBean = mBannersBean;
    }
}
