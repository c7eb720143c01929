/*
 * Builds a list of Banner models from either a network banner result or a list of stored Realm
 * rows, so callers read one type whatever the source. Each source item maps to one Banner in the
 * same order, and getBanners returns the live list rather than a copy.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.BannerResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiBanner;
import com.melsatra.insta360air.community.model.dbstruct.DBBanner;
import com.melsatra.insta360air.community.model.struct.Banner;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class BannersBean {

    private List<Banner> mBanners = new ArrayList<>();

    public BannersBean(BannerResultData bannerResultData) {
        for (ApiBanner apiBanner : bannerResultData.banners) {
            mBanners.add(new Banner(apiBanner));
        }
    }

    public BannersBean(RealmList<DBBanner> dbBanners) {
        for (DBBanner dbBanner : dbBanners) {
            mBanners.add(new Banner(dbBanner));
        }
    }

    public List<Banner> getBanners() {
        return mBanners;
    }

}
