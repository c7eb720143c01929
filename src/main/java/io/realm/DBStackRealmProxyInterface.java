/*
 * Declares the realmGet$/realmSet$ accessor pairs Realm uses for a record keyed by a String id
 * that holds five separate lists of DBString values.
 */
package io.realm;

import com.melsatra.insta360air.community.model.dbstruct.DBString;

public interface DBStackRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    /**
     * Each list is independent; nothing here stops the same string from appearing in several
     * lists.
     */
    public RealmList<DBString> realmGet$history();
    public void realmSet$history(RealmList<DBString> value);
    public RealmList<DBString> realmGet$news();
    public void realmSet$news(RealmList<DBString> value);
    public RealmList<DBString> realmGet$hots();
    public void realmSet$hots(RealmList<DBString> value);
    public RealmList<DBString> realmGet$likes();
    public void realmSet$likes(RealmList<DBString> value);
    public RealmList<DBString> realmGet$postIdsForVisit();
    public void realmSet$postIdsForVisit(RealmList<DBString> value);
}
