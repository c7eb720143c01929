/*
 * Realm record for one comment on a post, built from an ApiComment: the constructor maps the
 * comment id, post id, author, optional reply target, text and creation time onto local fields.
 * The author and reply target become nested DBUser records. The realmGet$ and realmSet$ pairs
 * implement the proxy interface over the public fields.
 */
package com.melsatra.insta360air.community.model.dbstruct;

import com.melsatra.insta360air.api.airresult.struct.ApiComment;

import io.realm.DBCommentRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A comment at a post.
 */
public class DBComment extends RealmObject implements DBCommentRealmProxyInterface {

    @PrimaryKey
    public int commentId;

    @Required
    public String postId;

    public DBUser user;

    /**
     * User the comment is addressed to; null when the comment has no reply target.
     */
    public DBUser toUser;

    @Required
    public String detail;

    /**
     * Holds the comment's creation time, not a later edit time.
     */
    public long updateTime;

    public DBComment() {
    }

    public DBComment(ApiComment apiComment) {
        this.commentId = apiComment.id;
        this.postId = apiComment.post_id;
        this.user = new DBUser(apiComment.account);
        // to_account may be null; then toUser stays null instead of being a DBUser built from
        // null.
        if (apiComment.to_account != null) {
            this.toUser = new DBUser(apiComment.to_account);
        }
        this.detail = apiComment.content;
        this.updateTime = apiComment.create_time;
    }

    @Override
    public int realmGet$commentId() {
        return commentId;
    }

    @Override
    public void realmSet$commentId(int commentId) {
        this.commentId = commentId;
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
    public String realmGet$detail() {
        return detail;
    }

    @Override
    public void realmSet$detail(String detail) {
        this.detail = detail;
    }

    @Override
    public long realmGet$updateTime() {
        return updateTime;
    }

    @Override
    public void realmSet$updateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public DBUser realmGet$user() {
        return user;
    }

    @Override
    public void realmSet$user(DBUser user) {
        this.user = user;
    }

    @Override
    public DBUser realmGet$toUser() {
        return toUser;
    }

    @Override
    public void realmSet$toUser(DBUser toUser) {
        this.toUser = toUser;
    }
}
