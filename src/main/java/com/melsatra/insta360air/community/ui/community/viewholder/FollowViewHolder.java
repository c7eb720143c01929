/*
 * Caches the name label and avatar of one follow-list row. mView refers to the whole row, the same
 * object as itemView, so a handler can be attached to the entire row.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;

public class FollowViewHolder extends RecyclerView.ViewHolder {
    public TextView tvUserName;
    public ImageView ivAvatar;
    public View mView;

    public FollowViewHolder(View itemView) {
        super(itemView);
        tvUserName = (TextView) itemView.findViewById(R.id.tv_follow_name);
        ivAvatar = (ImageView) itemView.findViewById(R.id.iv_follow_avatar);
        mView = itemView;
    }
}
