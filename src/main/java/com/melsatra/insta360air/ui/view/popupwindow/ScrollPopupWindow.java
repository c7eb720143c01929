/*
 * Pops up a full-width, horizontally scrolling row of choices. Each choice is either an image pair
 * or a text label with a pair of colors, and exactly one is shown as selected. Each constructor
 * inflates the same panel and builds RecyclerAdapter in the matching mode. The adapter holds the
 * selected index, starting at 0. Tapping a different item moves the selection, rebinds every row
 * and passes the new index to IOnItemClickListener. Tapping the item that is already selected does
 * nothing.
 */
package com.melsatra.insta360air.ui.view.popupwindow;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

import java.util.List;

public class ScrollPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;

    /**
     * Each Integer[] holds two drawable ids: index 0 is drawn when the item is not selected and
     * index 1 when it is.
     */
    public ScrollPopupWindow(List<Integer[]> imageResIdList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.widget_scroll_panel, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.scroll_popup_window);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(new RecyclerAdapter(imageResIdList, listener));
    }

    /**
     * textColorResId must have at least two entries. Index 0 colors unselected labels and index 1
     * colors the selected one.
     */
    public ScrollPopupWindow(List<Integer> textResIdList, int[] textColorResId, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.widget_scroll_panel, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.scroll_popup_window);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(new RecyclerAdapter(textResIdList, textColorResId, listener));
    }

    /**
     * The constructor makes the window focusable, so by default a touch outside dismisses it.
     * Turning focus and outside touches off keeps it open while touches outside reach the window
     * beneath. Per PopupWindow, these settings apply at the next show or update, so call this
     * before show.
     */
    public void doNotDisappearWhenTouchOutside() {
        // 点击外面不消失
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public void show(Activity activity) {
        View rootview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Anchored to the activity's content view at the bottom of the screen, with fixed offsets
        // of 100 and 200 pixels.
        showAtLocation(rootview, Gravity.BOTTOM, 100, 200);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        /**
         * Selected index. It starts at 0, and every row compares its own position with it at bind
         * time.
         */
        private int mPosition;
        private IOnItemClickListener mOnItemClickListener;
        private List<Integer> mTextResIdList;
        private List<Integer[]> mImageResIdList;
        private int[] mTextColorResId;

        /**
         * Chooses which list and which view inside each row is used. Only the list for the current
         * mode is set.
         */
        private Type mType;

        private enum Type {
            IMAGE,
            TEXT
        }

        public RecyclerAdapter(List<Integer[]> imageResIdList, IOnItemClickListener listener) {
            mType = Type.IMAGE;
            mImageResIdList = imageResIdList;
            mOnItemClickListener = listener;
            setPosition(0);
        }

        public RecyclerAdapter(List<Integer> textResIdList, int[] textColorResId, IOnItemClickListener listener) {
            mType = Type.TEXT;
            mTextResIdList = textResIdList;
            mTextColorResId = textColorResId;
            mOnItemClickListener = listener;
            setPosition(0);
        }

        /**
         * Rebinds every row, so the old and the new selection both repaint. For example, with
         * three image pairs and item 0 selected, setPosition(2) swaps item 0 to its [0] image and
         * item 2 to its [1] image.
         */
        public void setPosition(int position) {
            mPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both modes use one row layout that holds both an ImageView and a TextView. Binding
            // hides whichever one the mode does not use.
            View itemView = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_style_filter_item, parent, false);
            MyViewHolder holder = new MyViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            switch (mType) {
                case IMAGE:
                    holder.mImage.setVisibility(View.VISIBLE);
                    holder.mText.setVisibility(View.GONE);
                    if (mPosition != position) {
                        holder.mImage.setImageResource(mImageResIdList.get(position)[0]);
                    } else {
                        holder.mImage.setImageResource(mImageResIdList.get(position)[1]);
                    }
                    break;
                case TEXT:
                    holder.mImage.setVisibility(View.GONE);
                    holder.mText.setVisibility(View.VISIBLE);
                    holder.mText.setText(mTextResIdList.get(position));
                    if (mPosition != position) {
                        // These values go straight to setTextColor, so they are treated as color
                        // values, not as resource ids.
                        holder.mText.setTextColor(mTextColorResId[0]);
                    } else {
                        holder.mText.setTextColor(mTextColorResId[1]);
                    }
                    break;
                default:break;
            }

            // Both views get a click handler, but only the visible one can receive taps. A tap on
            // the current selection is ignored, so the listener only hears about changes.
            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPosition != position) {
                        setPosition(position);
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position);
                        }
                    }
                }
            });

            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPosition != position) {
                        setPosition(position);
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts only the list for the active mode. A mode without a case here would give 0.
            int size = 0;
            switch (mType) {
                case IMAGE:
                    size = mImageResIdList.size();
                    break;
                case TEXT:
                    size = mTextResIdList.size();
                    break;
            }
            return size;
        }

        public interface IOnItemClickListener {
            public void onItemClick(int position);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView mImage;
            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mImage = (ImageView) itemView.findViewById(R.id.recyclerview_item_scroll_tab_view_image);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_style_filter_item_text);
            }
        }
    }
}
