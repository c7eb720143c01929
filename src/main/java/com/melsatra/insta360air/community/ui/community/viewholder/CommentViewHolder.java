/*
 * Caches the views of one comment row (avatar, timestamp, title, content, a more button and a
 * reply label) so an adapter can bind each comment without repeated lookups.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    public ImageView mIvAvatar;
    public TextView mTvTimeStamp;
    public TextView mTvContent;
    public TextView mTvTitle;
    public ImageView mIvMore;
    public TextView mTvReply;

    public CommentViewHolder(View itemView) {
        super(itemView);
        mIvAvatar = itemView.findViewById(R.id.community_comment_view_avatar);
        mTvTimeStamp = itemView.findViewById(R.id.community_comment_view_timestamp);
        mTvContent = itemView.findViewById(R.id.community_comment_view_content);
        mTvTitle = itemView.findViewById(R.id.community_comment_view_title);
        mIvMore = itemView.findViewById(R.id.community_comment_view_more);
        mTvReply = itemView.findViewById(R.id.community_comment_view_reply);

        // The reply label never changes from item to item, so it is set once here from the
        // application's string resources rather than on every bind.
        mTvReply.setText(AirApplication.getInstance().getString(R.string.reply));
    }

}
