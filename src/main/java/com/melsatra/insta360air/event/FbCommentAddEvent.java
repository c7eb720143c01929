package com.melsatra.insta360air.event;

import com.melsatra.insta360air.model.fb.Comment;

import java.util.List;

/**
 * New comments on the running Facebook live video, to be appended to the comment list.
 */
public class FbCommentAddEvent {

    private List<Comment> comments;

    public FbCommentAddEvent(List<Comment> comments) {
        // The list is kept as given, not copied.
        this.comments = comments;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
