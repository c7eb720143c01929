/*
 * Shows the list of posts the user has shared, first from a JSON cache file and then from the
 * server, and lets the user open a post in the web player. initData starts getCache, which reads
 * the cache on a worker thread, renders it through refreshUi on the UI thread, and then calls
 * reloadData to fetch the first page of NUM_OF_PAGE items. loadMore appends further pages keyed by
 * the last item's creation time. userShares is the one list shared by the adapter, the empty and
 * error backgrounds, item clicks and deletion results, while mData holds the latest server page so
 * that leaving the screen writes it back as the next cache.
 */
package com.melsatra.insta360air.ui.account;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.share.ListUserSharePageResultData;
import com.melsatra.insta360air.api.packapi.ShareApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.model.UserShare;
import com.melsatra.insta360air.service.display.WebviewPlayerManager;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.adapter.UserShareAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.display.WebviewPlayerActivity;
import com.melsatra.insta360air.util.FileKit;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.HeaderBar;
import com.melsatra.insta360air.widget.RecyclerViewDivider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the refresh layout's delegate for pull-down and load-more, and as the adapter's item
 * click listener.
 */
@LayoutId(R.layout.activity_user_share)
public class UserShareActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,
        BGAOnRVItemClickListener {

    @Bind(R.id.refreshView)
    BGARefreshLayout refreshLayout;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.rl_bg)
    RelativeLayout mRlBg;
    @Bind(R.id.iv_bg_icon)
    ImageView mIvBgIcon;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.headerBar)
    HeaderBar mHeaderBar;

    @Bind(R.id.rl_recommended_tip)
    RelativeLayout rlRecommendedTip;
    @Bind(R.id.iv_blingbling_tip)
    ImageView ivBlingblingTip;
    @Bind(R.id.tv_recommend_tip)
    TextView tvRecommendTip;

    /**
     * Page size requested from ShareApi, both for the first page and for each load-more.
     */
    public static final int NUM_OF_PAGE = 10;
    private UserShareAdapter userShareAdapter;
    /**
     * Handed to the adapter in initData and only ever changed in place (clear, addAll, remove),
     * never reassigned, so the adapter always sees the current items.
     */
    private List<UserShare> userShares = new ArrayList<>();
    /**
     * Raw JSON of the last successful first-page reload. It stays null until reloadData succeeds,
     * and loadMore never touches it, so the saved cache only ever holds a first page.
     */
    private JSONObject mData;

    /**
     * Builds the adapter, linear layout manager and one-pixel divider, registers this activity for
     * item clicks and refresh callbacks, and installs a refresh header whose texts are all blank.
     */
    @Override
    protected void initUI() {
        userShareAdapter = new UserShareAdapter(recyclerView);
        userShareAdapter.setContext(this);
        recyclerView.setAdapter(userShareAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerViewDivider divider = new RecyclerViewDivider();
        divider.setSize(1);
        divider.setColor(0xFFDDDDDD);
        recyclerView.addItemDecoration(divider);

        userShareAdapter.setOnRVItemClickListener(this);
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        viewHolder.setPullDownRefreshText("");
        viewHolder.setLoadingMoreText("");
        viewHolder.setRefreshingText("");
        viewHolder.setReleaseRefreshText("");
        refreshLayout.setIsShowLoadingMoreView(true);
        refreshLayout.setRefreshViewHolder(viewHolder);

        // The header's back arrow takes the same path as the hardware back key.
        mHeaderBar.setOnBackPressedListener(new HeaderBar.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                UserShareActivity.this.onBackPress();
            }
        });
    }

    /**
     * Back first dismisses the tip overlay if it is showing and records the tip as read. Only when
     * the overlay is hidden does it save the cache and close, so a back press with the tip up
     * never leaves the screen.
     */
    private void onBackPress() {
        logger.i("zxz", "rlRecommendedTip: " + rlRecommendedTip.getVisibility());
        if (rlRecommendedTip.getVisibility() == View.VISIBLE) {
            rlRecommendedTip.setClickable(false);
            rlRecommendedTip.setEnabled(false);
            recyclerView.setEnabled(true);
            recyclerView.setClickable(true);
            rlRecommendedTip.setVisibility(View.GONE);
            ivBlingblingTip.setVisibility(View.GONE);
            tvRecommendTip.setVisibility(View.GONE);

            AppValue.setAsBoolean("RECOMMEND_FIRST_READ", false);
        } else {
            // Persist the last loaded page as cache before leaving
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // No write is attempted until a server page has loaded.
                    if (mData != null) {
                        File userShareCacheFile = FileKit.getUserShareCacheFile(UserShareActivity.this, "userShare.json");
                        FileKit.writeFileContent(userShareCacheFile, mData.toString());
                    }
                }
            }).start();
            // finish does not wait for the write thread.
            finish();
        }
    }

    /**
     * Consumes the back key so the default behaviour cannot bypass the overlay dismissal and the
     * cache write; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Attaches the still-empty list to the adapter before any data arrives, then starts the
     * cache-then-network load.
     */
    @Override
    protected void initData() {
        userShareAdapter.setData(userShares);
        getCache();
    }

    /**
     * The cached page is posted to the UI thread for rendering, while reloadData is called from
     * this worker thread afterwards, whether or not a cache existed or parsed.
     */
    private void getCache() {
        final WeakReference<UserShareActivity> userShareActivityWeakReference = new WeakReference<>(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File userShareCacheFile = FileKit.getUserShareCacheFile(UserShareActivity.this, "userShare.json");
                String data = FileKit.readFileContent(userShareCacheFile);
                logger.i("zxz", "cache data: " + data);
                if (data != null && userShareActivityWeakReference != null) {
                    // A bad cache file is only printed; the network reload below still runs.
                    try {
                        JSONObject jsonObject = (JSONObject) JSONObject.parse(data);
                        final ListUserSharePageResultData cache = new ListUserSharePageResultData(jsonObject);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshUi(cache);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                reloadData();
            }
        }).start();
    }

    /**
     * Requests the first page by passing a null cursor along with the user's token. On success it
     * keeps the raw JSON for the cache and replaces the list through refreshUi. On either error
     * path it stops the spinner and shows the network-error background only if nothing is listed,
     * so cached items stay visible.
     */
    private void reloadData() {
        logger.i("zxz", "reloadData----------");
        ShareApi.listUserSharePage(NUM_OF_PAGE, null, LoginUser.getInstance().getUserToken())
                .subscribe(new InstaApiSubscriber<ListUserSharePageResultData>() {
                    @Override
                    public void onApiSuccess(ListUserSharePageResultData data) {
                        mData = data.getData();
                        refreshUi(data);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        logger.i("zxz", "user share error:" + error.errorCode);
                        toast(error.errorCode, error.errorMsg);
                        refreshLayout.endRefreshing();
                        refreshNetWorkErrorUi();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        logger.i("zxz", "user share error:" + throwable.getMessage());
                        throwable.printStackTrace();
                        refreshLayout.endRefreshing();
                        refreshNetWorkErrorUi();
                    }
                });
    }

    /**
     * Renders a page from either the cache or the server. A non-empty page replaces userShares
     * wholesale and sets the tip overlay according to RECOMMEND_FIRST_READ.
     */
    private void refreshUi(ListUserSharePageResultData data) {
        List<UserShare> list = data.userShares;
        logger.i("zxz", "refreshUi---userShare list size: " + (list == null ? 0 : list.size()));
        // An empty or failed-to-parse page returns before the list is cleared, so earlier items
        // stay on screen. The spinner is still ended and the empty-state background updated.
        if (list == null || list.size() == 0) {
            refreshLayout.endRefreshing();
            refreshNoUserShareUi();
            return;
        }

        // Defaults to true when the flag was never stored, so the tip shows until onIKnowClick or
        // back records false.
        boolean recommended_first_read = AppValue.getAsBoolean("RECOMMEND_FIRST_READ", true);
        logger.i("zxz", "refreshUi---userShare list size aaaa: " + list.size());
        logger.i("zxz", "refreshUi---recommended_first_read: " + recommended_first_read);

        try {
            if (recommended_first_read) {
                // The tip text follows the first item's select_flag: 0 shows not_selected, and any
                // other value, for example 1, shows selected.
                UserShare userShare = list.get(0) ;
                if (userShare.getSelect_flag() == 0) {
                    tvRecommendTip.setText(getString(R.string.not_selected));
                } else {
                    tvRecommendTip.setText(getString(R.string.selected));
                }

                rlRecommendedTip.setVisibility(View.VISIBLE);
                ivBlingblingTip.setVisibility(View.VISIBLE);
                tvRecommendTip.setVisibility(View.VISIBLE);

                rlRecommendedTip.setClickable(true);
                rlRecommendedTip.setEnabled(true);
                // While the tip shows, the list is disabled and the overlay takes the taps.
                recyclerView.setEnabled(false);
                recyclerView.setClickable(false);
            } else {
                rlRecommendedTip.setVisibility(View.GONE);
                ivBlingblingTip.setVisibility(View.GONE);
                tvRecommendTip.setVisibility(View.GONE);

                rlRecommendedTip.setClickable(false);
                rlRecommendedTip.setEnabled(false);
                recyclerView.setEnabled(true);
                recyclerView.setClickable(true);
            }

            // Clearing and refilling in place keeps the adapter's reference valid; since the list
            // is now non-empty, refreshNoUserShareUi then hides the background.
            userShares.clear();
            userShares.addAll(list);
            userShareAdapter.notifyDataSetChangedWrapper();
            refreshLayout.endRefreshing();
            refreshNoUserShareUi();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.i("zxz", "onDestroy--------");
    }

    /**
     * Performs the same teardown as the overlay branch of onBackPress. Storing false makes every
     * later refreshUi keep the tip hidden.
     */
    @OnClick(R.id.btn_i_know)
    public void onIKnowClick(View view) {
        AppValue.setAsBoolean("RECOMMEND_FIRST_READ", false);
        rlRecommendedTip.setClickable(false);
        rlRecommendedTip.setEnabled(false);
        recyclerView.setEnabled(true);
        recyclerView.setClickable(true);
        rlRecommendedTip.setVisibility(View.GONE);
        ivBlingblingTip.setVisibility(View.GONE);
        tvRecommendTip.setVisibility(View.GONE);
    }

    /**
     * Acts only when userShares is empty, and differs from refreshNetWorkErrorUi only in its
     * title: to_share_post after a successful but empty load, network_error after a failure.
     */
    private void refreshNoUserShareUi() {
        if (userShares.size() == 0) {
            mRlBg.setVisibility(View.VISIBLE);
            mIvBgIcon.setImageResource(R.mipmap.all_ic_problem);
            mTvTitle.setText(getString(R.string.to_share_post));
        } else {
            mRlBg.setVisibility(View.GONE);
        }
    }

    private void refreshNetWorkErrorUi() {
        if (userShares.size() == 0) {
            mRlBg.setVisibility(View.VISIBLE);
            mIvBgIcon.setImageResource(R.mipmap.all_ic_problem);
            mTvTitle.setText(getString(R.string.network_error));
        } else {
            mRlBg.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when a refresh or load-more begins; each outcome handler shows the background again if
     * the list is still empty.
     */
    private void hideBg() {
        mRlBg.setVisibility(View.GONE);
    }

    /**
     * An empty list gives a null cursor, which makes the request the same as a first-page load.
     * Example: after a first page of 10 items, the request passes the 10th item's createTime, and
     * a returned page of 0 items adds nothing and shows the no-more-content toast.
     */
    private void loadMore() {
        logger.i("zxz", "loadMore-----------");
        // Pages are keyed by the creation time of the last loaded item
        final UserShare userShare = userShares.isEmpty() ? null : userShares.get(userShares.size() - 1);
        ShareApi.listUserSharePage(NUM_OF_PAGE, userShare != null ? userShare.getCreateTime() : null, LoginUser.getInstance().getUserToken())
                .subscribe(
                        new InstaApiSubscriber<ListUserSharePageResultData>() {
                            @Override
                            public void onApiSuccess(ListUserSharePageResultData data) {
                                List<UserShare> list = data.userShares;
                                userShares.addAll(list);
                                userShareAdapter.notifyDataSetChangedWrapper();
                                refreshLayout.endLoadingMore();
                                if (list.isEmpty()) {
                                    toast(getString(R.string.nomore_content));
                                }
                                refreshNoUserShareUi();
                            }

                            @Override
                            public void onApiError(InstaApiError error) {
                                toast(error.errorMsg);
                                refreshLayout.endLoadingMore();
                                refreshNetWorkErrorUi();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                refreshLayout.endLoadingMore();
                                refreshNetWorkErrorUi();
                            }
                        });
    }

    /**
     * A pull-down always restarts from the first page.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        hideBg();
        reloadData();
    }

    /**
     * Returning true keeps the load-more footer active until loadMore calls endLoadingMore, which
     * it does on success and on both error paths.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        hideBg();
        loadMore();
        return true;
    }

    /**
     * Without a network the tap only shows a toast. Otherwise the chosen item is passed through
     * WebviewPlayerManager as shared state, since the intent carries no extras, and the player
     * starts with request code 0.
     */
    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        if (!Utils.checkNetworkIsEnable(this)) {
            toast(getString(R.string.disable_read));
            return;
        }
        UserShare userShare = userShares.get(position);
        WebviewPlayerManager.getInstance().setUserShare(userShare);
        Intent intent = new Intent(this, WebviewPlayerActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Result code 20 from the player shows delete_success and removes the item
     * WebviewPlayerManager still holds, which is the one set in onRVItemClick. The request code is
     * not checked, and the removal matches by equals.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 20) {
            toast(getString(R.string.delete_success));
            userShares.remove(WebviewPlayerManager.getInstance().getUserShare());
            userShareAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tapping the header bar jumps the list back to its top.
     */
    @OnClick(R.id.headerBar)
    public void onHeaderBarClick(View view) {
        recyclerView.scrollToPosition(0);
    }
}
