package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.community.ui.community.view.FollowView;

/**
 * Holds one user search result: avatar, name, a line of counts and a follow button.
 */
public class SearchUserViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvAvatar;
    public TextView mTvName;
    public TextView mTvExtra;
    public FollowView mFollowView;

    public SearchUserViewHolder(View itemView) {
        super(itemView);
        mIvAvatar = itemView.findViewById(R.id.community_search_user_item_avatar);
        mTvName = itemView.findViewById(R.id.community_search_user_item_name);
        mTvExtra = itemView.findViewById(R.id.community_search_user_item_extra);
        mFollowView = itemView.findViewById(R.id.community_search_user_item_follow);
    }
}
