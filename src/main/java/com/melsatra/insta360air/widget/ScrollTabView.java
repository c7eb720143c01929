/*
 * A horizontal strip of image tabs. Each item is drawn from a drawable resource id (Integer) or an
 * image file path (String). The item at mPosition gets the focused background and every other item
 * gets the unfocused one. setData resets the highlight to the first item. The click wrapper
 * records the tapped position before passing the click on. The highlight only moves when items are
 * rebound, so callers call notifyDataSetChanged after a click to redraw the backgrounds.
 */
package com.melsatra.insta360air.widget;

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
     * Any attribute not set in XML falls back to the built-in item layout and the yellow and white
     * circle border drawables.
     */
    private void initView(Context context, AttributeSet attrs) {
        mContext = context;

        // styleable indices: 0 item layout, 1 focused background, 2 unfocused background
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ScrollTabView);
        int itemLayoutId = ta.getResourceId(0, R.layout.recyclerview_item_scroll_tab_view);
        mBackgroundIdFocus = ta.getResourceId(1, R.drawable.circle_border_yellow);
        mBackgroundIdUnFocus = ta.getResourceId(2, R.drawable.circle_border_white);
        mAdapter = new ScrollTabViewAdapter(this, itemLayoutId);
        setAdapter(mAdapter);
        // The horizontal layout manager is not reversed, so item 0 sits at the start edge.
        setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * mPosition is reset before the adapter refreshes, so the first item of the new list comes up
     * highlighted.
     */
    public void setData(List<Object> data) {
        mPosition = 0;
        mAdapter.setData(data);
    }

    public List<Object> getData() {
        return mAdapter.getData();
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The position is stored even when listener is null, so a null listener still changes which
     * tab gets highlighted on the next rebind.
     */
    public void setOnItemClickListener(final BGAOnRVItemClickListener listener) {
        mAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                mPosition = position;
                if (listener != null)
                    listener.onRVItemClick(parent, itemView, position);
            }
        });
    }

    private class ScrollTabViewAdapter extends BGARecyclerViewAdapter<Object> {

        public ScrollTabViewAdapter(RecyclerView recyclerView, int layoutId) {
            super(recyclerView, layoutId);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Object object) {
            if (object instanceof Integer) {
                helper.getImageView(R.id.recyclerview_item_scroll_tab_view_image).setImageResource((Integer) object);
            } else if (object instanceof String) {
                // If the file cannot be opened, the exception is caught and logged, and the old
                // image stays. If the file opens but cannot be decoded, decodeStream returns null
                // and the image is cleared.
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream((String) object);
                    helper.getImageView(R.id.recyclerview_item_scroll_tab_view_image).setImageBitmap(BitmapFactory.decodeStream(fis));
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if (mPosition == position) {
                helper.getImageView(R.id.recyclerview_item_scroll_tab_view_image).setBackgroundResource(mBackgroundIdFocus);
            } else {
                helper.getImageView(R.id.recyclerview_item_scroll_tab_view_image).setBackgroundResource(mBackgroundIdUnFocus);
            }
        }
    }
}
