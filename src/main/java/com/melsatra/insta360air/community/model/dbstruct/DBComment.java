package com.melsatra.insta360air.community.model.dbstruct;

import com.melsatra.insta360air.api.airresult.struct.ApiComment;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A comment at a post.
 */
public class DBComment extends RealmObject {

    @PrimaryKey
    public int commentId;

    @Required
    public String postId;

    public DBUser user;

    public DBUser toUser;

    @Required
    public String detail;

    public long updateTime;

    public DBComment() {
    }

    public DBComment(ApiComment apiComment) {
        this.commentId = apiComment.id;
        this.postId = apiComment.post_id;
        // account must not be null here, unlike to_account.
        this.user = new DBUser(apiComment.account);
        // toUser is optional and stays null when the comment replies to no one.
        if (apiComment.to_account != null) {
            this.toUser = new DBUser(apiComment.to_account);
        }
        this.detail = apiComment.content;
        // updateTime holds the creation time, not a later edit time.
        this.updateTime = apiComment.create_time;
    }


}
