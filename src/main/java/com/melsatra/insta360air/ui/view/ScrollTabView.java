/*
 * Shows a horizontally scrolling strip of image tabs and highlights one of them as selected. Each
 * item is either an Integer drawable resource or a String file path that is decoded into a bitmap.
 * The selected index lives in mPosition. setData resets it to 0, and a click sets it before the
 * caller's listener runs. Every row reads mPosition when it binds, and gets the focused background
 * if it is selected or the unfocused one otherwise. The item layout and both backgrounds come from
 * XML attributes, with built-in defaults.
 */
package com.melsatra.insta360air.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ScrollTabView extends RecyclerView {

    private Context mContext;
    private ScrollTabViewAdapter mAdapter;
    /**
     * Index of the highlighted item. It is read only when rows bind, so changing it does not
     * repaint rows that are already on screen.
     */
    private int mPosition;

    private int mBackgroundIdFocus;
    private int mBackgroundIdUnFocus;

    public ScrollTabView(Context context) {
        super(context);
        initView(context, null);
    }

    public ScrollTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ScrollTabView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Shared by every constructor. The adapter is built after the item layout id is read because
     * its constructor needs that id.
     */
    private void initView(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ScrollTabView);
        // attribute indices: 0 item layout, 1 focused background, 2 unfocused background
        int itemLayoutId = ta.getResourceId(0, R.layout.recyclerview_item_scroll_tab_view);
        mBackgroundIdFocus = ta.getResourceId(1, R.drawable.circle_border_yellow);
        mBackgroundIdUnFocus = ta.getResourceId(2, R.drawable.circle_border_white);
        ta.recycle();

        mAdapter = new ScrollTabViewAdapter(this, itemLayoutId);
        setAdapter(mAdapter);
        setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Resets the highlight to the first item before the adapter refresh, so the new rows bind with
     * index 0 marked as focused.
     */
    public void setData(List<Object> data) {
        mPosition = 0;
        mAdapter.setData(data);
    }

    public List<Object> getData() {
        return mAdapter.getData();
    }

    /**
     * Needed after a click to move the highlight on screen, because the click handler only stores
     * the new position.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(final BGAOnRVItemClickListener listener) {
        mAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup viewGroup, View view, int position) {
                // The position is stored before the caller's listener runs, so a
                // notifyDataSetChanged call from inside the listener already draws the new item as
                // selected. The position is still tracked when the listener is null.
                mPosition = position;
                if (listener != null) {
                    listener.onRVItemClick(viewGroup, view, position);
                }
            }
        });
    }

    private class ScrollTabViewAdapter extends BGARecyclerViewAdapter<Object> {

        public ScrollTabViewAdapter(RecyclerView recyclerView, int itemLayoutId) {
            super(recyclerView, itemLayoutId);
        }

        @Override
        protected void fillData(BGAViewHolderHelper bgaViewHolderHelper, int position, Object object) {
            if (object instanceof Integer) {
                bgaViewHolderHelper.getImageView(R.id.recyclerview_item_scroll_tab_view_image).setImageResource((int) object);
            } else if (object instanceof String) {
                try {
                    FileInputStream fis = new FileInputStream((String) object);
                    bgaViewHolderHelper.getImageView(R.id.recyclerview_item_scroll_tab_view_image).setImageBitmap(BitmapFactory.decodeStream(fis));
                    // If opening or closing the file throws IOException, the trace is printed and
                    // the row keeps whatever image it had. The background is set either way.
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mPosition == position) {
                bgaViewHolderHelper.getImageView(R.id.recyclerview_item_scroll_tab_view_image).setBackgroundResource(mBackgroundIdFocus);
            } else {
                bgaViewHolderHelper.getImageView(R.id.recyclerview_item_scroll_tab_view_image).setBackgroundResource(mBackgroundIdUnFocus);
            }
        }
    }
}
