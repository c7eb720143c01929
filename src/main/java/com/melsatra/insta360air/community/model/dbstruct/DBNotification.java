package com.melsatra.insta360air.community.model.dbstruct;

import com.melsatra.insta360air.api.airresult.struct.ApiAction;
import com.melsatra.insta360air.api.airresult.struct.ApiDataCommentPost;
import com.melsatra.insta360air.api.airresult.struct.ApiDataFollowUser;
import com.melsatra.insta360air.api.airresult.struct.ApiDataLikePost;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Notification information.
 */

public class DBNotification extends RealmObject {

    @PrimaryKey
    public int id;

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

    public long createTime;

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
        // A null action throws NullPointerException; unknown actions leave the user, post and
        // comment fields unset.
        switch (this.action) {
            case "like_post":
                apiDataLikePost = (ApiDataLikePost) apiAction.data;
                this.dbUser = new DBUser(apiDataLikePost.account);
                this.postId = apiDataLikePost.share.id;
                this.cover = apiDataLikePost.share.cover;
                break;
            // Follow notifications have no post, so postId and cover stay null.
            case "follow_user":
                apiDataFollowUser = (ApiDataFollowUser) apiAction.data;
                this.dbUser = new DBUser(apiDataFollowUser.account);
                break;
            // Both comment actions share one payload type, so they fill the same fields.
            case "comment_post":
            case "comment_response":
                apiDataCommentPost = (ApiDataCommentPost) apiAction.data;
                this.dbUser = new DBUser(apiDataCommentPost.account);
                this.postId = apiDataCommentPost.share.id;
                this.cover = apiDataCommentPost.share.cover;
                // commentId stays 0 for notifications that are not about comments.
                this.commentId = apiDataCommentPost.comment.id;
                this.commentContent = apiDataCommentPost.comment.content;
                break;
        }
    }
}
