package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

/**
 * Holds the tag header row of a tag page: the campaign cover, its description, and the initiator's
 * avatar and name. The initiator label is set in code.
 */
public class TagInfoViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvTagCover;
    public TextView mTvDescription;
    public RelativeLayout mRlInitiator;
    public ImageView mIvAvatar;
    public TextView mTvNickName;

    public TagInfoViewHolder(View itemView) {
        super(itemView);
        mIvTagCover = itemView.findViewById(R.id.community_tag_info_cover);
        mTvDescription = itemView.findViewById(R.id.community_tag_info_description);
        mRlInitiator = itemView.findViewById(R.id.community_tag_info_initiator);
        mIvAvatar = itemView.findViewById(R.id.community_tag_info_avatar);
        mTvNickName = itemView.findViewById(R.id.community_tag_info_nickname);
        ((TextView) itemView.findViewById(R.id.recyclerview_item_tag_info_tv1)).setText(AirApplication.getInstance().getString(R.string.community_tag_initiator));
    }

    /**
     * An empty description hides its text view, so it takes no space under the cover.
     */
    public void setDescription(String description) {
        mTvDescription.setText(description);
        mTvDescription.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }
}
