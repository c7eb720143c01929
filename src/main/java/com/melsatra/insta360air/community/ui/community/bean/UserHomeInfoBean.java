/*
 * Flattens a user profile into public mutable fields, from either a stored DBUserInfo row or a
 * network GetProfileResultData, so screens read one shape. The two constructors fill mostly the
 * same fields but not all. followerCount and postCount come only from the network account and stay
 * 0 for stored data.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.GetProfileResultData;
import com.melsatra.insta360air.community.model.dbstruct.DBUserInfo;

public class UserHomeInfoBean {
    public int followState;
    public int mUserId;
    public boolean mIsOfficial;
    public String mUserName;
    public String mNickName;
    public String mDescription;
    public String mAvatarUrl;
    public int mSex;
    public long mLikedCount;
    public long mLikingCount;
    public long mFollowingCount;
    public long mFollowerCount;
    public long mPostsCount;
    /**
     * Separate from mFollowerCount and mPostsCount: in the network path these int fields are read
     * from the account object, while the long ones come from the counts object.
     */
    public int followerCount;
    public int postCount;
    public String email;
    public String mBindName;
    public String mPlatform;

    public UserHomeInfoBean(DBUserInfo dbUserInfo) {
        mUserId = dbUserInfo.realmGet$userId();
        mIsOfficial = dbUserInfo.realmGet$isOfficial();
        mUserName = dbUserInfo.realmGet$userName();

        mNickName = dbUserInfo.realmGet$nickName();
        mDescription = dbUserInfo.realmGet$description();
        mAvatarUrl = dbUserInfo.realmGet$avatarUrl();
        mSex = dbUserInfo.realmGet$sex();
        email = dbUserInfo.realmGet$email();
        mLikedCount = dbUserInfo.realmGet$likes();
        mFollowingCount = dbUserInfo.realmGet$follow();
        mFollowerCount = dbUserInfo.realmGet$follower();
        mPostsCount = dbUserInfo.realmGet$postCount();
        // The stored favoritePost column fills mLikingCount, matching the network counts.like
        // value.
        mLikingCount = dbUserInfo.realmGet$favoritePost();
        mBindName = dbUserInfo.realmGet$bindName();
        mPlatform = dbUserInfo.realmGet$platform();
        followState=dbUserInfo.realmGet$follow_state();
    }

    public UserHomeInfoBean(GetProfileResultData getProfileResultData) {
        mUserId = getProfileResultData.account.id;
        mIsOfficial = getProfileResultData.account.is_official;
        mUserName = getProfileResultData.account.username;
        mNickName = getProfileResultData.account.nickname;
        mDescription = getProfileResultData.account.description;
        mAvatarUrl = getProfileResultData.account.avatar;
        mSex = getProfileResultData.account.gender;
        // Network counts map as got_like to mLikedCount, like to mLikingCount, follows to
        // mFollowingCount and follower to mFollowerCount.
        mLikedCount = getProfileResultData.counts.got_like;
        mLikingCount = getProfileResultData.counts.like;
        mFollowingCount = getProfileResultData.counts.follows;
        mFollowerCount = getProfileResultData.counts.follower;
        mPostsCount = getProfileResultData.counts.post;
        followerCount = getProfileResultData.account.follower;
        postCount = getProfileResultData.account.public_post;
        email = getProfileResultData.account.username;
        followState=getProfileResultData.account.follow_state;
        // Bind details are optional; when bind is null, mBindName and mPlatform stay null.
        if (getProfileResultData.bind != null) {
            mBindName = getProfileResultData.bind.bind_name;
            mPlatform = getProfileResultData.bind.platform;
        }
    }
}
