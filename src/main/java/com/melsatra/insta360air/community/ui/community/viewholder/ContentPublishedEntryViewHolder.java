/*
 * Holds an entry row that has no per-item fields to bind. The constructor only sets its label once
 * from the app's string resources.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

public class ContentPublishedEntryViewHolder extends RecyclerView.ViewHolder {

    public ContentPublishedEntryViewHolder(View itemView) {
        super(itemView);
        ((TextView) itemView.findViewById(R.id.recyclerview_item_community_content_published_entry_tv1)).setText(AirApplication.getInstance().getString(R.string.community_content_published));
    }
}
