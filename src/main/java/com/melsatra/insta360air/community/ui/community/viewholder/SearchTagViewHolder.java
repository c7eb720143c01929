package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360air.R;

/**
 * Holds one tag search result: the tag name and its post count.
 */
public class SearchTagViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTagName;
    public TextView mTvTagCount;

    public SearchTagViewHolder(View itemView) {
        super(itemView);
        mTvTagName = itemView.findViewById(R.id.community_search_tag_item_name);
        mTvTagCount = itemView.findViewById(R.id.community_search_tag_item_count);
    }
}
