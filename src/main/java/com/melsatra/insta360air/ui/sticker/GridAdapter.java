/*
 * Fills one sticker page of eight cells. The StickerPageBean passed in supplies the tab index, the
 * page number and that tab's whole padded sticker list, and each cell maps to list index page * 8
 * + position. Cells show a resource bitmap, clear padding entries of -1, and highlight the one
 * cell that StickerAdapter reports as selected. A click passes the tab-wide index to the listener,
 * which StickerAdapter uses to record the selection, and then rebinds this page.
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
import com.melsatra.insta360air.util.SystemUtils;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {

    public class GridViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;

        public GridViewHolder(View view) {
            super(view);
            mImage = (ImageView) view.findViewById(R.id.recyclerview_sticker_sticker_image);
        }
    }

    /**
     * Receives the tab index, the index within the tab's whole list rather than the cell position
     * on the page, and the tab's padded list, which may contain -1 entries.
     */
    public interface IOnItemClickListener {
        void onItemClick(int tabIndex, int positionInTab, List<Integer> stickerList);
    }


    // 表示某一个tab中所有页的数据
    private List<Integer> mStickerListByTab;
    private StickerAdapter mStickerAdapter;
    private IOnItemClickListener mOnItemClickListener;
    private int mTabIndex;
    private int mPageIndexInTab;

    public GridAdapter(StickerAdapter adapter, StickerAdapter.StickerPageBean stickerPageBean) {
        mStickerAdapter = adapter;
        mStickerListByTab = stickerPageBean.mStickerListByTab;
        mTabIndex = stickerPageBean.mTabIndex;
        mPageIndexInTab = stickerPageBean.mPageIndexInTab;
    }

    public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_sticker_sticker_item, parent, false);
        // Each cell is a quarter of the screen width, matching the four grid columns, and 64 dp
        // tall.
        contentView.setLayoutParams(new RecyclerView.LayoutParams(SystemUtils.getScreenSize()[0] / 4, SystemUtils.dp2px(64)));
        return new GridViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, int position) {
        // 图片显示
        // 填充位（-1）不显示图标
        if (mStickerListByTab.get(mPageIndexInTab * 8 + position).equals(-1)) {
            holder.mImage.setImageBitmap(null);
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#00000000")));
        } else {
            holder.mImage.setImageBitmap(SystemUtils.getBitmapFromResId(mStickerListByTab.get(mPageIndexInTab * 8 + position)));
            // 处理背景显示选中图标的需求
            if (mStickerAdapter.isSelected(mTabIndex, mPageIndexInTab * 8 + position)) {
                holder.mImage.setBackgroundResource(R.drawable.recyclerview_sticker_sticker_item_background);
            } else {
                holder.mImage.setBackground(null);
            }
        }

        // 设置点击响应
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, because the holder may have been rebound
                    // since onBindViewHolder. Padding cells also reach the listener, with an index
                    // whose list value is -1.
                    int pos = holder.getAdapterPosition();
                    // 此时的position是位于一个tab当中的某一页中的位置，因此获取到计算出真实位置
                    mOnItemClickListener.onItemClick(mTabIndex, mPageIndexInTab * 8 + pos, mStickerListByTab);
                }
                // Rebinds every cell of this page so the highlight follows the new selection. This
                // runs even when no listener is set.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Every page has eight cells, including a tab's last page, where the missing stickers are
        // -1 padding.
        return 8;
    }
}
