/*
 * Wraps a single Post model passed in by the caller and exposes it through getPost.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.community.model.struct.Post;

public class PostBean {

    private Post mPost;

    public PostBean(Post post) {
        mPost = post;
    }

    public Post getPost() {
        return mPost;
    }

}
