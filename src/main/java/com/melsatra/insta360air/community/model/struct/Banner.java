/*
 * Plain view model of a banner, built either from a stored DBBanner or from an ApiBanner response.
 * Both constructors copy the common fields, then switch on the type string to fill only the one
 * detail that matches it: a post id, a user id and name, a tag, or a web view. The other detail
 * fields stay null or zero, and a type outside the four constants fills none of them. Lombok @Data
 * supplies the getters, setters, equals, hashCode and toString.
 */
package com.melsatra.insta360air.community.model.struct;

import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.airresult.struct.ApiBanner;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.api.airresult.struct.ApiTag;
import com.melsatra.insta360air.api.airresult.struct.ApiWebview;
import com.melsatra.insta360air.community.model.dbstruct.DBBanner;

import lombok.Data;

@Data
public class Banner {

    private int id;
    private String type;
    private String cover;
    private String title;
    private String titleEn;

    private WebView detailWebView;
    private Tag detailTag;
    private String detailPostId;
    public String detailUserName;
    public int detailUserId;

    public Banner(DBBanner dbBanner) {
        this.id = dbBanner.realmGet$id();
        this.type = dbBanner.realmGet$type();
        this.cover = dbBanner.realmGet$cover();
        this.title = dbBanner.realmGet$title();
        this.titleEn = dbBanner.realmGet$titleEn();
        // The switch on a String throws NullPointerException when the stored type is null.
        switch (type) {
            case Banner.TYPE_POST:
                this.detailPostId = dbBanner.realmGet$detailPostId();
                break;
            case Banner.TYPE_ACCOUNT:
                this.detailUserId = dbBanner.realmGet$detailUserId();
                this.detailUserName = dbBanner.realmGet$detailUserName();
                break;
            case Banner.TYPE_TAG:
                this.detailTag = new Tag(dbBanner.realmGet$detailTag());
                break;
            case Banner.TYPE_URL:
                this.detailWebView = new WebView(dbBanner.realmGet$detailWebView());
                break;
        }
    }

    public Banner(ApiBanner apiBanner) {
        this.id = apiBanner.id;
        this.type = apiBanner.type;
        this.cover = apiBanner.cover;
        // title takes the Chinese title and titleEn the English one.
        this.title = apiBanner.title_cn;
        this.titleEn = apiBanner.title_en;
        // apiBanner.detail is a single field whose runtime class depends on type. Each case casts
        // it, so a detail whose class does not match its type throws ClassCastException.
        switch (type) {
            case Banner.TYPE_POST:
                this.detailPostId = ((ApiPost) apiBanner.detail).id;
                break;
            case Banner.TYPE_ACCOUNT:
                this.detailUserId = ((ApiAccount) apiBanner.detail).id;
                this.detailUserName = ((ApiAccount) apiBanner.detail).username;
                break;
            case Banner.TYPE_TAG:
                this.detailTag = new Tag((ApiTag) apiBanner.detail);
                break;
            case Banner.TYPE_URL:
                this.detailWebView = new WebView((ApiWebview) apiBanner.detail);
                break;
        }
    }

    /**
     * These are the type values that select a detail field. They can serve as switch case labels
     * because they are compile-time String constants.
     */
    private static final String TYPE_POST = "share_post";
    private static final String TYPE_ACCOUNT = "account";
    private static final String TYPE_TAG = "share_tag";
    private static final String TYPE_URL = "webview";
}
