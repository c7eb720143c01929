/*
 * Holds one community user's profile, built from one of three sources: a stored database row, an
 * API account reply or a home-page info bean. Lombok's @Data generates the getters, setters,
 * equals, hashCode and toString. Each constructor copies only the fields its source carries, and
 * every other field keeps its Java default of 0, false or null.
 */
package com.melsatra.insta360air.community.model.struct;

import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.community.model.dbstruct.DBUser;
import com.melsatra.insta360air.community.ui.community.bean.UserHomeInfoBean;

import lombok.Data;

@Data
public class User {
    private String username;
    private String avatarUrl;
    private int userId;
    private int followState;
    private boolean isOfficial;
    private String description;
    private int postCount;
    private int publicPostCount;
    private int followerCount;

    public User() {
    }

    /**
     * From a database row, followerCount, postCount and publicPostCount stay 0.
     */
    public User(DBUser dbUser) {
        this.userId = dbUser.realmGet$userId();
        this.avatarUrl = dbUser.realmGet$avatarUrl();
        this.username = dbUser.realmGet$userName();
        this.followState = dbUser.realmGet$followState();
        this.isOfficial = dbUser.realmGet$isOfficial();
        this.description = dbUser.realmGet$description();
    }

    /**
     * postCount and publicPostCount both take public_post, so for API-built users the two counts
     * are always equal.
     */
    public User(ApiAccount apiAccount) {
        this.userId = apiAccount.id;
        this.avatarUrl = apiAccount.avatar;
        this.username = apiAccount.nickname;
        this.followState = apiAccount.follow_state;
        this.followerCount = apiAccount.follower;
        this.postCount = apiAccount.public_post;
        this.isOfficial = apiAccount.is_official;
        this.description = apiAccount.description;
        this.publicPostCount = apiAccount.public_post;
    }

    /**
     * followState, followerCount and publicPostCount stay 0 here, and postCount is the only count
     * filled.
     */
    public User(UserHomeInfoBean userHomeInfoBean) {
        this.username = userHomeInfoBean.mNickName;
        this.userId = userHomeInfoBean.mUserId;
        this.avatarUrl = userHomeInfoBean.mAvatarUrl;
        this.isOfficial = userHomeInfoBean.mIsOfficial;
        this.description = userHomeInfoBean.mDescription;
        this.postCount = userHomeInfoBean.postCount;
    }
}
