/*
 * Shows a horizontal strip of bitrate choices in a popup, each labelled with its value and an
 * optional recommended tag, and draws the chosen one in yellow. The adapter owns the selected
 * index. A tap or the window's setValue goes through setPosition, which reports the new index and
 * its BitrateItem to the caller's listener and redraws the list.
 */
package com.melsatra.insta360air.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

import java.util.List;

/**
 * Bitrate Selection Popup Window.
 */
public class BitratePopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public BitratePopupWindow(List<BitrateItem> bitrateItemList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_bitrate, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_bitrate_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(bitrateItemList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Matches on mBitrateValue and takes the first hit: items 10, 20 and 40 with value 40 select
     * index 2. An unknown value changes nothing.
     */
    public void setValue(int value) {
        List<BitrateItem> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).mBitrateValue == value) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Overrides the focusable setting from the constructor, so outside touches no longer close the
     * popup.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<BitrateItem> mBitrateList;
        private IOnItemClickListener mOnItemClickListener;
        /**
         * Starts at 0, so the first item is highlighted and the constructor's setPosition(0) fires
         * no callback.
         */
        private int mPosition;

        public RecyclerAdapter(List<BitrateItem> bitrateList, IOnItemClickListener listener) {
            mBitrateList = bitrateList;
            mOnItemClickListener = listener;
            setPosition(0);
        }

        public List<BitrateItem> getData() {
            return mBitrateList;
        }

        /**
         * Only a change of index notifies the listener and redraws. A full refresh is used because
         * both the old row and the new row must be recoloured. The index must be inside the list.
         */
        public void setPosition(int position) {
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mBitrateList.get(position));
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_bitrate_item, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final BitrateItem bitrateItem = mBitrateList.get(position);
            // The value gets an M suffix, so 20 is shown as 20M.
            holder.mText.setText(bitrateItem.mBitrateValue + "M");
            holder.mRecommend.setVisibility(bitrateItem.mIsRecommend?View.VISIBLE:View.GONE);

            // Colours are set on every bind because holders are reused, and a recycled row could
            // otherwise keep a stale yellow.
            if (mPosition != position) {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
                holder.mRecommend.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
                holder.mRecommend.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on a holder that has left the list are ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    setPosition(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mBitrateList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;
            public TextView mRecommend;

            public MyViewHolder(View itemView) {
                super(itemView);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_bitrate_item_text);
                mRecommend = (TextView) itemView.findViewById(R.id.recyclerview_bitrate_item_recommend);
            }
        }

        public interface IOnItemClickListener {
            public void onItemClick(int position, BitrateItem bitrateItem);
        }
    }

    /**
     * Holds one choice; mIsRecommend only decides whether the recommend label is visible.
     */
    public static class BitrateItem {
        public int mBitrateValue;
        public boolean mIsRecommend;

        public BitrateItem(int bitrateValue, boolean isRecommend) {
            this.mBitrateValue = bitrateValue;
            this.mIsRecommend = isRecommend;
        }
    }
}
