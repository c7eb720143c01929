/*
 * Caches the arrow icon and the tag name of one recommended-tag search row, looked up once by id
 * so that each bind only sets text and handlers.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;

public class SearchRecommendTagViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvArrow;
    public TextView mTvTag;

    public SearchRecommendTagViewHolder(View view) {
        super(view);
        mIvArrow = view.findViewById(R.id.community_search_recommend_tags_item_arrow);
        mTvTag = view.findViewById(R.id.community_search_recommend_tags_item_name);
    }
}
