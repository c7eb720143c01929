package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;

/**
 * Holds a tip row: the tip text and a close button.
 */
public class TipViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTip;
    public ImageView mTipClose;

    public TipViewHolder(View itemView) {
        super(itemView);
        mTvTip = itemView.findViewById(R.id.community_tip_text);
        mTipClose = itemView.findViewById(R.id.community_tip_close);
    }
}
