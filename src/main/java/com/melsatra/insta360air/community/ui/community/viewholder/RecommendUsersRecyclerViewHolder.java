/*
 * Holds a row containing a nested horizontal list of recommended users. The row's heading is set
 * once from string resources.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.ui.community.adapter.RecommendUserAdapter;

public class RecommendUsersRecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView mRecyclerView;
    /**
     * This holder never assigns the adapter, so it stays null until the binding code sets it.
     */
    public RecommendUserAdapter mAdapter;

    public RecommendUsersRecyclerViewHolder(View itemView) {
        super(itemView);
        mRecyclerView = itemView.findViewById(R.id.community_recommend_users_recycler_view);
        ((TextView) itemView.findViewById(R.id.recyclerview_item_community_recommend_recycler_users_tv1)).setText(AirApplication.getInstance().getString(R.string.you_might_like));
    }
}
