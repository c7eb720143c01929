/*
 * Shows a vertical list of text items in a wrap-content popup and reports the tapped row index to
 * a listener. The constructor wires a RecyclerView with a vertical linear layout manager, a
 * spacing decoration and the nested adapter, which binds one string per row from the given array.
 * Each row's click handler passes its index straight to the listener. The popup neither dismisses
 * itself nor tracks a selection.
 */
package com.melsatra.insta360air.ui.view.popupwindow;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

public class GalleryCategoryPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;

    /**
     * Adds a 1-pixel offset under every row, including the last, so rows are separated by a thin
     * gap.
     */
    private static class GalleryCategoryItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, 1);
        }
    }

    public GalleryCategoryPopupWindow(String[] textList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_gallery_category, null),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_gallery_category_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new GalleryCategoryItemDecoration());
        mRecyclerView.setAdapter(new RecyclerAdapter(textList, listener));
    }

    /**
     * Turns off outside touches and focus but keeps the popup touchable, so a tap outside no
     * longer closes it; PopupWindow applies focus and outside-touch changes the next time it is
     * shown or updated.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        public interface IOnItemClickListener {
            public void onItemClick(int position);
        }

        /**
         * Held as given; row count and texts follow this array, so it must not be null when the
         * list is laid out.
         */
        private String[] mTextList;
        private IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(String[] textList, IOnItemClickListener listener) {
            mTextList = textList;
            mOnItemClickListener = listener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_gallery_category_item, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            holder.mText.setText(mTextList[position]);

            // 设置监听 -----------------------------------------------------------------------------
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than capturing the bound position,
                    // so the reported index stays correct after rows move.
                    int pos = holder.getAdapterPosition();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTextList.length;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public View view;
            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                // Keeps the whole row view so the click handler covers the full row, not only its
                // text.
                view = itemView;
                mText = (TextView) itemView.findViewById(R.id.recyclerview_gallery_category_item_text);
            }

        }

    }

}
