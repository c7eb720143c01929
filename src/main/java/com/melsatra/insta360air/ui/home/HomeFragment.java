/*
 * Shows a vertical list of daily recommendations with pull-to-refresh, load-more and like
 * toggling. initUI wires the refresh layout and adapter and shows the loading panel. initData then
 * fills the list from a JSON cache file if one exists, and afterwards requests a batch from the
 * server starting today. A non-empty server result replaces the list and rewrites the cache.
 * Scrolling past the end asks for the next batch until an empty one shows the footer. Likes update
 * the adapter at once and are corrected when the server answers. cacheLoaded decides whether a
 * failed first load shows the error panel or leaves cached content in place.
 */
package com.melsatra.insta360air.ui.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.apiresult.recommend.ListDailyRecommendResultData;
import com.melsatra.insta360air.api.apiresult.share.ShareDigResultData;
import com.melsatra.insta360air.api.packapi.RecommendApi;
import com.melsatra.insta360air.api.packapi.ShareApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AppDirs;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.community.ui.community.viewholder.RecommendRefreshViewHolder;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.Recommend.DailyRecommend;
import com.melsatra.insta360air.model.Recommend.DailyRecommendItem;
import com.melsatra.insta360air.model.UserShare;
import com.melsatra.insta360air.ui.adapter.DailyRecommendAdapter;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.daily.DailyActivity;
import com.melsatra.insta360air.util.FileKit;
import com.melsatra.insta360air.util.UIKit;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@LayoutId(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, DailyRecommendAdapter.ItemClickListener, DailyRecommendAdapter.LikeClickListener {

    @Bind(R.id.titleTextVIew)
    TextView titleTextView;

    @Bind(R.id.recommend_list)
    RecyclerView mRecycleView;

    @Bind(R.id.rl_refresh_layout)
    BGARefreshLayout mRefreshLayout;

    @Bind(R.id.ll_loading_panel)
    LinearLayout mLoadingPanel;

    @Bind(R.id.ll_load_error)
    LinearLayout mLoadErrorPanel;

    private DailyRecommendAdapter mAdapter;

    /**
     * Set only by loadCache when a non-empty cache was shown. While it is true, network or API
     * failures on the first load keep the cached list instead of switching to the error panel. A
     * successful first load then also skips reapplying the header.
     */
    private boolean cacheLoaded;

    /**
     * Formats the current day as a year-month-day string, which first load and refresh pass as the
     * request date.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static final String CACHE_FILE_NAME = "cache.json";
    /**
     * Used as the first argument of every getDailyRecommends call in this class.
     */
    public static final int LOAD_DAYS_EACH_REQUEST = 2;

    private Configuration configuration;

    @Override
    protected void handleArguments(Bundle argument) {

    }

    @Override
    protected void initUI() {

        // The delegate is set first so this fragment receives the begin-refreshing and
        // begin-loading-more callbacks.
        mRefreshLayout.setDelegate(this);
        RecommendRefreshViewHolder refreshViewHolder = new RecommendRefreshViewHolder(getActivity(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        mAdapter = new DailyRecommendAdapter();
        mAdapter.setItemClickListener(this);
        mAdapter.setLikeClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(linearLayoutManager);
        mRecycleView.addItemDecoration(new DailyRecommendAdapter.MyItemDecoration(getContext(), LinearLayout.HORIZONTAL));
        mRecycleView.setAdapter(mAdapter);

        // Header and footer are both attached once here. After that only their visibility changes,
        // through showHeaderView and the load-more logic.
        mAdapter.setHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.view_recommend_header_item, mRecycleView, false));
        mAdapter.setFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.view_recommend_footer_item, mRecycleView, false));

        showHeaderView();
        // Pull-down refresh stays off until cached or server data has been shown, so it cannot
        // start while the loading panel covers an empty list.
        mRefreshLayout.setPullDownRefreshEnable(false);
        UIKit.setVisible(mLoadingPanel, true);
    }

    @Override
    protected void initData() {
        // The cache is read before the request is made, so cached items appear first and
        // cacheLoaded is already set before any response callback reads it.
        loadCache();
        configuration = getContext().getResources().getConfiguration();
        firstLoadData(LOAD_DAYS_EACH_REQUEST, dateFormat.format(new Date()));
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A shown footer blocks load-more, as onBGARefreshLayoutBeginLoadingMore refuses while it
        // is visible. Hiding it here lets paging resume after the refreshed list arrives.
        mAdapter.hideFooterView();
        refreshData(LOAD_DAYS_EACH_REQUEST, dateFormat.format(new Date()));
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        String nextDate;
        // A visible footer means an earlier load-more got an empty batch. Returning false declines
        // to start loading. Returning true means a request is in flight, and its callbacks call
        // endLoadingMore on every path.
        if (mAdapter.hasFooterView()) {
            return false;
        } else {
            // Paging continues from whatever date the adapter reports as next, not from today.
            nextDate = mAdapter.getNextDate();
            loadMoreData(LOAD_DAYS_EACH_REQUEST, nextDate);
            return true;
        }
    }


    @OnClick(R.id.ll_load_error)
    public void onLoadErrorPanelClick() {
        // Swaps the error panel back to the loading panel and repeats the first load from today.
        UIKit.setVisible(mLoadErrorPanel, false);
        UIKit.setVisible(mLoadingPanel, true);
        firstLoadData(LOAD_DAYS_EACH_REQUEST, dateFormat.format(new Date()));
    }

    /**
     * Reads cache.json from the daily-recommend cache directory and parses it into result data.
     * The data is shown only when it holds at least one entry, in which case it hides the loading
     * panel, enables refresh and sets cacheLoaded. A missing or empty cache leaves the loading
     * panel up and cacheLoaded false.
     */
    private void loadCache() {
        File dir = AppDirs.dailyRecommendCache();
        File cacheFile = new File(dir, CACHE_FILE_NAME);
        if (cacheFile.exists()) {
            String content = FileKit.readFileContent(cacheFile);
            JSONObject json = JSONObject.parseObject(content);
            ListDailyRecommendResultData listDailyRecommendResultData = new ListDailyRecommendResultData(json);
            if (listDailyRecommendResultData.dailyRecommends.size() > 0) {
                showHeaderView();
                mAdapter.resetData(listDailyRecommendResultData.dailyRecommends);
                UIKit.setVisible(mLoadingPanel, false);
                mRefreshLayout.setPullDownRefreshEnable(true);
                cacheLoaded = true;
            }
        }
    }

    /**
     * Writes the JSON of a successful result to the same file loadCache reads, so the next start
     * begins from this list. Only non-empty results reach this method.
     */
    private void saveCache(ListDailyRecommendResultData listDailyRecommendResultData) {
        File dir = AppDirs.dailyRecommendCache();
        File cacheFile = new File(dir, CACHE_FILE_NAME);
        JSONObject jsonObject = listDailyRecommendResultData.getData();
        FileKit.writeFileContent(cacheFile, jsonObject.toJSONString());
    }

    /**
     * Requests the first batch from the given date. A non-empty result replaces the list, hides
     * the loading panel, enables pull-down refresh and saves the cache. An empty result always
     * shows the error panel, even when a cache was shown. API and network errors show the error
     * panel only when no cache was loaded.
     */
    private void firstLoadData(int page, String date) {
        RecommendApi.getDailyRecommends(page, date).subscribe(new InstaApiSubscriber<ListDailyRecommendResultData>() {
            @Override
            public void onApiSuccess(ListDailyRecommendResultData listDailyRecommendResultData) {
                mRefreshLayout.endRefreshing();
                if (listDailyRecommendResultData.dailyRecommends.size() > 0) {
                    // When the cache was shown, loadCache already applied the header setting, so
                    // it is not applied again.
                    if (!cacheLoaded) {
                        showHeaderView();
                    }
                    mAdapter.resetData(listDailyRecommendResultData.dailyRecommends);
                    UIKit.setVisible(mLoadingPanel, false);
                    mRefreshLayout.setPullDownRefreshEnable(true);
                    saveCache(listDailyRecommendResultData);
                } else {
                    setLoadDataError();
                }
            }

            @Override
            public void onApiError(InstaApiError error) {
                super.onApiError(error);
                Log.i("dev-test", "firstLoadData接口请求数据失败-->" + error.errorMsg);
                mRefreshLayout.endRefreshing();
                if (!cacheLoaded) {
                    setLoadDataError();
                }
            }

            @Override
            public void onPlainError(Throwable e) {
                super.onPlainError(e);
                Log.i("dev-test", "firstLoadData出现未知错误(网络断开等)，数据刷新失败");
                toast(-1000, getString(R.string.network_error));
                mRefreshLayout.endRefreshing();
                if (!cacheLoaded) {
                    setLoadDataError();
                }
            }
        });
    }

    /**
     * Shows the list header unless the stored CLOSE_HEADER_DESC flag is true. The flag defaults to
     * false, so the header appears until something stores true.
     */
    private void showHeaderView() {
        if (!AppValue.getAsBoolean("CLOSE_HEADER_DESC", false)) {
            mAdapter.showHeaderView();
        } else {
            mAdapter.hideHeaderView();
        }
    }

    /**
     * Counts the pull-to-refresh event and reloads from today. A non-empty result replaces the
     * list and the cache. An empty result or any error only shows a toast and keeps the current
     * list. Unlike firstLoadData, this method never shows the error panel.
     */
    private void refreshData(int page, String date) {
        ARVAnalytics.count(getActivity(), AnalyticsEvent.DAILY_PAGE_PULL_TO_REFRESH);
        RecommendApi.getDailyRecommends(page, date).subscribe(new InstaApiSubscriber<ListDailyRecommendResultData>() {
            @Override
            public void onApiSuccess(ListDailyRecommendResultData listDailyRecommendResultData) {
                mRefreshLayout.endRefreshing();
                if (listDailyRecommendResultData.dailyRecommends.size() > 0) {
                    mAdapter.resetData(listDailyRecommendResultData.dailyRecommends);
                    saveCache(listDailyRecommendResultData);
                } else {
                    toast(getString(R.string.refresh_error));
                }
            }

            @Override
            public void onApiError(InstaApiError error) {
                super.onApiError(error);
                Log.i("dev-test", "refreshData接口请求数据失败-->" + error.errorMsg);
                mRefreshLayout.endRefreshing();
                toast(error.errorCode, getString(R.string.refresh_error));
            }

            @Override
            public void onPlainError(Throwable e) {
                super.onPlainError(e);
                mRefreshLayout.endRefreshing();
                Log.i("dev-test", "refreshData出现未知错误(网络断开等)，数据刷新失败");
                toast(-1000, getString(R.string.network_error));
            }
        });
    }

    /**
     * Counts the event and appends the next batch after the adapter's current items. A null or
     * empty batch shows the footer, which blocks further load-more until a pull-down refresh hides
     * it. Errors only toast and leave the footer hidden, so a later scroll to the end can try
     * again.
     */
    private void loadMoreData(int page, String date) {
        ARVAnalytics.count(getActivity(), AnalyticsEvent.DAILY_PAGE_LOAD_MORE);
        RecommendApi.getDailyRecommends(page, date).subscribe(new InstaApiSubscriber<ListDailyRecommendResultData>() {
            @Override
            public void onApiSuccess(ListDailyRecommendResultData listDailyRecommendResultData) {
                List<DailyRecommend> dailyRecommends = listDailyRecommendResultData.dailyRecommends;
                if ((dailyRecommends == null) || (dailyRecommends.size() == 0)) {
                    mAdapter.showFooterView();
                } else {
                    mAdapter.addDailyRecommends(dailyRecommends);
                }
                mRefreshLayout.endLoadingMore();
            }

            @Override
            public void onApiError(InstaApiError error) {
                super.onApiError(error);
                mRefreshLayout.endLoadingMore();
                toast(error.errorCode, getString(R.string.load_error));
            }

            @Override
            public void onPlainError(Throwable e) {
                super.onPlainError(e);
                Log.i("dev-test", "出现未知错误(网络断开等)，加载更多失败");
                mRefreshLayout.endLoadingMore();
                toast(-1000, getString(R.string.network_error));
            }
        });
    }

    /**
     * Likes an item optimistically: before the request, the adapter shows it liked with its count
     * plus one. For example, 10 appears as 11 at once and then takes whatever count the server
     * returns on success. On either kind of error the item is shown as not liked, with its count
     * minus one.
     */
    private void doDig(View view, DailyRecommendItem recommendItem) {
        // 统计点赞事件
        if ("photo".equals(recommendItem.getShareType())) {
            ARVAnalytics.count(getActivity(), AnalyticsEvent.DAILY_PAGE_LIKE_PHOTO);
        } else if ("video".equals(recommendItem.getShareType())) {
            ARVAnalytics.count(getActivity(), AnalyticsEvent.DAILY_PAGE_LIKE_VIDEO);
        }
        mAdapter.notifyItemLikeChange(view, recommendItem, true, recommendItem.getDigCount() + 1);
        ShareApi.dig(recommendItem.getShareId(), true).subscribe(new InstaApiSubscriber<ShareDigResultData>() {
            @Override
            public void onApiSuccess(ShareDigResultData shareDigResultData) {
                int count = shareDigResultData.count;
                mAdapter.notifyItemLikeChange(view, recommendItem, true, count);
                Log.i("dev-test", "点赞成功，当前count-->" + count);
            }

            @Override
            public void onApiError(InstaApiError error) {
                super.onApiError(error);
                mAdapter.notifyItemLikeChange(view, recommendItem, false, recommendItem.getDigCount() - 1);
                Log.i("dev-test", "点赞失败");
            }

            @Override
            public void onPlainError(Throwable e) {
                super.onPlainError(e);
                Log.i("dev-test", "出现未知错误(网络断开等)，点赞失败");
                mAdapter.notifyItemLikeChange(view, recommendItem, false, recommendItem.getDigCount() - 1);
                toast(-1000, getString(R.string.network_error));
            }
        });
    }

    /**
     * Mirror of doDig. The item is shown unliked with its count minus one before the request, and
     * the server's count replaces that on success. On either error the item is shown liked again
     * with its count plus one.
     */
    private void cancelDig(View view, DailyRecommendItem recommendItem) {
        mAdapter.notifyItemLikeChange(view, recommendItem, false, recommendItem.getDigCount() - 1);
        ShareApi.cancelDig(recommendItem.getShareId()).subscribe(new InstaApiSubscriber<ShareDigResultData>() {
            @Override
            public void onApiSuccess(ShareDigResultData shareDigResultData) {
                int count = shareDigResultData.count;
                mAdapter.notifyItemLikeChange(view, recommendItem, false, count);
                Log.i("dev-test", "取消点赞成功，当前count-->" + count);
            }

            @Override
            public void onApiError(InstaApiError error) {
                super.onApiError(error);
                mAdapter.notifyItemLikeChange(view, recommendItem, true, recommendItem.getDigCount() + 1);
                Log.i("dev-test", "取消点赞失败");
            }

            @Override
            public void onPlainError(Throwable e) {
                super.onPlainError(e);
                Log.i("dev-test", "出现未知错误(网络断开等)，取消点赞失败");
                mAdapter.notifyItemLikeChange(view, recommendItem, true, recommendItem.getDigCount() + 1);
                toast(-1000, getString(R.string.network_error));
            }
        });
    }

    /**
     * Hides the loading panel and shows the error panel, whose click runs firstLoadData again.
     * Pull-down refresh is disabled so the error panel is the only way to retry.
     */
    private void setLoadDataError() {
        UIKit.setVisible(mLoadingPanel, false);
        UIKit.setVisible(mLoadErrorPanel, true);
        mRefreshLayout.setPullDownRefreshEnable(false);
    }

    /**
     * Counts the click by share type and opens DailyActivity. The intent carries the tapped item's
     * index and the adapter's whole item list, and uses request code 1002 so onActivityResult can
     * recognize the return.
     */
    @Override
    public void onItemClick(View view, DailyRecommendItem recommendItem) {
        // 统计点击事件
        if ("photo".equals(recommendItem.getShareType())) {
            ARVAnalytics.count(getActivity(), AnalyticsEvent.DAILY_PAGE_CLICK_PHOTO);
        } else if ("video".equals(recommendItem.getShareType())) {
            ARVAnalytics.count(getActivity(), AnalyticsEvent.DAILY_PAGE_CLICK_VIDEO);
        }
        UserShare userShare = new UserShare();
        if (configuration.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            userShare.setTitle(recommendItem.getTitleCN());
        } else {
            userShare.setTitle(recommendItem.getTitleEN());
        }
        userShare.setUrl(recommendItem.getUrl());
        userShare.setDigCount(recommendItem.getDigCount());
        userShare.setCreateTime(recommendItem.getCreateTime());
        userShare.setId(recommendItem.getShareId());
        userShare.setThumb(recommendItem.getThumb());
        userShare.setThumb_star(recommendItem.getThumb_start());
        userShare.setType(recommendItem.getShareType());
        userShare.setViewCount(recommendItem.getViewCount());
        Intent intent = new Intent();
        // List.indexOf gives -1 if the item is not in the adapter's list.
        intent.putExtra("currentDailyPosition", mAdapter.getDailyRecommendItems().indexOf(recommendItem));
        // The cast only succeeds at run time if the adapter's list is Serializable; otherwise it
        // throws ClassCastException.
        intent.putExtra("dailyRecommendItems", (Serializable) mAdapter.getDailyRecommendItems());
        intent.setClass(getActivity(), DailyActivity.class);
        startActivityForResult(intent, 1002);
    }

    @Override
    public void onLikeClick(View view, DailyRecommendItem data) {
        // isHasDig picks the direction: a liked item is unliked and an unliked one is liked.
        if (data.isHasDig()) {
            cancelDig(view, data);
        } else {
            doDig(view, data);
        }
    }

    @OnClick(R.id.home_header_bar)
    public void onHeaderBarClick(View view) {
        mRecycleView.scrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the DailyActivity launch from onItemClick uses 1002. The shareId it returns is
        // mapped to an adapter position, and the list scrolls to that item.
        if (requestCode == 1002) {
            String shareid = data.getStringExtra("shareId");
            int position = mAdapter.getItemPosition(shareid);
            mRecycleView.scrollToPosition(position);
            Logger.getLogger("result").d("----------onActivityResult2222222---position:" + position);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the title string from resources and sets it on the bound titleTextView, so it must
     * run only while the views are bound.
     */
    public void resetTitle() {
        String title = getString(R.string.daily_recommend_title);
        titleTextView.setText(title);
    }

}
