/*
 * Wraps a NotificationView as a list row and keeps a typed reference so the adapter can bind it
 * without casting.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360air.community.ui.community.view.NotificationView;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public NotificationView mNotificationView;

    public NotificationViewHolder(NotificationView itemView) {
        super(itemView);
        mNotificationView = itemView;
    }

}
