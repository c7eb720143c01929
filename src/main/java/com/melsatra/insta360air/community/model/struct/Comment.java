/*
 * View model of a post comment, built from a stored DBComment or an ApiComment, with the author
 * and the optional reply target wrapped as User objects.
 */
package com.melsatra.insta360air.community.model.struct;

import com.melsatra.insta360air.api.airresult.struct.ApiComment;
import com.melsatra.insta360air.community.model.dbstruct.DBComment;

import lombok.Data;

@Data
public class Comment {

    private int id;
    private String postId;
    private long createTime;
    private String content;
    private User user;
    private User toUser;

    public Comment(DBComment dbComment) {
        this.id = dbComment.realmGet$commentId();
        // The stored updateTime fills createTime. postId is not read from the row, so it stays
        // null for comments built this way.
        this.createTime = dbComment.realmGet$updateTime();
        this.content = dbComment.realmGet$detail();
        this.user = new User(dbComment.realmGet$user());
        // toUser stays null when the comment replies to no one.
        if (dbComment.realmGet$toUser() != null) {
            this.toUser = new User(dbComment.realmGet$toUser());
        }
    }

    public Comment(ApiComment apiComment) {
        this.id = apiComment.id;
        this.postId = apiComment.post_id;
        this.createTime = apiComment.create_time;
        this.content = apiComment.content;
        this.user = new User(apiComment.account);
        if (apiComment.to_account != null) {
            this.toUser = new User(apiComment.to_account);
        }
    }

    /**
     * The no-argument constructor leaves every field at its default: zero id and time, and null
     * strings and users.
     */
    public Comment() {}
}
