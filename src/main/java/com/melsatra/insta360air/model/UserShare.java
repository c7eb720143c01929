package com.melsatra.insta360air.model;

import java.io.Serializable;

/**
 * One of the user's own shares on the server, a single post or an album, as listed by
 * ShareApi.listUserSharePage. Counts the server leaves out read as 0.
 */
public class UserShare implements Serializable {

    private String id;
    private String type;
    private String workType;
    private String title;
    private String url;
    private String thumb;
    private String thumb_star;
    private String createTime;
    private int digCount;
    private int viewCount;
    private int select_flag;
    private int photoCount;

    /**
     * The share as the share API addresses it: an album or a post with this id and title.
     */
    public BaseShare getBaseShare() {
        // Only an exact TYPE_ALBUM match gives an album. Any other type, null included, gives a
        // post.
        BaseShare share = BaseShare.TYPE_ALBUM.equals(type) ? new ShareAlbum() : new SharePost();
        // Only id and title are copied onto the share; its other fields are not set here.
        share.id = id;
        share.title = title;
        return share;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb_star() {
        return thumb_star;
    }

    public void setThumb_star(String thumb_star) {
        this.thumb_star = thumb_star;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getDigCount() {
        return digCount;
    }

    /**
     * A count the server leaves out arrives as null and reads as 0.
     */
    public void setDigCount(Integer digCount) {
        this.digCount = digCount == null ? 0 : digCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    /**
     * Same null-to-0 rule as the dig count.
     */
    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount == null ? 0 : viewCount;
    }

    /**
     * 1 when the share is offered to the daily recommendation, 0 when not.
     */
    public int getSelect_flag() {
        return select_flag;
    }

    public void setSelect_flag(int select_flag) {
        this.select_flag = select_flag;
    }

    /**
     * The boxed overload reads null as 0. A plain int argument picks the other overload.
     */
    public void setSelect_flag(Integer select_flag) {
        this.select_flag = select_flag == null ? 0 : select_flag;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    /**
     * A missing photo count reads as 0.
     */
    public void setPhotoCount(Integer photoCount) {
        this.photoCount = photoCount == null ? 0 : photoCount;
    }
}
