/*
 * Wraps the single comment returned when a comment is created, converted into a Comment model; the
 * setter lets callers replace it with another Comment after construction.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.CreateCommentResultData;
import com.melsatra.insta360air.community.model.struct.Comment;

public class CommentBean {

    private Comment mComment;

    public CommentBean(CreateCommentResultData createCommentResultData) {
        mComment = new Comment(createCommentResultData.comment);
    }

    public Comment getComment() {
        return mComment;
    }

    public void setComment(Comment comment) {
        mComment = comment;
    }

}
