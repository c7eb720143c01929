/*
 * Wraps a ContentPublishedView as a RecyclerView row. The view is itself the item view, and the
 * typed field spares binding code a cast.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360air.community.ui.community.view.ContentPublishedView;

public class ContentPublishedViewHolder extends RecyclerView.ViewHolder {

    public ContentPublishedView mContentPublishedView;

    public ContentPublishedViewHolder(ContentPublishedView contentPublishedView) {
        super(contentPublishedView);
        mContentPublishedView = contentPublishedView;
    }
}
