/*
 * Shared fields of the album and post share items; getType derives the type string from the
 * runtime subclass.
 */
package com.melsatra.insta360air.model;

/**
 * Album 和 Post 共用属性
 */
public abstract class BaseShare {

    public static final String TYPE_ALBUM = "album";
    public static final String TYPE_POST = "post";

    public String id;
    public String title;
    public String share_source;
    public boolean select;
    public GpsInfo gps;
    public Work work;

    public String getType() {
        // Any object that is not a SharePost reports TYPE_ALBUM.
        return this instanceof SharePost ? TYPE_POST : TYPE_ALBUM;
    }

}
