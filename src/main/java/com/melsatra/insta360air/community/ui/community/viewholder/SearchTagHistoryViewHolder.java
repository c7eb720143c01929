package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;

/**
 * Holds one search history row: the searched tag and a button that deletes it from the history.
 */
public class SearchTagHistoryViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvHistoryName;
    public ImageView mBtnDelete;

    public SearchTagHistoryViewHolder(View itemView) {
        super(itemView);
        mTvHistoryName = itemView.findViewById(R.id.community_search_history_item_name);
        mBtnDelete = itemView.findViewById(R.id.community_search_history_item_delete);
    }
}
