/*
 * Realm entity holding one community user's profile, bind info and activity counters, keyed by
 * user id. It is filled from three parts of an API response through setApiAccount, setApiCounts
 * and setApiBind. Each of these writes through the realmSet$ accessors rather than the fields. On
 * an unmanaged object the accessor pairs read and write the plain fields. A generated Realm proxy
 * subclass overrides them to reach the database, so code that touches a stored user should go
 * through the accessors.
 */
package com.melsatra.insta360air.community.model.dbstruct;

import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.airresult.struct.ApiBind;
import com.melsatra.insta360air.api.airresult.struct.ApiCounts;

import io.realm.DBUserInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

/**
 * 这是一个用户数据
 * 这是社区相关的数据库的实体类
 */

public class DBUserInfo extends RealmObject implements DBUserInfoRealmProxyInterface {

    /**
     * userId is unique among stored users, and Realm will not keep two rows with the same value.
     */
    @PrimaryKey
    public int userId;
    public boolean isOfficial;
    @Required
    public String userName;
    @Required
    public String nickName;
    public String description;
    public String avatarUrl;
    public int sex;
    public String email;
    public String platform;
    public String bindName;
    public int follow_state;

    public long likes; // 被喜欢
    public long follow; // 关注
    public long follower; // 粉丝
    public long favoritePost; // 喜欢的图文
    public long postCount; // 发帖数

    // 构造器 我们直接必须要一个用户id
    public DBUserInfo(int userId) {
        super();
        // When this object is a generated proxy, its object context is injected before any setter
        // runs, so realmSet$userId already writes to the proxy's storage.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$userId(userId);
    }

    public DBUserInfo() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    // 用账号响应更新字段
    public void setApiAccount(ApiAccount apiAccount) {
        // A null apiAccount throws NullPointerException before any field changes. Each value goes
        // through realmSet$ so that a managed proxy records it, and on a stored object Realm
        // allows that only inside a write transaction.
        realmSet$isOfficial(apiAccount.is_official);
        realmSet$userName(apiAccount.username);
        realmSet$nickName(apiAccount.nickname);
        realmSet$description(apiAccount.description);
        realmSet$avatarUrl(apiAccount.avatar);
        realmSet$sex(apiAccount.gender);
        realmSet$email(apiAccount.username);
        realmSet$follow_state(apiAccount.follow_state);
    }

    public void setApiCounts(ApiCounts counts) {
        // The counter names differ from the response: got_like fills likes (likes this user
        // received), while like fills favoritePost (posts this user liked).
        realmSet$likes(counts.got_like);
        realmSet$follow(counts.follows);
        realmSet$follower(counts.follower);
        realmSet$favoritePost(counts.like);
        realmSet$postCount(counts.post);
    }

    public void setApiBind(ApiBind apiBind) {
        // A null bind leaves bindName and platform unchanged, so values set earlier survive an
        // account response that has no binding.
        if (apiBind != null) {
            realmSet$bindName(apiBind.bind_name);
            realmSet$platform(apiBind.platform);
        }
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * The getters and setters below are plain field accessors required by the proxy interface. A
     * managed proxy overrides each pair, so in this class they take effect only on unmanaged
     * instances.
     */
    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public String realmGet$bindName() {
        return bindName;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public long realmGet$favoritePost() {
        return favoritePost;
    }

    @Override
    public long realmGet$follow() {
        return follow;
    }

    @Override
    public int realmGet$follow_state() {
        return follow_state;
    }

    @Override
    public long realmGet$follower() {
        return follower;
    }

    @Override
    public boolean realmGet$isOfficial() {
        return isOfficial;
    }

    @Override
    public long realmGet$likes() {
        return likes;
    }

    @Override
    public String realmGet$nickName() {
        return nickName;
    }

    @Override
    public String realmGet$platform() {
        return platform;
    }

    @Override
    public long realmGet$postCount() {
        return postCount;
    }

    @Override
    public int realmGet$sex() {
        return sex;
    }

    @Override
    public int realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void realmSet$bindName(String bindName) {
        this.bindName = bindName;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$favoritePost(long favoritePost) {
        this.favoritePost = favoritePost;
    }

    @Override
    public void realmSet$follow(long follow) {
        this.follow = follow;
    }

    @Override
    public void realmSet$follow_state(int follow_state) {
        this.follow_state = follow_state;
    }

    @Override
    public void realmSet$follower(long follower) {
        this.follower = follower;
    }

    @Override
    public void realmSet$isOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
    }

    @Override
    public void realmSet$likes(long likes) {
        this.likes = likes;
    }

    @Override
    public void realmSet$nickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void realmSet$platform(String platform) {
        this.platform = platform;
    }

    @Override
    public void realmSet$postCount(long postCount) {
        this.postCount = postCount;
    }

    @Override
    public void realmSet$sex(int sex) {
        this.sex = sex;
    }

    @Override
    public void realmSet$userId(int userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }
}
