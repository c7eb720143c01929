/*
 * Turns an array of tag strings into list rows that show each tag prefixed with '#'. Row taps are
 * forwarded to a single ItemClickListener as the tapped position. Each row has a divider below it
 * except the last.
 */
package com.melsatra.insta360air.ui.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;

public class ShareTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static Logger sLogger = Logger.getLogger(ShareTagAdapter.class);
    private String[] mTags;
    private ItemClickListener mItemClickListener;

    /**
     * Null becomes an empty array so the count and binding work on null input. setData must run
     * before the list asks for items, and it does not notify the list itself.
     */
    public void setData(String[] tags) {
        if (tags == null) {
            mTags = new String[]{};
        } else {
            mTags = tags;
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recyclerview_item_share_tag_item, parent, false);
        return new ShareTagHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((ShareTagHolder) holder).mTvTagTitle.setText("#" + this.mTags[holder.getAdapterPosition()]);
        ((ShareTagHolder) holder).mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it matches the row's current place in the list.
                    mItemClickListener.onItemClickListener(holder.getAdapterPosition());
                }
            }
        });
        // Example: with 5 tags, only the row at position 4 hides its divider. Rows are recycled,
        // so every other row must set its divider visible again.
        if (holder.getAdapterPosition() == mTags.length - 1) {
            //最后一个不需要分割线
            ((ShareTagHolder) holder).mVLine.setVisibility(View.GONE);
        } else {
            ((ShareTagHolder) holder).mVLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.mTags.length;
    }

    class ShareTagHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.share_tag_title)
        TextView mTvTagTitle;
        @Bind(R.id.share_tag_line)
        View mVLine;
        @Bind(R.id.share_tag_layout)
        LinearLayout mLayout;

        public ShareTagHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface ItemClickListener {
        void onItemClickListener(int position);
    }
}
