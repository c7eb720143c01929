/*
 * Holds five lists of DBString values (hots, news, likes, postIdsForVisit, history) in a single
 * Realm record. The constructor gives every instance the fixed key DEFAULT_ID and five empty
 * lists, so every DBStack built here shares one primary key and maps to the same stored row.
 */
package com.melsatra.insta360air.community.model.dbstruct;

import io.realm.DBStackRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBStack extends RealmObject implements DBStackRealmProxyInterface {
    /**
     * Always equal to DEFAULT_ID after construction.
     */
    @PrimaryKey
    public String id;

    /**
     * The one key value that the constructor assigns to every instance.
     */
    public static final String DEFAULT_ID = "DBSTACK_DEFAULT_ID";

    public RealmList<DBString> hots;

    public RealmList<DBString> news;

    public RealmList<DBString> likes;

    public RealmList<DBString> postIdsForVisit;

    public RealmList<DBString> history;


    @Override
    public RealmList<DBString> realmGet$postIdsForVisit() {
        return postIdsForVisit;
    }

    @Override
    public RealmList<DBString> realmGet$hots() {
        return hots;
    }

    @Override
    public RealmList<DBString> realmGet$news() {
        return news;
    }

    @Override
    public RealmList<DBString> realmGet$likes() {
        return likes;
    }

    @Override
    public RealmList<DBString> realmGet$history() {
        return history;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$history(RealmList history) {
        this.history = history;
    }

    @Override
    public void realmSet$hots(RealmList hots) {
        this.hots = hots;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$likes(RealmList likes) {
        this.likes = likes;
    }

    @Override
    public void realmSet$news(RealmList news) {
        this.news = news;
    }

    @Override
    public void realmSet$postIdsForVisit(RealmList postIdsForVisit) {
        this.postIdsForVisit = postIdsForVisit;
    }

    /**
     * The proxy context is injected first, then the id and the lists are set; each list starts
     * empty and non-null.
     */
    public DBStack() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(DEFAULT_ID);
        realmSet$hots(new RealmList<DBString>());
        realmSet$news(new RealmList<DBString>());
        realmSet$likes(new RealmList<DBString>());
        realmSet$postIdsForVisit(new RealmList<DBString>());
        realmSet$history(new RealmList<DBString>());
    }

}
