/*
 * Post is the app's model of one community post, built either from a cached Realm record (DBPost)
 * or from a network response (ApiPost). Each constructor copies scalar fields straight across and
 * wraps nested data (user, comments, campaign tag, cover view data) in the matching model types.
 * Lombok's @Data generates the accessors, equals and hashCode, while toString is written by hand.
 * The two constructors fill slightly different sets of fields, so values that one path leaves
 * unset keep their Java defaults.
 */
package com.melsatra.insta360air.community.model.struct;

import android.text.TextUtils;

import com.melsatra.insta360air.api.airresult.struct.ApiComment;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.community.model.dbstruct.DBComment;
import com.melsatra.insta360air.community.model.dbstruct.DBPost;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 用户发布内容
 */
@Data
public class Post {

    /**
     * Type codes stored in type. The ApiPost constructor picks one from work_type, and the DBPost
     * constructor copies the stored code unchanged.
     */
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_PHOTO_2D = 3;
    public static final int TYPE_VIDEO_2D = 4;
    public static final int TYPE_ALBUM = 5;

    /**
     * Image URLs. From the API they come from the thumb block and stay null when it is absent.
     */
    private String ball_image, star_image, thumb_2d_image, id;
    private User user;
    private long timestamp;
    /**
     * following is only set by the ApiPost constructor, from the account's followed flag, so a
     * post rebuilt from the database reads false.
     */
    private boolean following, hasBadge, liking;
    private int likeCount, commentCount, videoWidth, videoHeight;
    private String location, locationEn, title, title_en;
    private List<Comment> comments;
    private boolean isPublic;
    private int type;
    private String originUrl, videoPreviewUrl, shareUrl, cover, cover_shape;
    /**
     * isGetCache is assigned by neither constructor, so it is false unless set through the
     * generated setter.
     */
    private boolean isGetCache;
    private boolean usingDefaultTitle;
    private String shareSource;
    private long visit_count;
    private String location_flag;
    /**
     * photoCount is only filled for album posts built from the API, and stays 0 otherwise.
     */
    private int photoCount;
    private CampaignTag campaignTag;
    private String shareSourceIcon;
    private boolean popular_flag;
    private long size;
    /**
     * Stays null unless the source carries cover view data.
     */
    private CoverData coverData;

    public Post() {
    }

    /**
     * Rebuilds a post from its Realm record through the generated realmGet$ accessors. Optional
     * nested objects are wrapped only when present, so user and campaignTag may stay null.
     */
    public Post(DBPost dbPost) {
        id = dbPost.realmGet$postId();
        if (dbPost.realmGet$dbUser() != null) {
            user = new User(dbPost.realmGet$dbUser());
        }
        timestamp = dbPost.realmGet$creatTime();
        type = dbPost.realmGet$type();
        originUrl = dbPost.realmGet$originUrl();
        videoPreviewUrl = dbPost.realmGet$videoPreviewUrl();
        hasBadge = dbPost.realmGet$editors_choice();
        // The stored counts are narrowed to int; a value beyond the int range would wrap.
        likeCount = (int) dbPost.realmGet$likes();
        commentCount = (int) dbPost.realmGet$commentCount();
        location = dbPost.realmGet$location();
        locationEn = dbPost.realmGet$locationEn();
        title = dbPost.realmGet$title();
        title_en = dbPost.realmGet$title_en();
        // comments is always a non-null list, empty when the record holds none.
        comments = new ArrayList<>();
        // 赋值 comments
        if (dbPost.realmGet$dbComments() != null) {
            for (DBComment dbComment : (RealmList<DBComment>) dbPost.realmGet$dbComments()) {
                Comment comment = new Comment(dbComment);
                comments.add(comment);
            }
        }
        isPublic = dbPost.realmGet$isPublic();
        shareUrl = dbPost.realmGet$shareUrl();
        cover = dbPost.realmGet$cover();
        cover_shape = dbPost.realmGet$cover_shape();
        liking = dbPost.realmGet$liking();
        usingDefaultTitle = dbPost.realmGet$usingDefaultTitle();
        ball_image = dbPost.realmGet$ball_image();
        star_image = dbPost.realmGet$star_image();
        thumb_2d_image = dbPost.realmGet$thumb_2d_image();

        shareSource = dbPost.realmGet$share_source();
        visit_count = dbPost.realmGet$visit_count();
        location_flag = dbPost.realmGet$location_flag();
        videoWidth = dbPost.realmGet$videoWidth();
        videoHeight = dbPost.realmGet$videoHeight();

        if (dbPost.realmGet$dbCampaignTag() != null) {
            campaignTag = new CampaignTag(dbPost.realmGet$dbCampaignTag());
        }
        shareSourceIcon = dbPost.realmGet$shareSourceIcon();
        popular_flag = dbPost.realmGet$popular_flag();

        // The record keeps the cover fields flat next to a presence flag. Checking the flag keeps
        // coverData null instead of filling it with zeroed angles.
        if (dbPost.realmGet$hasCoverData()) {
            coverData = new CoverData();
            coverData.distance = dbPost.realmGet$distance();
            coverData.yfov = dbPost.realmGet$yfov();
            coverData.eulerx = dbPost.realmGet$eulerx();
            coverData.eulery = dbPost.realmGet$eulery();
            coverData.eulerz = dbPost.realmGet$eulerz();
        }
        size = dbPost.realmGet$size();
    }

