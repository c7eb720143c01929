/*
 * Realm record for one feed item built from an ApiFeed and keyed by the feed's key. The
 * constructor turns the feed target into either a DBPost or a DBUser depending on its class,
 * copies the action into type and the feed time into createdTime, and converts every subject
 * account into a DBUser in a new list. toString prints all fields, and the realmGet$ and realmSet$
 * pairs implement the proxy interface over the public fields.
 */
package com.melsatra.insta360air.community.model.dbstruct;

import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.airresult.struct.ApiFeed;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;

import io.realm.DBFeedRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * An item in user's feed.
 *
 * ApiFeed#key is used as primary key.
 */
public class DBFeed extends RealmObject implements DBFeedRealmProxyInterface {

    @PrimaryKey
    public String feedId;

    @Required
    public String type;

    /**
     * Set only when the feed target is an ApiPost; otherwise null.
     */
    public DBPost targetPost;

    /**
     * Set only when the feed target is an ApiAccount; otherwise null.
     */
    public DBUser targetUser;

    public long createdTime;

    /**
     * Accounts listed as the feed's subject, in the order ApiFeed gives them.
     */
    public RealmList<DBUser> subjects;

    public DBFeed() {

    }

    public DBFeed(ApiFeed apiFeed) {

        this.feedId = apiFeed.key;

        // At most one of targetPost and targetUser is filled; a null target or a target of any
        // other class leaves both null.
        if (apiFeed.target != null && apiFeed.target instanceof ApiPost) {
            this.targetPost = new DBPost((ApiPost) apiFeed.target);
        } else if (apiFeed.target != null && apiFeed.target instanceof ApiAccount) {
            this.targetUser = new DBUser((ApiAccount) apiFeed.target);
        }
        this.type = apiFeed.action;
        this.subjects = new RealmList<>();
        // apiFeed.subject must not be null, since the for-each loop would throw
        // NullPointerException; an empty subject list gives an empty subjects list.
        for (ApiAccount apiAccount : apiFeed.subject) {
            DBUser dbUser = new DBUser(apiAccount);
            this.subjects.add(dbUser);
        }

        this.createdTime = apiFeed.feed_time;
    }

    @Override
    public String toString() {
        return "DBFeed{" +
                "feedId='" + feedId + '\'' +
                ", type='" + type + '\'' +
                ", targetPost=" + targetPost +
                ", targetUser=" + targetUser +
                ", createdTime=" + createdTime +
                ", subjects=" + subjects +
                '}';
    }

    @Override
    public String realmGet$feedId() {
        return feedId;
    }

    @Override
    public void realmSet$feedId(String feedId) {
        this.feedId = feedId;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public RealmList<DBUser> realmGet$subjects() {
        return subjects;
    }

    @Override
    public void realmSet$subjects(RealmList<DBUser> subjects) {
        this.subjects = subjects;
    }

    @Override
    public long realmGet$createdTime() {
        return createdTime;
    }

    @Override
    public void realmSet$createdTime(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public DBPost realmGet$targetPost() {
        return targetPost;
    }

    @Override
    public void realmSet$targetPost(DBPost targetPost) {
        this.targetPost = targetPost;
    }

    @Override
    public DBUser realmGet$targetUser() {
        return targetUser;
    }

    @Override
    public void realmSet$targetUser(DBUser targetUser) {
        this.targetUser = targetUser;
    }
}
