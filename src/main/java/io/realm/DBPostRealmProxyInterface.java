/*
 * Declares the realmGet$/realmSet$ accessor pairs through which Realm reads and writes every
 * persisted field of a post, the widest record in this model. Most fields are plain Strings,
 * numbers and booleans; dbComments is a to-many list, and dbUser and dbCampaignTag are single
 * links to other objects. Names mix snake_case and camelCase, and each accessor carries its
 * field's name unchanged, spelling included.
 */
package io.realm;

import com.melsatra.insta360air.community.model.dbstruct.DBCampaignTag;
import com.melsatra.insta360air.community.model.dbstruct.DBComment;
import com.melsatra.insta360air.community.model.dbstruct.DBUser;

public interface DBPostRealmProxyInterface {
    /**
     * postId is a String, unlike the int ids of the banner, comment and notification records.
     */
    public String realmGet$postId();
    public void realmSet$postId(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$title_en();
    public void realmSet$title_en(String value);
    public String realmGet$cover();
    public void realmSet$cover(String value);
    public String realmGet$star_image();
    public void realmSet$star_image(String value);
    public String realmGet$thumb_2d_image();
    public void realmSet$thumb_2d_image(String value);
    public String realmGet$ball_image();
    public void realmSet$ball_image(String value);
    /**
     * eulerx, eulery, eulerz and yfov are four independent doubles; nothing here fixes their unit
     * or range.
     */
    public double realmGet$eulerx();
    public void realmSet$eulerx(double value);
    public double realmGet$eulery();
    public void realmSet$eulery(double value);
    public double realmGet$eulerz();
    public void realmSet$eulerz(double value);
    public double realmGet$yfov();
    public void realmSet$yfov(double value);
    /**
     * liking is stored on its own beside the likes counter, and each is set separately, so nothing
     * here keeps the two in step.
     */
    public boolean realmGet$liking();
    public void realmSet$liking(boolean value);
    /**
     * commentCount, likes and visit_count are longs, and commentCount is not derived from the size
     * of dbComments.
     */
    public long realmGet$commentCount();
    public void realmSet$commentCount(long value);
    public long realmGet$likes();
    public void realmSet$likes(long value);
    public long realmGet$visit_count();
    public void realmSet$visit_count(long value);
    public String realmGet$share_source();
    public void realmSet$share_source(String value);
    public String realmGet$shareUrl();
    public void realmSet$shareUrl(String value);
    public String realmGet$originUrl();
    public void realmSet$originUrl(String value);
    public long realmGet$creatTime();
    public void realmSet$creatTime(long value);
    /**
     * type is an int here, whereas the banner and feed records keep their type fields as Strings.
     */
    public int realmGet$type();
    public void realmSet$type(int value);
    public long realmGet$size();
    public void realmSet$size(long value);
    /**
     * dbComments holds DBComment objects, each of which also stores its own postId String.
     */
    public RealmList<DBComment> realmGet$dbComments();
    public void realmSet$dbComments(RealmList<DBComment> value);
    public boolean realmGet$editors_choice();
    public void realmSet$editors_choice(boolean value);
    public boolean realmGet$popular_flag();
    public void realmSet$popular_flag(boolean value);
    /**
     * dbUser is a single link and can be null when no user is attached.
     */
    public DBUser realmGet$dbUser();
    public void realmSet$dbUser(DBUser value);
    public boolean realmGet$isPublic();
    public void realmSet$isPublic(boolean value);
    public String realmGet$location_flag();
    public void realmSet$location_flag(String value);
    public String realmGet$location();
    public void realmSet$location(String value);
    public String realmGet$locationEn();
    public void realmSet$locationEn(String value);
    public boolean realmGet$hasCoverData();
    public void realmSet$hasCoverData(boolean value);
    public String realmGet$shareSourceIcon();
    public void realmSet$shareSourceIcon(String value);
    public String realmGet$cover_shape();
    public void realmSet$cover_shape(String value);
    public double realmGet$distance();
    public void realmSet$distance(double value);
    /**
     * dbCampaignTag is a single link to a DBCampaignTag object and can be null.
     */
    public DBCampaignTag realmGet$dbCampaignTag();
    public void realmSet$dbCampaignTag(DBCampaignTag value);
    public boolean realmGet$usingDefaultTitle();
    public void realmSet$usingDefaultTitle(boolean value);
    public String realmGet$videoPreviewUrl();
    public void realmSet$videoPreviewUrl(String value);
    /**
     * videoHeight and videoWidth are stored as separate ints next to videoPreviewUrl.
     */
    public int realmGet$videoHeight();
    public void realmSet$videoHeight(int value);
    public int realmGet$videoWidth();
    public void realmSet$videoWidth(int value);
}
