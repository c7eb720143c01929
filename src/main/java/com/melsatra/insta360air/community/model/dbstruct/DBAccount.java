package com.melsatra.insta360air.community.model.dbstruct;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The user who has already logged in.
 */
public class DBAccount extends RealmObject {

    @PrimaryKey
    public int userId;

    public long postCount;

    /** Feed items */
    public RealmList<DBFeed> feeds;

    /** Ids of the user's own posts */
    public RealmList<DBString> postIds;

    public RealmList<DBString> postIdsForVisit;

    /** Notification ids */
    public RealmList<DBString> notificationsIds;

    /**
     * Realm needs a no-arg constructor; the lists stay null on this path.
     */
    public DBAccount() {
    }

    /**
     * Starts every list empty so callers can add without null checks.
     */
    public DBAccount(int userId) {
        this.userId = userId;
        this.feeds = new RealmList<>();
        this.postIds = new RealmList<>();
        this.postIdsForVisit = new RealmList<>();
        this.notificationsIds = new RealmList<>();
    }

    @Override
    public String toString() {
        return "userId:" + userId;
    }
}
