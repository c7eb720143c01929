/*
 * Holds the post_id string from a share-post message's action data.
 */
package com.netease.nim.custom.bean;

public class SharePostActionData {
    private String post_id;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }
}
