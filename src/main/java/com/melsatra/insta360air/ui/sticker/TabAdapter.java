/*
 * Shows a row of tab icons from resource ids and tracks one current tab. The current icon gets a
 * transparent background and the others a translucent dark one. A click on another tab first moves
 * the highlight with setPosition and then reports the new position to the listener. Clicking the
 * current tab does nothing.
 */
package com.melsatra.insta360air.ui.sticker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    public class TabViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;

        public TabViewHolder(View view) {
            super(view);
            mImage = (ImageView) view.findViewById(R.id.recyclerview_sticker_tab_image);
        }
    }

    public interface IOnItemClickListener {
        void onItemClick(int position);
    }

    private List<Integer> mTabList;
    private IOnItemClickListener mOnItemClickListener;
    private int mCurrentPosition;

    public TabAdapter(List<Integer> tabList) {
        mTabList = tabList;
        // A value of -1 means no tab is current, so every icon starts dimmed.
        mCurrentPosition = -1;
    }

    public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Rebinds all icons and calls no listener, so callers can move the highlight without a click
     * callback.
     */
    public void setPosition(int position) {
        mCurrentPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_sticker_tab_item, parent, false);
        return new TabViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, int position) {
        // 图片显示
        holder.mImage.setImageResource(mTabList.get(position));
        // 背景显示
        if (position == mCurrentPosition) {
            // Colors use #AARRGGBB. Alpha 00 is fully transparent, and 99 gives a partly
            // see-through black.
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#00000000")));
        } else {
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#99000000")));
        }
        // 设置点击监听
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, because the holder may have been rebound to another position
                // since onBindViewHolder.
                int pos = holder.getAdapterPosition();
                if (pos != mCurrentPosition) {
                    setPosition(pos);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(pos);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTabList.size();
    }
}
