/*
 * Realm record for a logged-in user, keyed by user id, holding a post count and lists of feed
 * items, post ids and notification ids. The userId constructor starts every list empty, while the
 * no-arg one leaves them null for Realm to fill. The realmGet$ and realmSet$ methods implement the
 * proxy interface by reading and writing the public fields directly.
 */
package com.melsatra.insta360air.community.model.dbstruct;

import io.realm.DBAccountRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The user who has already logged in.
 */
public class DBAccount extends RealmObject implements DBAccountRealmProxyInterface {

    /**
     * Primary key, so Realm keeps at most one account row per user id.
     */
    @PrimaryKey
    public int userId;

    public long postCount;

    /** Feed items */
    public RealmList<DBFeed> feeds;

    /** Ids of the user's own posts */
    public RealmList<DBString> postIds;

    /**
     * Kept as a separate list of DBString ids from postIds.
     */
    public RealmList<DBString> postIdsForVisit;

    /** Notification ids */
    public RealmList<DBString> notificationsIds;

    /**
     * Needed by Realm to create instances; the lists stay null here.
     */
    public DBAccount() {
    }

    public DBAccount(int userId) {
        this.userId = userId;
        this.feeds = new RealmList<>();
        this.postIds = new RealmList<>();
        this.postIdsForVisit = new RealmList<>();
        this.notificationsIds = new RealmList<>();
    }

    @Override
    public String toString() {
        // Prints only the user id, e.g. "userId:42", and none of the lists.
        return "userId:" + userId;
    }

    @Override
    public int realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$userId(int userId) {
        this.userId = userId;
    }

    @Override
    public long realmGet$postCount() {
        return postCount;
    }

    @Override
    public void realmSet$postCount(long postCount) {
        this.postCount = postCount;
    }

    @Override
    public RealmList<DBString> realmGet$postIds() {
        return postIds;
    }

    @Override
    public void realmSet$postIds(RealmList<DBString> postIds) {
        this.postIds = postIds;
    }

    @Override
    public RealmList<DBString> realmGet$postIdsForVisit() {
        return postIdsForVisit;
    }

    @Override
    public void realmSet$postIdsForVisit(RealmList<DBString> postIdsForVisit) {
        this.postIdsForVisit = postIdsForVisit;
    }

    @Override
    public RealmList<DBString> realmGet$notificationsIds() {
        return notificationsIds;
    }

    @Override
    public void realmSet$notificationsIds(RealmList<DBString> notificationsIds) {
        this.notificationsIds = notificationsIds;
    }

    @Override
    public RealmList<DBFeed> realmGet$feeds() {
        return feeds;
    }

    @Override
    public void realmSet$feeds(RealmList<DBFeed> feeds) {
        this.feeds = feeds;
    }
}
