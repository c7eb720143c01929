/*
 * Realm entity caching a web page entry, keyed by its url and carrying a cover image. It is built
 * either empty for Realm's use or from an ApiWebview response. Like the other entities, it writes
 * through realmSet$ accessors so that a managed proxy captures the values.
 */
package com.melsatra.insta360air.community.model.dbstruct;

import com.melsatra.insta360air.api.airresult.struct.ApiWebview;

import io.realm.DBWebViewRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * 这是一个网页数据
 * 这是社区相关的数据库的实体类
 */

public class DBWebView extends RealmObject implements DBWebViewRealmProxyInterface {

    // 原则上来说它的url是一个全局的主键~
    @PrimaryKey
    public String url;
    public String cover;

    public DBWebView() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    // 我们自定义的一个构造器 方便去填充数据
    public DBWebView(ApiWebview apiWebView) {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A null apiWebView throws NullPointerException here. url is the primary key, so two
        // responses with the same url map to the same stored row.
        realmSet$url(apiWebView.url);
        realmSet$cover(apiWebView.cover);
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
