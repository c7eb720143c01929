/*
 * Display data of a shared post: a title and a cover, both plain strings kept and returned exactly
 * as set.
 */
package com.netease.nim.custom.bean;

public class SharePostDisplayData {
    private String title;
    private String cover;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
