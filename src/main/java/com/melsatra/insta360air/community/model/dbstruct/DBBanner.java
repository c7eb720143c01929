/*
 * Realm record for a banner built from an ApiBanner: the constructor copies id, type, cover and
 * both titles, then reads the banner's detail according to type and keeps only what that type
 * needs. An account banner stores the user's name and id, a shared post its id, a shared tag a
 * DBTag and a webview a DBWebView; the other detail fields stay null or 0. The realmGet$ and
 * realmSet$ pairs implement the proxy interface over the public fields.
 */
package com.melsatra.insta360air.community.model.dbstruct;

import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.airresult.struct.ApiBanner;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.api.airresult.struct.ApiTag;
import com.melsatra.insta360air.api.airresult.struct.ApiWebview;

import io.realm.DBBannerRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBBanner extends RealmObject implements DBBannerRealmProxyInterface {

    /**
     * Primary key copied from ApiBanner.id, so at most one stored banner exists per id.
     */
    @PrimaryKey
    public int id;
    public String type;
    public String cover;
    public String title;  // Chinese title
    public String titleEn;

    // target
    public String detailUserName; // ApiAccount.username
    public int detailUserId;      // ApiAccount.id
    public String detailPostId;   // ApiPost.id
    /**
     * Set only for share_tag banners; null otherwise.
     */
    public DBTag detailTag;
    /**
     * Set only for webview banners; null otherwise.
     */
    public DBWebView detailWebView;

    /**
     * No-arg constructor for Realm; every field keeps its default.
     */
    public DBBanner() {

    }

    /**
     * Chinese and English titles come from title_cn and title_en, and the detail fields are then
     * filled by the switch on type.
     */
    public DBBanner(ApiBanner apiBanner) {

        this.id = apiBanner.id;
        this.type = apiBanner.type;
        this.cover = apiBanner.cover;
        this.title = apiBanner.title_cn;
        this.titleEn = apiBanner.title_en;

        // type must not be null, as switching on a null String throws NullPointerException. Each
        // case casts detail to the class that type implies, so a detail of another class throws
        // ClassCastException; for example type "share_post" with an ApiPost detail sets
        // detailPostId and leaves detailUserName, detailTag and detailWebView null and
        // detailUserId 0.
        switch (this.type) {
            case "account":
                this.detailUserName = ((ApiAccount) apiBanner.detail).username;
                this.detailUserId = ((ApiAccount) apiBanner.detail).id;
                break;
            case "share_post":
                this.detailPostId = ((ApiPost) apiBanner.detail).id;
                break;
            case "share_tag":
                detailTag = new DBTag((ApiTag) apiBanner.detail);
                break;
            case "webview":
                detailWebView = new DBWebView((ApiWebview) apiBanner.detail);
                break;
            // signin and unknown types have no detail to store, so only the common fields are set.
            case "signin":
            default:
                break;
        }
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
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
    public String realmGet$detailUserName() {
        return detailUserName;
    }

    @Override
    public void realmSet$detailUserName(String detailUserName) {
        this.detailUserName = detailUserName;
    }

    @Override
    public String realmGet$detailPostId() {
        return detailPostId;
    }

    @Override
    public void realmSet$detailPostId(String detailPostId) {
        this.detailPostId = detailPostId;
    }

    @Override
    public int realmGet$detailUserId() {
        return detailUserId;
    }

    @Override
    public void realmSet$detailUserId(int detailUserId) {
        this.detailUserId = detailUserId;
    }

    @Override
    public DBWebView realmGet$detailWebView() {
        return detailWebView;
    }

    @Override
    public void realmSet$detailWebView(DBWebView detailWebView) {
        this.detailWebView = detailWebView;
    }

    @Override
    public DBTag realmGet$detailTag() {
        return detailTag;
    }

    @Override
    public void realmSet$detailTag(DBTag detailTag) {
        this.detailTag = detailTag;
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public String realmGet$titleEn() {
        return titleEn;
    }

    @Override
    public void realmSet$titleEn(String titleEn) {
        this.titleEn = titleEn;
    }
}
