/*
 * Action data holding a single url, stored and returned unchanged.
 */
package com.netease.nim.custom.bean;

public class WebviewActionData {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
