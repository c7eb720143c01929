/*
 * Declares the realmGet$/realmSet$ accessor pairs through which Realm reads and writes each
 * persisted field of a banner record.
 */
package io.realm;

import com.melsatra.insta360air.community.model.dbstruct.DBTag;
import com.melsatra.insta360air.community.model.dbstruct.DBWebView;

public interface DBBannerRealmProxyInterface {
    /**
     * The banner is keyed by an int id, while type is a String; nearly every other field is a
     * String too, apart from detailUserId and two object links.
     */
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$detailUserName();
    public void realmSet$detailUserName(String value);
    public String realmGet$detailPostId();
    public void realmSet$detailPostId(String value);
    public int realmGet$detailUserId();
    public void realmSet$detailUserId(int value);
    /**
     * detailWebView and detailTag are single links to other Realm objects, so either getter can
     * return null when nothing is linked.
     */
    public DBWebView realmGet$detailWebView();
    public void realmSet$detailWebView(DBWebView value);
    public DBTag realmGet$detailTag();
    public void realmSet$detailTag(DBTag value);
    public String realmGet$cover();
    public void realmSet$cover(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$titleEn();
    public void realmSet$titleEn(String value);
}
