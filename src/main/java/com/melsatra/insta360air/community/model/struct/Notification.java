/*
 * Turns a notification event from the network or from Realm storage into one flat model. The
 * action string picks which optional fields get filled. Both constructors share the same
 * per-action layout. Likes carry a user and post. Comments and comment replies add the comment id
 * and text. Follows carry only the user. Published-post events carry none of these.
 */
package com.melsatra.insta360air.community.model.struct;

import com.melsatra.insta360air.api.airresult.struct.ApiAction;
import com.melsatra.insta360air.api.airresult.struct.ApiDataCommentPost;
import com.melsatra.insta360air.api.airresult.struct.ApiDataFollowUser;
import com.melsatra.insta360air.api.airresult.struct.ApiDataLikePost;
import com.melsatra.insta360air.community.model.dbstruct.DBNotification;

import lombok.Data;

@Data
public class Notification {

    public static final String COMMENT_POST = "comment_post";
    public static final String COMMENT_RESPONSE = "comment_response";
    public static final String LIKE_POST = "like_post";
    public static final String FOLLOW_USER = "follow_user";
    public static final String PUBLISH_POST = "publish_post";

    private User user;
    private String postId;
    private String postCover;
    private int commentId;
    private String commentContent;
    private long createTime;
    private String action;
    private int id;
    private String target;

    /**
     * Reads action before the switch. A null action makes the switch throw NullPointerException.
     */
    public Notification(ApiAction apiAction) {
        id = apiAction.id;
        target = apiAction.target;
        action = apiAction.action;
        createTime = apiAction.create_time;
        // An action string matching no case leaves user, post and comment fields at their
        // defaults.
        switch (action) {
            case LIKE_POST: {
                // apiAction.data must match the action's payload class, or this cast throws
                // ClassCastException. The same holds for the casts below.
                ApiDataLikePost apiDataLikePost = (ApiDataLikePost) apiAction.data;
                user = new User(apiDataLikePost.account);
                postId = apiDataLikePost.share.id;
                postCover = apiDataLikePost.share.cover;
                break;
            }
            case COMMENT_POST:
            // Both comment actions share one payload type and fill the same five fields.
            case COMMENT_RESPONSE: {
                ApiDataCommentPost apiDataCommentPost = (ApiDataCommentPost) apiAction.data;
                user = new User(apiDataCommentPost.account);
                postId = apiDataCommentPost.share.id;
                postCover = apiDataCommentPost.share.cover;
                commentId = apiDataCommentPost.comment.id;
                commentContent = apiDataCommentPost.comment.content;
                break;
            }
            case FOLLOW_USER: {
                ApiDataFollowUser apiDataFollowUser = (ApiDataFollowUser) apiAction.data;
                user = new User(apiDataFollowUser.account);
                break;
            }
            // Sets only id, target, action and createTime; user remains null.
            case PUBLISH_POST:
                break;
        }
    }

    /**
     * Stored notifications keep the post, cover and comment fields flat, so no payload cast is
     * needed here.
     */
    public Notification(DBNotification dbNotification) {
        id = dbNotification.realmGet$id();
        action = dbNotification.realmGet$action();
        target = dbNotification.realmGet$target();
        createTime = dbNotification.realmGet$createTime();
        // Same case layout as the network constructor. The stored fields match those the network
        // version extracts for each action.
        switch (action) {
            case LIKE_POST: {
                user = new User(dbNotification.realmGet$dbUser());
                postId = dbNotification.realmGet$postId();
                postCover = dbNotification.realmGet$cover();
                break;
            }
            case COMMENT_POST:
            case COMMENT_RESPONSE: {
                user = new User(dbNotification.realmGet$dbUser());
                postId = dbNotification.realmGet$postId();
                postCover = dbNotification.realmGet$cover();
                commentId = dbNotification.realmGet$commentId();
                commentContent = dbNotification.realmGet$commentContent();
                break;
            }
            case FOLLOW_USER: {
                user = new User(dbNotification.realmGet$dbUser());
                break;
            }
            case PUBLISH_POST:
                break;
        }
    }
}
