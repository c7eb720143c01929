/*
 * Row of selectable text tabs built on a RecyclerView. setData installs an adapter over a list of
 * titles and a GridLayoutManager whose span count equals the number of tabs, so all tabs share one
 * row of equal cells. The selected index lives in mPosition. A tap and setPosition both change it,
 * notify the tab-changed listener and rebind, so fillData marks only the matching tab as selected.
 * The grid is rebuilt on each refresh so the column count follows the item count.
 */
package com.melsatra.insta360air.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;

import java.util.List;

public class ShareEditTabView extends RecyclerView {

    private Context mContext;
    private int mPosition;
    private boolean mGravityLeftWhenItemOne;
    private ScrollTabViewAdapter mAdapter;
    private IOnTabChangedListener mOnItemClickListener;

    public ShareEditTabView(Context context) {
        super(context);
        initView(context);
    }

    public ShareEditTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShareEditTabView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // -1 means no tab has been chosen yet, so the setPosition(0) at the end of the first
        // setData always differs from it and reports tab 0.
        mPosition = -1;
    }

    public void setGravityLeftWhenItemOne(boolean gravityLeftWhenItemOne) {
        mGravityLeftWhenItemOne = gravityLeftWhenItemOne;
    }

    public void setData(List<String> list, int layoutID) {
        mAdapter = new ScrollTabViewAdapter(this, layoutID);
        mAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // Tapping the tab that is already selected does nothing: no callback and no
                // rebind.
                if (mPosition != position) {
                    mPosition = position;
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onTabChanged(position);
                    }
                    notifyDataSetChanged();
                }
            }
        });
        mAdapter.setData(list);
        setAdapter(mAdapter);
        int count = mAdapter.getItemCount();
        // A grid needs at least one span, so an empty list still gets a one-column layout.
        if (count == 0) {
            count = 1;
        }
        setLayoutManager(new GridLayoutManager(mContext, count, GridLayoutManager.VERTICAL, false));
        // If mPosition is already 0 from an earlier setData, this call does nothing and no tab
        // change is reported for the new list.
        setPosition(0);
    }

    public List<String> getData() {
        return mAdapter != null ? mAdapter.getData() : null;
    }

    /**
     * Expects setData to have created the adapter, because notifyDataSetChanged uses it whenever
     * the position changes.
     */
    public void setPosition(int position) {
        if (mPosition != position) {
            mPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onTabChanged(position);
            }
            notifyDataSetChanged();
        }
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * 刷新标签，并按当前标签数重新设置列数
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
        int count = mAdapter.getItemCount();
        // With zero items the previous layout manager is kept rather than building a grid of zero
        // spans.
        if (count > 0) {
            setLayoutManager(new GridLayoutManager(mContext, count, GridLayoutManager.VERTICAL, false));
        }
    }

    private class ScrollTabViewAdapter extends BGARecyclerViewAdapter<String> {

        public ScrollTabViewAdapter(RecyclerView recyclerView, int layoutID) {
            super(recyclerView, layoutID);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, String title) {
            TextView tab = helper.getView(R.id.recyclerview_item_share_edit_button);
            tab.setText(title);
            tab.setSelected(mPosition == position);

            // 如果只有一个Item，控件会居中显示，所以需要对控件设置居左显示
            tab.setGravity(mGravityLeftWhenItemOne && getItemCount() == 1 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        }
    }

    public void setOnTabChangedListener(IOnTabChangedListener listener) {
        mOnItemClickListener = listener;
    }

    public interface IOnTabChangedListener {
        void onTabChanged(int position);
    }
}
