/*
 * Holds a row's banner carousel widget, looked up once by id so binding code can fill it without
 * searching the layout again.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.melsatra.insta360air.R;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    public BGABanner mBgaBanner;

    public BannerViewHolder(View itemView) {
        super(itemView);
        mBgaBanner = itemView.findViewById(R.id.community_banner);
    }
}
