/*
 * Declares the realmGet$/realmSet$ accessor pairs through which Realm reads and writes each
 * persisted field of an account record.
 */
package io.realm;

import com.melsatra.insta360air.community.model.dbstruct.DBFeed;
import com.melsatra.insta360air.community.model.dbstruct.DBString;

public interface DBAccountRealmProxyInterface {
    public int realmGet$userId();
    public void realmSet$userId(int value);
    public long realmGet$postCount();
    public void realmSet$postCount(long value);
    /**
     * Post and notification ids are kept as lists of DBString objects; postCount is a separate
     * long, and nothing here ties it to the size of postIds.
     */
    public RealmList<DBString> realmGet$postIds();
    public void realmSet$postIds(RealmList<DBString> value);
    public RealmList<DBString> realmGet$postIdsForVisit();
    public void realmSet$postIdsForVisit(RealmList<DBString> value);
    public RealmList<DBString> realmGet$notificationsIds();
    public void realmSet$notificationsIds(RealmList<DBString> value);
    public RealmList<DBFeed> realmGet$feeds();
    public void realmSet$feeds(RealmList<DBFeed> value);
}
