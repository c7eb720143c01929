/*
 * Declares the realmGet$/realmSet$ accessor pairs Realm uses for a stored feed entry, keyed by a
 * String feedId rather than an int.
 */
package io.realm;

import com.melsatra.insta360air.community.model.dbstruct.DBPost;
import com.melsatra.insta360air.community.model.dbstruct.DBUser;

public interface DBFeedRealmProxyInterface {
    public String realmGet$feedId();
    public void realmSet$feedId(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    /**
     * subjects is a to-many list of users, while targetPost and targetUser are single links that
     * can each be null.
     */
    public RealmList<DBUser> realmGet$subjects();
    public void realmSet$subjects(RealmList<DBUser> value);
    public long realmGet$createdTime();
    public void realmSet$createdTime(long value);
    public DBPost realmGet$targetPost();
    public void realmSet$targetPost(DBPost value);
    public DBUser realmGet$targetUser();
    public void realmSet$targetUser(DBUser value);
}
