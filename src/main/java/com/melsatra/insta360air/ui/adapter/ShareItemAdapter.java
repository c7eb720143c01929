/*
 * Binds each share target to a row of view_share_item, showing its name as text and loading its
 * icon resource into the image view through Glide.
 */
package com.melsatra.insta360air.ui.adapter;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.bumptech.glide.Glide;

public class ShareItemAdapter extends BGARecyclerViewAdapter<ShareTarget> {


    public ShareItemAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_share_item);
    }


    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, ShareTarget shareTarget) {
        helper.getTextView(R.id.nameTextView).setText(shareTarget.getName());
        // Glide loads the resource id into the recycled image view, so a rebound row gets the new
        // target's icon.
        Glide.with(mContext).load(shareTarget.getIconRes()).into(helper.getImageView(R.id.iconImageView));
    }
}
