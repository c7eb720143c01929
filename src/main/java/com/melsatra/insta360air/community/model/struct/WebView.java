/*
 * Holds a web link's url and cover image, copied from either a stored database row or an API
 * reply, with Lombok supplying accessors and equality.
 */
package com.melsatra.insta360air.community.model.struct;

import com.melsatra.insta360air.api.airresult.struct.ApiWebview;
import com.melsatra.insta360air.community.model.dbstruct.DBWebView;

import lombok.Data;

@Data
public class WebView {
    private String url;
    private String cover;

    public WebView(DBWebView dbWebView) {
        this.url = dbWebView.realmGet$url();
        this.cover = dbWebView.realmGet$cover();
    }

    public WebView(ApiWebview apiWebview) {
        this.url = apiWebview.url;
        this.cover = apiWebview.cover;
    }
}
