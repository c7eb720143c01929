/*
 * Holds the title and an extra image button of a group header row. Both are looked up once by id
 * so that binding can set the text and the click handling for each group.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;

public class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
    public ImageView mIvExtraBtn;
    public TextView mTvTitle;

    public GroupHeaderViewHolder(View itemView) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.community_sticky_header_title);
        mIvExtraBtn = itemView.findViewById(R.id.community_sticky_header_iv);
    }
}
