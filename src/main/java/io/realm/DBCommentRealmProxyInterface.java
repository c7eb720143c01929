/*
 * Declares the realmGet$/realmSet$ accessor pairs Realm uses to read and write a stored comment.
 */
package io.realm;

import com.melsatra.insta360air.community.model.dbstruct.DBUser;

public interface DBCommentRealmProxyInterface {
    public int realmGet$commentId();
    public void realmSet$commentId(int value);
    /**
     * The owning post is held as a plain postId String, but user and toUser are two separate links
     * to DBUser objects, either of which can be null.
     */
    public String realmGet$postId();
    public void realmSet$postId(String value);
    public String realmGet$detail();
    public void realmSet$detail(String value);
    public long realmGet$updateTime();
    public void realmSet$updateTime(long value);
    public DBUser realmGet$user();
    public void realmSet$user(DBUser value);
    public DBUser realmGet$toUser();
    public void realmSet$toUser(DBUser value);
}
