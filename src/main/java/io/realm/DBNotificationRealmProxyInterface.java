/*
 * Declares the realmGet$/realmSet$ accessor pairs Realm uses to read and write a stored
 * notification.
 */
package io.realm;

import com.melsatra.insta360air.community.model.dbstruct.DBUser;

public interface DBNotificationRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    /**
     * The post and the comment are referenced only by plain id values (postId, commentId), so no
     * linked object comes back from those getters; dbUser is the single object link.
     */
    public String realmGet$postId();
    public void realmSet$postId(String value);
    public DBUser realmGet$dbUser();
    public void realmSet$dbUser(DBUser value);
    public long realmGet$createTime();
    public void realmSet$createTime(long value);
    public String realmGet$target();
    public void realmSet$target(String value);
    public String realmGet$action();
    public void realmSet$action(String value);
    public String realmGet$cover();
    public void realmSet$cover(String value);
    public String realmGet$commentContent();
    public void realmSet$commentContent(String value);
    public int realmGet$commentId();
    public void realmSet$commentId(int value);
}
