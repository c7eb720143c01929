/*
 * Holds the title text view of a tag header row, found once by id when the holder is created.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360air.R;

public class CommunityHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView mTvTagHeader;

    public CommunityHeaderViewHolder(View itemView) {
        super(itemView);
        mTvTagHeader = itemView.findViewById(R.id.tag_header_title);
    }
}
