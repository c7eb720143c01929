/*
 * Wraps an EmptyView as a list row and keeps it in a typed field, so binding code can call it
 * without casting.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360air.community.ui.community.view.EmptyView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyView mEmptyView;

    public EmptyViewHolder(EmptyView emptyView) {
        super(emptyView);
        mEmptyView = emptyView;
    }
}
