package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

/**
 * Search entry row of the community list; the whole row opens the search screen. Its hint text is
 * set in code.
 */
public class SearchViewHolder extends RecyclerView.ViewHolder {

    public View mView;

    public SearchViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
        ((TextView) itemView.findViewById(R.id.recyclerview_item_community_search_tv1)).setText(AirApplication.getInstance().getString(R.string.community_search_hint));
    }
}
