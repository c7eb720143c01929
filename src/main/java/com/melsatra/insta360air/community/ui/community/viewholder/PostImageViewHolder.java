/*
 * Wraps a PostImageView as a list row and exposes it through a typed field for binding.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360air.community.ui.community.view.PostImageView;

public class PostImageViewHolder extends RecyclerView.ViewHolder {

    public PostImageView mPostImageView;

    public PostImageViewHolder(PostImageView view) {
        super(view);
        mPostImageView = view;
    }
}
