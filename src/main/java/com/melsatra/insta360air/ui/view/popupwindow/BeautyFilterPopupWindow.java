/*
 * Shows a horizontal strip of beauty levels in a popup and keeps one of them highlighted as the
 * current choice. The adapter holds the selected index. Its setPosition, reached from a tap or
 * from the window's setPosition or setValue, changes that index, passes the index and level to the
 * caller's listener and redraws the list. Taps also log an analytics event tagged with the screen
 * the strip was opened from. Level 0 is drawn as an image and every other level as its number.
 */
package com.melsatra.insta360air.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.analytics.param.player.ClickBeautyParam;
import com.melsatra.insta360air.app.AirApplication;

import java.util.List;

/**
 * Beauty Level Selection Popup Window.
 */
public class BeautyFilterPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    /**
     * from picks the analytics tag: 1 means capture, 2 means player, and any other value leaves
     * the tag unset.
     */
    public BeautyFilterPopupWindow(List<Integer> imageResIdList, RecyclerAdapter.IOnItemClickListener listener, int from) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_beauty_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_beauty_filter_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(imageResIdList, listener, from);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The position must be inside the level list, because the adapter reads that element to pass
     * its level to the listener.
     */
    public void setPosition(int position) {
        mAdapter.setPosition(position);
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * Selects the first index holding the level: levels [0, 1, 2, 3] with level 2 select index 2.
     * A level not in the list changes nothing and does not scroll.
     */
    public void setValue(int level) {
        List<Integer> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == level) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Call after construction to override the focusable argument given to the superclass, so the
     * popup takes no focus and outside touches do not close it.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<Integer> mLevelList;
        private IOnItemClickListener mOnItemClickListener;
        private int mPosition;
        private int mFrom;

        public RecyclerAdapter(List<Integer> levelList, IOnItemClickListener listener, int from) {
            mLevelList = levelList;
            mOnItemClickListener = listener;
            // mPosition is already 0 here, so this call neither notifies the listener nor redraws;
            // item 0 simply starts highlighted.
            setPosition(0);
            mFrom = from;
        }

        public List<Integer> getData() {
            return mLevelList;
    }

        /**
         * Passing the current index again is ignored, so the listener hears only real changes.
         * Each change redraws every row, so the old and new items swap their highlight.
         */
        public void setPosition(int position) {
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mLevelList.get(position));
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_beauty_filter_item, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final int level = mLevelList.get(position);

            // Level 0 has no number to show, so its image view is used instead.
            if (level == 0) {
                holder.mText.setVisibility(View.GONE);
                holder.mImage.setVisibility(View.VISIBLE);
            } else {
                holder.mText.setVisibility(View.VISIBLE);
                holder.mText.setText(level + "");
                holder.mImage.setVisibility(View.GONE);
            }

            if (mPosition != position) {
                holder.mText.setBackground(null);
                holder.mImage.setBackground(null);
            } else {
                holder.mText.setBackgroundResource(R.drawable.beauty_filter_focus_background);
                holder.mImage.setBackgroundResource(R.drawable.beauty_filter_focus_background);
            }

            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time because the bound one can go stale;
                    // NO_POSITION means the holder has left the list.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    setPosition(pos);
                    ClickBeautyParam param = new ClickBeautyParam();
                    param.level = level;
                    if (mFrom == 1) {
                        param.from = "capture";
                    } else if (mFrom == 2) {
                        param.from = "player";
                    }
                    // The event is counted on every tap, even when the item was already selected
                    // and setPosition did nothing.
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_CLICK_BEAUTY, param.toMap());
                }
            });

            // Same handling as the text tap, for the image shown on level 0.
            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    setPosition(pos);
                    ClickBeautyParam param = new ClickBeautyParam();
                    param.level = level;
                    if (mFrom == 1) {
                        param.from = "capture";
                    } else if (mFrom == 2) {
                        param.from = "player";
                    }
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_CLICK_BEAUTY, param.toMap());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mLevelList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView mImage;

            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mImage = (ImageView) itemView.findViewById(R.id.recyclerview_beauty_filter_item_image);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_beauty_filter_item_text);
            }
        }

        public interface IOnItemClickListener {
            public void onItemClick(int position, int level);
        }
    }
}