    /**
     * Builds a post from a server response. It derives type and the media URLs from the first
     * entry of works, reads user and following from account, and keeps only comments that carry an
     * account.
     */
    public Post(ApiPost apiPost) {
        id = apiPost.id;
        if (apiPost.account != null) {
            user = new User(apiPost.account);
            following = apiPost.account.followed;
        }
        timestamp = apiPost.create_time;
        // type
        if (apiPost.works != null && apiPost.works.size() != 0) {
            // A null work_type marks an album. Only photoCount is taken, and originUrl is left
            // unset.
            if (apiPost.work_type == null) { // 相册
                type = TYPE_ALBUM;
                photoCount = apiPost.photo_count;
            } else if (apiPost.work_type.equals("photo")) {
                type = TYPE_PHOTO;
                originUrl = apiPost.works.get(0).app_urls.source;
            } else if (apiPost.work_type.equals("video")) {
                type = TYPE_VIDEO;
                originUrl = apiPost.works.get(0).app_urls.source;
                videoPreviewUrl = apiPost.works.get(0).app_urls.video_preview;
            } else if (apiPost.work_type.equals("photo2d")) {
                type = TYPE_PHOTO_2D;
                originUrl = apiPost.works.get(0).app_urls.source;
            } else {
                type = TYPE_VIDEO_2D;
                originUrl = apiPost.works.get(0).app_urls.source;
            }

            // Only the first work's resolution is used. For example, "3840x1920" gives videoWidth
            // 3840 and videoHeight 1920. Text without an "x" or with non-numeric parts throws from
            // split indexing or parseInt.
            String resolution = apiPost.works.get(0).resolution;
            if (!TextUtils.isEmpty(resolution)) {
                String[] sizes = resolution.split("x");
                videoWidth = Integer.parseInt(sizes[0]);
                videoHeight = Integer.parseInt(sizes[1]);
            }

        } else {
            type = TYPE_PHOTO;
            originUrl = null;
        }
        hasBadge = apiPost.recommend;
        likeCount = (int) apiPost.like_count;
        commentCount = (int) apiPost.comment_count;
        if (apiPost.apiLocation != null) {
            location = apiPost.apiLocation.zh;
            locationEn = apiPost.apiLocation.en;
        }
        title = apiPost.title;
        title_en = apiPost.title_en;
        comments = new ArrayList<>();
        if (apiPost.comments != null) {
            for (ApiComment apiComment : apiPost.comments) {
                // Comments without an account are dropped, so comments.size() can be smaller than
                // commentCount.
                if (apiComment.account != null) {
                    Comment comment = new Comment(apiComment);
                    comments.add(comment);
                }
            }
        }
        isPublic = apiPost.isPublic;
        shareUrl = apiPost.url;
        if (apiPost.thumb != null) {
            star_image = apiPost.thumb.star_image;
            ball_image = apiPost.thumb.ball_image;
            thumb_2d_image = apiPost.thumb.thumb2d_image;
        }
        cover = apiPost.cover;
        cover_shape = apiPost.cover_shape;
        liking = apiPost.like;
        usingDefaultTitle = apiPost.using_default_title;

        shareSource = apiPost.share_source;
        visit_count = apiPost.visit_count;
        location_flag = apiPost.location_flag;

        if (apiPost.apiCampaignTag != null) {
            campaignTag = new CampaignTag(apiPost.apiCampaignTag);
        }
        shareSourceIcon = apiPost.share_source_icon;
        popular_flag = apiPost.popular_flag;

        // The five view values are copied one by one into a fresh CoverData, so the model does not
        // share the response object.
        if (apiPost.cover_data != null) {
            coverData = new CoverData();
            coverData.distance = apiPost.cover_data.distance;
            coverData.yfov = apiPost.cover_data.yfov;
            coverData.eulerx = apiPost.cover_data.eulerx;
            coverData.eulery = apiPost.cover_data.eulery;
            coverData.eulerz = apiPost.cover_data.eulerz;
        }
        size = apiPost.size;
    }

    /**
     * Lists only the fields from ball_image through usingDefaultTitle. Share source, visit count,
     * location flag, campaign tag, popularity, size, cover data, photo count and video dimensions
     * are not printed.
     */
    @Override
    public String toString() {
        return "Post{" +
                "ball_image='" + ball_image + '\'' +
                ", star_image='" + star_image + '\'' +
                ", thumb_2d_image='" + thumb_2d_image + '\'' +
                ", id='" + id + '\'' +
                ", user=" + user +
                ", timestamp=" + timestamp +
                ", following=" + following +
                ", hasBadge=" + hasBadge +
                ", liking=" + liking +
                ", likeCount=" + likeCount +
                ", commentCount=" + commentCount +
                ", location='" + location + '\'' +
                ", locationEn='" + locationEn + '\'' +
                ", title='" + title + '\'' +
                ", title_en='" + title_en + '\'' +
                ", comments=" + comments +
                ", isPublic=" + isPublic +
                ", type=" + type +
                ", originUrl='" + originUrl + '\'' +
                ", videoPreviewUrl='" + videoPreviewUrl + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", cover='" + cover + '\'' +
                ", cover_shape='" + cover_shape + '\'' +
                ", isGetCache=" + isGetCache +
                ", usingDefaultTitle=" + usingDefaultTitle +
                '}';
    }
}
