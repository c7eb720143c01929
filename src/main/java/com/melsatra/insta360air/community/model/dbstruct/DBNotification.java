/*
 * Realm record for one notification built from an ApiAction: the constructor copies id, action,
 * target and creation time, then casts the action's data to the class that action implies and
 * pulls out the sending user, the related post id and cover, and for comments the comment id and
 * text. The realmGet$ and realmSet$ pairs implement the proxy interface over the public fields.
 */
package com.melsatra.insta360air.community.model.dbstruct;

import com.melsatra.insta360air.api.airresult.struct.ApiAction;
import com.melsatra.insta360air.api.airresult.struct.ApiDataCommentPost;
import com.melsatra.insta360air.api.airresult.struct.ApiDataFollowUser;
import com.melsatra.insta360air.api.airresult.struct.ApiDataLikePost;

import io.realm.DBNotificationRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Notification information.
 */

public class DBNotification extends RealmObject implements DBNotificationRealmProxyInterface {

    /**
     * Primary key copied from ApiAction.id.
     */
    @PrimaryKey
    public int id;

    /**
     * Decides which of the data fields the constructor fills.
     */
    public String action;

    /** User who produced the message */
    public DBUser dbUser;

    /** Message related post id */
    public String postId;

    /** Cover of the related post */
    public String cover;

    public String target;

    /** Comment content (comment messages only) */
    public String commentContent;

    /** Comment id (comment messages only) */
    public int commentId;

    /**
     * Copied from ApiAction.create_time.
     */
    public long createTime;

    /**
     * Realm needs this no-arg constructor; all fields keep their defaults.
     */
    public DBNotification() {

    }

    public DBNotification(ApiAction apiAction) {
        this.id = apiAction.id;
        this.action = apiAction.action;

        this.target = apiAction.target;
        this.createTime = apiAction.create_time;

        ApiDataLikePost apiDataLikePost;
        ApiDataFollowUser apiDataFollowUser;
        ApiDataCommentPost apiDataCommentPost;
        // action must not be null, as switching on a null String throws NullPointerException, and
        // data must be the class the matching case casts to. An action matching no case leaves
        // dbUser, postId, cover and commentContent null and commentId 0.
        switch (this.action) {
            // A like sets the user, post id and cover but no comment fields, so commentId stays 0
            // and commentContent null.
            case "like_post":
                apiDataLikePost = (ApiDataLikePost) apiAction.data;
                this.dbUser = new DBUser(apiDataLikePost.account);
                this.postId = apiDataLikePost.share.id;
                this.cover = apiDataLikePost.share.cover;
                break;
            // A follow has no post, so postId and cover stay null.
            case "follow_user":
                apiDataFollowUser = (ApiDataFollowUser) apiAction.data;
                this.dbUser = new DBUser(apiDataFollowUser.account);
                break;
            // Both comment kinds share ApiDataCommentPost and fill all five data fields; e.g. a
            // comment_response sets commentId and commentContent from its comment exactly as
            // comment_post does.
            case "comment_post":
            case "comment_response":
                apiDataCommentPost = (ApiDataCommentPost) apiAction.data;
                this.dbUser = new DBUser(apiDataCommentPost.account);
                this.postId = apiDataCommentPost.share.id;
                this.cover = apiDataCommentPost.share.cover;
                this.commentId = apiDataCommentPost.comment.id;
                this.commentContent = apiDataCommentPost.comment.content;
                break;
        }
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public String realmGet$postId() {
        return postId;
    }

    @Override
    public void realmSet$postId(String postId) {
        this.postId = postId;
    }

    @Override
    public DBUser realmGet$dbUser() {
        return dbUser;
    }

    @Override
    public void realmSet$dbUser(DBUser dbUser) {
        this.dbUser = dbUser;
    }

    @Override
    public long realmGet$createTime() {
        return createTime;
    }

    @Override
    public void realmSet$createTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String realmGet$target() {
        return target;
    }

    @Override
    public void realmSet$target(String target) {
        this.target = target;
    }

    @Override
    public String realmGet$action() {
        return action;
    }

    @Override
    public void realmSet$action(String action) {
        this.action = action;
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public String realmGet$commentContent() {
        return commentContent;
    }

    @Override
    public void realmSet$commentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    @Override
    public int realmGet$commentId() {
        return commentId;
    }

    @Override
    public void realmSet$commentId(int commentId) {
        this.commentId = commentId;
    }
}
