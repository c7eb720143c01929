/*
 * Pairs a user's profile info with their posts from one of three sources. These are stored Realm
 * rows with a post count, a profile plus a ListMyShareResultData, or a profile plus a
 * ListUserShareResultData and popular shares. Each constructor builds the info bean first, then
 * the posts bean, then hands the info bean to the posts bean, so both getters return linked
 * objects.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.GetProfileResultData;
import com.melsatra.insta360air.api.airresult.GetUserPopularShareResultData;
import com.melsatra.insta360air.api.airresult.ListMyShareResultData;
import com.melsatra.insta360air.api.airresult.ListUserShareResultData;
import com.melsatra.insta360air.community.model.dbstruct.DBPost;
import com.melsatra.insta360air.community.model.dbstruct.DBUserInfo;

import io.realm.RealmList;

public class UserHomeAllBean {

    private UserHomeInfoBean mUserHomeInfoBean;
    private UserHomePostsBean mUserHomePostsBean;

    public UserHomeAllBean(DBUserInfo dbUserInfo, RealmList<DBPost> dbPostsList, long dbPostCount) {
        mUserHomeInfoBean = new UserHomeInfoBean(dbUserInfo);
        mUserHomePostsBean = new UserHomePostsBean(dbPostsList);
        // Only the stored path sets a total count explicitly, using the count passed in by the
        // caller.
        mUserHomePostsBean.setTotalCount(dbPostCount);
        // Must come after mUserHomeInfoBean is created, since that same instance is passed in
        // here.
        mUserHomePostsBean.setUser(mUserHomeInfoBean);
    }

    public UserHomeAllBean(GetProfileResultData getProfileResultData, ListMyShareResultData listMyShareResultData) {
        mUserHomeInfoBean = new UserHomeInfoBean(getProfileResultData);
        mUserHomePostsBean = new UserHomePostsBean(listMyShareResultData);
        mUserHomePostsBean.setUser(mUserHomeInfoBean);
    }

    public UserHomeAllBean(GetProfileResultData getProfileResultData, ListUserShareResultData listUserShareResultData, GetUserPopularShareResultData getUserPopularShareResultData) {
        mUserHomeInfoBean = new UserHomeInfoBean(getProfileResultData);
        mUserHomePostsBean = new UserHomePostsBean(listUserShareResultData, getUserPopularShareResultData);
        mUserHomePostsBean.setUser(mUserHomeInfoBean);
    }

    public UserHomeInfoBean getUserHomeInfoBean() {
        return mUserHomeInfoBean;
    }

    public UserHomePostsBean getUserHomePostsBean() {
        return mUserHomePostsBean;
    }

}
