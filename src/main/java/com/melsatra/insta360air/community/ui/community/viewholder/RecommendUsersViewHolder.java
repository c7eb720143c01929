/*
 * Caches the avatar, nickname and FollowView of one recommended-user cell so that an adapter can
 * bind the user and the follow state without repeated lookups.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.community.ui.community.view.FollowView;

public class RecommendUsersViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvUserAvatar;
    public TextView mTvNickName;
    public FollowView mFollowView;

    public RecommendUsersViewHolder(View itemView) {
        super(itemView);
        mIvUserAvatar = itemView.findViewById(R.id.community_recommend_user_avatar);
        mTvNickName = itemView.findViewById(R.id.community_recommend_user_nickname);
        mFollowView = itemView.findViewById(R.id.community_recommend_user_follow_view);
    }
}
