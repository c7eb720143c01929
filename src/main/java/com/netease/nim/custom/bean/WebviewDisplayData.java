/*
 * Display data for a web page card: title, description and image strings, each kept as set and
 * read back unchanged through its getter and setter pair.
 */
package com.netease.nim.custom.bean;

public class WebviewDisplayData {
    private String title;
    private String description;
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
