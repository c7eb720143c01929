/*
 * Connects a pull-to-refresh layout, a grid RecyclerView and a community adapter, and turns
 * pull-down, scroll and empty-view gestures into refresh and load-more requests to a data
 * listener. The constructor makes this object the refresh layout's delegate, gives the grid a
 * per-position span from the adapter, and watches scrolling so it can load more near the end of
 * the list. startRefresh and startLoad set busy flags, update the adapter's footer and call the
 * listener. The owner must later call stopRefreshingOrLoading so that the matching flag clears and
 * the next request can start.
 */
package com.melsatra.insta360air.community.ui.community;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.view.FooterView;
import com.melsatra.insta360air.community.ui.community.viewholder.RecommendRefreshViewHolder;
import com.melsatra.insta360air.community.util.CommunityGridLayoutManager;
import com.melsatra.insta360air.ui.base.BaseActivity;

public class BaseCommunityDelegate implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Load-more threshold counted from the end of the list. With 20 items, loading starts once the
     * last fully visible position is above 17, that is 18 or 19.
     */
    private static final int DEFAULT_LOAD_MORE_DISTANCE = 3;

    protected BaseActivity mActivity;
    protected RecyclerView mRecyclerView;
    protected BGARefreshLayout mRefreshLayout;
    protected BaseCommunityAdapter mAdapter;
    /**
     * Set by startLoad and cleared only by stopRefreshingOrLoading(false). While true, further
     * load-more triggers from scrolling are ignored.
     */
    boolean mIsLoading;
    /**
     * Set by startRefresh and cleared only by stopRefreshingOrLoading(true). While true, both new
     * refreshes and load-more are blocked.
     */
    boolean mIsRefreshing;
    GridLayoutManager mLayoutManager;
    /**
     * Starts false. onResume sets it true and onPause sets it false.
     */
    boolean mIsResumed;
    private IOnDataChangeListener mOnDataChangeListener;
    private IOnScrollListener mOnScrollListener;

    public BaseCommunityDelegate(BaseActivity activity, RecyclerView recyclerView,
                                 BGARefreshLayout refreshLayout, final BaseCommunityAdapter adapter, IOnDataChangeListener onDataChangeListener) {
        mActivity = activity;
        mRecyclerView = recyclerView;
        mRefreshLayout = refreshLayout;
        mAdapter = adapter;
        mIsResumed = false;
        mOnDataChangeListener = onDataChangeListener;

        /*
         * refreshLayout
         * */

        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new RecommendRefreshViewHolder(mRecyclerView.getContext(), true));
        mRefreshLayout.setPullDownRefreshEnable(true);

        /*
         * recyclerView
         * */

        mLayoutManager = new CommunityGridLayoutManager(mRecyclerView.getContext(), mAdapter.getSpanCount());
        // The adapter gives the span width of each position, so rows can mix items of different
        // widths within the adapter's span count.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanByPosition(position);
            }
        });

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //禁止RecyclerView动画
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        /*
         * scrollListener
         * */

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                onRecyclerViewScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onRecyclerViewScrolled(dx, dy);

                // Loading starts only on a downward scroll (dy > 0), past the threshold, with no
                // refresh running and a first footer entry not marked NO_MORE. The cast requires
                // the adapter data to hold a FooterData under "footer" with at least one entry.
                if (!mIsRefreshing && mLayoutManager.findLastCompletelyVisibleItemPosition() > mLayoutManager.getItemCount() - DEFAULT_LOAD_MORE_DISTANCE && dy > 0
                        && ((FooterData) adapter.getData().get("footer")).get(0).getStatus() != FooterView.Status.NO_MORE) {
                    // Every qualifying scroll event reaches this call, and startLoad's mIsLoading
                    // check keeps one request in flight.
                    startLoad();
                }
            }
        });

        /*
         * adapter
         * */

        adapter.setBaseCommunityAdapterListener(new BaseCommunityAdapter.IBaseCommunityAdapterListener() {
            @Override
            public void onEmptyViewClickListener() {
                // Tapping the empty view starts the layout's refresh, which comes back through
                // onBGARefreshLayoutBeginRefreshing to startRefresh.
                mRefreshLayout.beginRefreshing();
            }

            @Override
            public void onBeforeDataSetChanged() {
                // Forwards to the overridable hooks below, which are empty in this class.
                BaseCommunityDelegate.this.onBeforeDataSetChanged();
            }

            @Override
            public void onAfterDataSetChanged() {
                BaseCommunityDelegate.this.onAfterDataSetChanged();
            }

            @Override
            public void onItemDeleted() {
                if (mOnDataChangeListener != null) {
                    mOnDataChangeListener.onItemDeleted();
                }
            }
        });
    }

    public void onResume() {
        mIsResumed = true;
    }

    public void onPause() {
        mIsResumed = false;
    }

    protected void onBeforeDataSetChanged() {

    }

    protected void onAfterDataSetChanged() {

    }

    public void destroy() {

    }

    public void scrollTo(int position) {
        // An offset of 0 puts the item's top edge at the top of the list.
        mLayoutManager.scrollToPositionWithOffset(position,0);
    }

    protected void onRecyclerViewScrollStateChanged(int newState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onRecyclerViewScrollStateChanged(newState);
        }
    }

    protected void onRecyclerViewScrolled(int dx, int dy) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onRecyclerViewScrolled(dx, dy);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        startRefresh();
    }

    /**
     * Load-more is driven by the scroll listener instead of by the refresh layout, which gets
     * false here.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    /**
     * A second pull while a refresh is running is ignored. Resetting the footer to EMPTY clears an
     * earlier NO_MORE, so load-more can work again after new data arrives.
     */
    protected void startRefresh() {
        if (!mIsRefreshing) {
            mIsRefreshing = true;

            // 恢复footer为Empty
            AdapterUtils.setFooterStatus(mAdapter, FooterView.Status.EMPTY);

            if (mOnDataChangeListener != null) {
                mOnDataChangeListener.onRefreshData();
            }
        }
    }

    /**
     * Hides the refresh header and clears the flag, so pulls and load-more are accepted again.
     */
    private void stopRefresh() {
        mRefreshLayout.endRefreshing();
        mIsRefreshing = false;
    }

    protected void startLoad() {
        // No load-more starts while a refresh is running. The footer shows LOADING until the
        // listener's result updates it.
        if (!mIsLoading && !mIsRefreshing) {
            mIsLoading = true;

            AdapterUtils.setFooterStatus(mAdapter, FooterView.Status.LOADING);

            if (mOnDataChangeListener != null) {
                mOnDataChangeListener.onLoadMoreData();
            }
        }
    }

    private void stopLoading() {
        mIsLoading = false;
    }

    /**
     * Pass true after a refresh result and false after a load-more result. Passing the wrong value
     * leaves the other flag set, and its requests keep being ignored.
     */
    public void stopRefreshingOrLoading(boolean isRefresh) {
        if (isRefresh) {
            stopRefresh();
        } else {
            stopLoading();
        }
    }

    public void setOnScrollListener(IOnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Implemented by the owner. onLoadMoreData and onRefreshData start a fetch, and onItemDeleted
     * reports an item removed through the adapter.
     */
    public interface IOnDataChangeListener {
        void onLoadMoreData();

        void onRefreshData();

        void onItemDeleted();
    }

    public interface IOnScrollListener {
        void onRecyclerViewScrollStateChanged(int newState);

        void onRecyclerViewScrolled(int dx, int dy);
    }
}
