/*
 * Converts an ApiAccount into a Realm record keyed by the account id, renaming nickname to
 * userName and avatar to avatarUrl and copying the follow state, official flag and description
 * unchanged. DBPost builds one of these for each post that has an account.
 */
package com.melsatra.insta360air.community.model.dbstruct;

import com.melsatra.insta360air.api.airresult.struct.ApiAccount;

import io.realm.DBUserRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBUser extends RealmObject implements RealmModel, DBUserRealmProxyInterface {
    /**
     * Integer primary key taken from apiAccount.id.
     */
    @PrimaryKey
    public int userId;
    public String avatarUrl;
    public String userName;
    /**
     * Copied unchanged from follow_state; no value mapping is applied here.
     */
    public int followState;
    public boolean isOfficial;
    public String description;

    /**
     * apiAccount must be non-null, since its fields are read without a check; DBPost calls this
     * only after testing account for null.
     */
    public DBUser(ApiAccount apiAccount) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$userId(apiAccount.id);
        realmSet$userName(apiAccount.nickname);
        realmSet$avatarUrl(apiAccount.avatar);
        realmSet$followState(apiAccount.follow_state);
        realmSet$isOfficial(apiAccount.is_official);
        realmSet$description(apiAccount.description);

    }

    /**
     * Leaves userId and followState at 0, isOfficial false and the strings null.
     */
    public DBUser() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public int realmGet$followState() {
        return followState;
    }

    @Override
    public boolean realmGet$isOfficial() {
        return isOfficial;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$followState(int followState) {
        this.followState = followState;
    }

    @Override
    public void realmSet$isOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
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
