/*
 * Maps one post from the API response object into a Realm record keyed by postId, flattening
 * nested parts (author, location, thumbnails, cover camera pose) into plain fields and turning the
 * author, comments and campaign tag into their own stored types. The ApiPost constructor does all
 * mapping in one pass and writes each value through the realmSet$ accessors. The no-argument
 * constructor leaves every field at its Java default. The accessor pairs read and write the
 * backing fields, and a RealmObjectProxy subclass gets its object context injected before any
 * write.
 */
package com.melsatra.insta360air.community.model.dbstruct;

import android.text.TextUtils;

import com.melsatra.insta360air.api.airresult.struct.ApiComment;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;

import io.realm.DBPostRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBPost extends RealmObject implements RealmModel, DBPostRealmProxyInterface {
    /**
     * Realm primary key, copied from ApiPost.id, so two stored posts must differ in it.
     */
    @PrimaryKey
    public String postId;

    public DBUser dbUser;
    public long size;
    public String title;
    public String title_en;
    public long creatTime;
    /**
     * location takes the zh text and locationEn the en text; both stay null when the post has no
     * apiLocation.
     */
    public String location;
    public String locationEn;
    public long commentCount;
    public long likes;
    public boolean liking;
    public boolean editors_choice;
    /**
     * Set only by the ApiPost constructor: 1 for "photo" or when the post has no works, 2 for
     * "video", 3 for "photo2d", 4 for any other work_type string, 5 when works exist but work_type
     * is null.
     */
    public int type;
    public boolean isPublic;
    /**
     * Source URL of the first work only; null when there are no works or when type is 5, since
     * that branch reads no URL.
     */
    public String originUrl;
    public String videoPreviewUrl;
    /**
     * videoWidth and videoHeight stay 0 unless the first work carries a non-empty resolution
     * string.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Holds only comments whose account is non-null; the ApiPost constructor always assigns a
     * fresh list, so it is non-null after mapping.
     */
    public RealmList<DBComment> dbComments;
    public String shareUrl;
    public String cover;
    public String cover_shape;
    public boolean usingDefaultTitle;
    public double yfov;
    public double distance;
    public double eulerx;
    public double eulery;
    public double eulerz;
    /**
     * Separates a missing cover_data from a real pose whose yfov, distance and euler angles are
     * all 0.
     */
    public boolean hasCoverData;

    public String star_image;
    public String ball_image;
    public String thumb_2d_image;
    public long visit_count;
    public String share_source;
    public String location_flag;
    public DBCampaignTag dbCampaignTag;
    public boolean popular_flag;
    public String shareSourceIcon;

    public DBPost(final ApiPost apiPost) {
        // The proxy subclass needs its object context before the realmSet$ calls below; a plain
        // instance skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$postId(apiPost.id);
        // dbUser stays null when the post has no account, so readers of realmGet$dbUser must allow
        // for null.
        if (apiPost.account != null) {
            realmSet$dbUser(new DBUser(apiPost.account));
        }
        realmSet$title(apiPost.title);
        realmSet$title_en(apiPost.title_en);
        realmSet$creatTime(apiPost.create_time);

        if (apiPost.apiLocation != null) {
            realmSet$location(apiPost.apiLocation.zh);
            realmSet$locationEn(apiPost.apiLocation.en);
        }
        realmSet$commentCount(apiPost.comment_count);
        realmSet$likes(apiPost.like_count);
        realmSet$editors_choice(apiPost.recommend);
        realmSet$isPublic(apiPost.isPublic);

        // Only works.get(0) is read and any further works are ignored; a null or empty list falls
        // to the else branch with type 1 and a null originUrl.
        if (apiPost.works != null && apiPost.works.size() != 0) {
            // Null is tested first because the equals calls below are made on work_type and would
            // throw on null.
            if (apiPost.work_type == null) {
                realmSet$type(5);
            } else {
                if (apiPost.work_type.equals("photo")) {
                    realmSet$type(1);
                    // app_urls of the first work is dereferenced without a check, so it must be
                    // non-null for types 1 to 4.
                    realmSet$originUrl(apiPost.works.get(0).app_urls.source);
                } else if (apiPost.work_type.equals("video")) {
                    realmSet$type(2);
                    realmSet$originUrl(apiPost.works.get(0).app_urls.source);
                    // Only video posts get a preview URL; for other types videoPreviewUrl keeps
                    // its null default.
                    realmSet$videoPreviewUrl(apiPost.works.get(0).app_urls.video_preview);
                } else if (apiPost.work_type.equals("photo2d")) {
                    realmSet$type(3);
                    realmSet$originUrl(apiPost.works.get(0).app_urls.source);
                } else {
                    // Any unrecognised work_type lands here and still keeps the source URL.
                    realmSet$type(4);
                    realmSet$originUrl(apiPost.works.get(0).app_urls.source);
                }
            }

            // resolution is given as "<width>x<height>"
            String resolution = apiPost.works.get(0).resolution;
            if (!TextUtils.isEmpty(resolution)) {
                // Example: "1920x1080" splits into "1920" and "1080", giving width 1920 and height
                // 1080. A string without 'x' yields one element and strs[1] throws
                // ArrayIndexOutOfBoundsException, and non-digit parts throw NumberFormatException;
                // either aborts the whole constructor.
                String[] strs = resolution.split("x");
                realmSet$videoWidth(Integer.parseInt(strs[0]));
                realmSet$videoHeight(Integer.parseInt(strs[1]));
            }
        } else {
            realmSet$type(1);
            realmSet$originUrl(null);
        }
        realmSet$dbComments(new RealmList<DBComment>());
        if (apiPost.comments != null) {
            for (ApiComment apiComment : apiPost.comments) {
                // Comments without an account are dropped, so the size of dbComments is not tied
                // to commentCount, which is copied straight from comment_count.
                if (apiComment.account != null) {
                    realmGet$dbComments().add(new DBComment(apiComment));
                }
            }
        }

        realmSet$shareUrl(apiPost.url);
        realmSet$cover(apiPost.cover);
        realmSet$cover_shape(apiPost.cover_shape);
        realmSet$liking(apiPost.like);
        realmSet$usingDefaultTitle(apiPost.using_default_title);
        // Without thumb, star_image, ball_image and thumb_2d_image all stay null.
        if (apiPost.thumb != null) {
            realmSet$star_image(apiPost.thumb.star_image);
            realmSet$ball_image(apiPost.thumb.ball_image);
            realmSet$thumb_2d_image(apiPost.thumb.thumb2d_image);
        }
        realmSet$share_source(apiPost.share_source);
        realmSet$visit_count(apiPost.visit_count);
        realmSet$location_flag(apiPost.location_flag);
        // The campaign tag becomes its own DBCampaignTag object and stays null when the API gives
        // none.
        if (apiPost.apiCampaignTag != null) {
            realmSet$dbCampaignTag(new DBCampaignTag(apiPost.apiCampaignTag));
        }
        realmSet$shareSourceIcon(apiPost.share_source_icon);

        if (apiPost.cover_data != null) {
            realmSet$hasCoverData(true);
            realmSet$distance(apiPost.cover_data.distance);
            realmSet$yfov(apiPost.cover_data.yfov);
            realmSet$eulerx(apiPost.cover_data.eulerx);
            realmSet$eulery(apiPost.cover_data.eulery);
            realmSet$eulerz(apiPost.cover_data.eulerz);
        } else {
            // The five pose values keep their default 0 here, and only this flag tells them apart
            // from a real zero pose.
            realmSet$hasCoverData(false);
        }

        realmSet$popular_flag(apiPost.popular_flag);
        realmSet$size(apiPost.size);

    }

    /**
     * Every field keeps its Java default, including a null dbComments list, unlike after ApiPost
     * mapping.
     */
    public DBPost() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each realmGet$ and realmSet$ method below reads or writes its backing field directly; the
     * proxy subclass can override them, which is why the constructors go through them rather than
     * the fields.
     */
    @Override
    public String realmGet$ball_image() {
        return ball_image;
    }

    @Override
    public long realmGet$commentCount() {
        return commentCount;
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public String realmGet$cover_shape() {
        return cover_shape;
    }

    @Override
    public long realmGet$creatTime() {
        return creatTime;
    }

    @Override
    public DBCampaignTag realmGet$dbCampaignTag() {
        return dbCampaignTag;
    }

    /**
     * Returns the raw RealmList; after ApiPost mapping its elements are the DBComment objects
     * built from comments that had an account.
     */
    @Override
    public RealmList realmGet$dbComments() {
        return dbComments;
    }

    @Override
    public DBUser realmGet$dbUser() {
        return dbUser;
    }

    @Override
    public double realmGet$distance() {
        return distance;
    }

    @Override
    public boolean realmGet$editors_choice() {
        return editors_choice;
    }

    @Override
    public double realmGet$eulerx() {
        return eulerx;
    }

    @Override
    public double realmGet$eulery() {
        return eulery;
    }

    @Override
    public double realmGet$eulerz() {
        return eulerz;
    }

    @Override
    public boolean realmGet$hasCoverData() {
        return hasCoverData;
    }

    @Override
    public boolean realmGet$isPublic() {
        return isPublic;
    }

    @Override
    public long realmGet$likes() {
        return likes;
    }

    @Override
    public boolean realmGet$liking() {
        return liking;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public String realmGet$locationEn() {
        return locationEn;
    }

    @Override
    public String realmGet$location_flag() {
        return location_flag;
    }

    @Override
    public String realmGet$originUrl() {
        return originUrl;
    }

    @Override
    public boolean realmGet$popular_flag() {
        return popular_flag;
    }

    @Override
    public String realmGet$postId() {
        return postId;
    }

    @Override
    public String realmGet$shareSourceIcon() {
        return shareSourceIcon;
    }

    @Override
    public String realmGet$shareUrl() {
        return shareUrl;
    }

    @Override
    public String realmGet$share_source() {
        return share_source;
    }

    @Override
    public long realmGet$size() {
        return size;
    }

    @Override
    public String realmGet$star_image() {
        return star_image;
    }

    @Override
    public String realmGet$thumb_2d_image() {
        return thumb_2d_image;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$title_en() {
        return title_en;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public boolean realmGet$usingDefaultTitle() {
        return usingDefaultTitle;
    }

    @Override
    public int realmGet$videoHeight() {
        return videoHeight;
    }

    @Override
    public String realmGet$videoPreviewUrl() {
        return videoPreviewUrl;
    }

    @Override
    public int realmGet$videoWidth() {
        return videoWidth;
    }

    @Override
    public long realmGet$visit_count() {
        return visit_count;
    }

    @Override
    public double realmGet$yfov() {
        return yfov;
    }

    @Override
    public void realmSet$ball_image(String ball_image) {
        this.ball_image = ball_image;
    }

    @Override
    public void realmSet$commentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public void realmSet$cover_shape(String cover_shape) {
        this.cover_shape = cover_shape;
    }

    @Override
    public void realmSet$creatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    @Override
    public void realmSet$dbCampaignTag(DBCampaignTag dbCampaignTag) {
        this.dbCampaignTag = dbCampaignTag;
    }

    @Override
    public void realmSet$dbComments(RealmList dbComments) {
        this.dbComments = dbComments;
    }

    @Override
    public void realmSet$dbUser(DBUser dbUser) {
        this.dbUser = dbUser;
    }

    @Override
    public void realmSet$distance(double distance) {
        this.distance = distance;
    }

    @Override
    public void realmSet$editors_choice(boolean editors_choice) {
        this.editors_choice = editors_choice;
    }

    @Override
    public void realmSet$eulerx(double eulerx) {
        this.eulerx = eulerx;
    }

    @Override
    public void realmSet$eulery(double eulery) {
        this.eulery = eulery;
    }

    @Override
    public void realmSet$eulerz(double eulerz) {
        this.eulerz = eulerz;
    }

    @Override
    public void realmSet$hasCoverData(boolean hasCoverData) {
        this.hasCoverData = hasCoverData;
    }

    @Override
    public void realmSet$isPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    @Override
    public void realmSet$likes(long likes) {
        this.likes = likes;
    }

    @Override
    public void realmSet$liking(boolean liking) {
        this.liking = liking;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$locationEn(String locationEn) {
        this.locationEn = locationEn;
    }

    @Override
    public void realmSet$location_flag(String location_flag) {
        this.location_flag = location_flag;
    }

    @Override
    public void realmSet$originUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    @Override
    public void realmSet$popular_flag(boolean popular_flag) {
        this.popular_flag = popular_flag;
    }

    @Override
    public void realmSet$postId(String postId) {
        this.postId = postId;
    }

    @Override
    public void realmSet$shareSourceIcon(String shareSourceIcon) {
        this.shareSourceIcon = shareSourceIcon;
    }

    @Override
    public void realmSet$shareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public void realmSet$share_source(String share_source) {
        this.share_source = share_source;
    }

    @Override
    public void realmSet$size(long size) {
        this.size = size;
    }

    @Override
    public void realmSet$star_image(String star_image) {
        this.star_image = star_image;
    }

    @Override
    public void realmSet$thumb_2d_image(String thumb_2d_image) {
        this.thumb_2d_image = thumb_2d_image;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$title_en(String title_en) {
        this.title_en = title_en;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$usingDefaultTitle(boolean usingDefaultTitle) {
        this.usingDefaultTitle = usingDefaultTitle;
    }

    @Override
    public void realmSet$videoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    @Override
    public void realmSet$videoPreviewUrl(String videoPreviewUrl) {
        this.videoPreviewUrl = videoPreviewUrl;
    }

    @Override
    public void realmSet$videoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    @Override
    public void realmSet$visit_count(long visit_count) {
        this.visit_count = visit_count;
    }

    @Override
    public void realmSet$yfov(double yfov) {
        this.yfov = yfov;
    }
}
