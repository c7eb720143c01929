/*
 * Wraps a PostView as a list row and keeps a typed reference for the adapter's binding code.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360air.community.ui.community.view.PostView;

public class PostViewHolder extends RecyclerView.ViewHolder {

    public PostView mPostView;

    public PostViewHolder(PostView postView) {
        super(postView);
        mPostView = postView;
    }
}
