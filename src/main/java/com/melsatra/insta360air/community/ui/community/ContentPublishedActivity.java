/*
 * Shows a paged, pull-to-refresh list of posts. The list is loaded through AirCommunityController
 * requests, and the results come back as EventBus events matched by request id.
 * BaseCommunityDelegate calls onRefreshData or onLoadMoreData. Each call sends a page request
 * under a fresh id. The subscriber then replaces or appends rows, stores the returned page,
 * updates the footer, and toggles between the empty view and the footer. A recovery dialog can be
 * opened from the header button or from the empty view. A successful recovery with a nonzero count
 * starts a new refresh.
 */
package com.melsatra.insta360air.community.ui.community;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityContentPublishedEvent;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.event.AirCommunityRecoveryEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.ContentPublishedData;
import com.melsatra.insta360air.community.ui.community.data.EmptyData;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.widget.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContentPublishedActivity extends BaseActivity implements BaseCommunityDelegate.IOnDataChangeListener {

    /**
     * Fragment tag shared by both places that open the recovery dialog.
     */
    private static final String DIALOG_RECOVERY_UNLIST = "dialog_recovery_unlist";

    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;
    private BaseCommunityDelegate mDelegate;
    /**
     * Ids of the latest refresh and load-more requests. A reply carrying any other id is ignored,
     * so a reply to an older request that is overwritten here is dropped.
     */
    private int mRefreshId;
    private int mGetMoreId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_published);
        UmengCommunityAnalytics.Click_Unlist();
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.community_content_published_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_content_published_header_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.community_content_published_recycler_view);

        mHeaderBar.setTitle(AirApplication.getInstance().getString(R.string.post));

        mAdapter = new BaseCommunityAdapter(this, "ContentPublishedList");
        mAdapterData = new AdapterData();

        // The empty placeholder's first item gets an extra button label; tapping that button opens
        // the recovery dialog.
        EmptyData emptyData = new EmptyData(true, AdapterUtils.getDefaultEmptyHeight());
        emptyData.get(0).setExtraBtnText(AirApplication.getInstance().getString(R.string.recovery_share));
        // Sections are added in the order empty, content, footer. The string keys must match those
        // passed to AdapterUtils in the event handlers and in onDataChanged.
        mAdapterData.addAtLast("empty", emptyData);

        mAdapterData.addAtLast("content_published", new ContentPublishedData());
        mAdapterData.addAtLast("footer", new FooterData(false));
        mAdapter.setData(mAdapterData);
        mAdapter.setOnClickEmptyViewExtraListener(new BaseCommunityAdapter.IOnClickEmptyViewExtraListener() {
            @Override
            public void onClickExtraBtn() {
                AirCommunityRecoveryDialog dialog = new AirCommunityRecoveryDialog();
                dialog.show(getFragmentManager(), DIALOG_RECOVERY_UNLIST);
            }
        });
        // Built after the adapter has its data. This activity is passed as the data-change
        // listener, so the delegate drives the refresh and load-more callbacks below.
        mDelegate = new BaseCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, this);


        // Shows the refresh indicator as soon as the screen is created.
        mRefreshLayout.beginRefreshing();

        mHeaderBar.setOnClickBtnExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirCommunityRecoveryDialog dialog = new AirCommunityRecoveryDialog();
                dialog.show(getFragmentManager(), DIALOG_RECOVERY_UNLIST);
            }
        });

        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the header bar scrolls the list back to the first position.
                mDelegate.scrollTo(0);
            }
        });
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    @Override
    public void onRefreshData() {
        // A refresh always restarts at page 1 before sending the request.
        mAdapterData.setCurrentPage(1);
        mRefreshId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getContentPublished(mRefreshId, mAdapterData.getCurrentPage());
    }

    @Override
    public void onLoadMoreData() {
        mGetMoreId = AirApplication.getInstance().getEventId();
        // Asks for the next page without changing the stored page. For example, with current page
        // 3 it requests page 4, and the page is only advanced when a successful reply arrives. A
        // failed load therefore leaves the page at 3, and a retry asks for page 4 again.
        AirCommunityController.getInstance().getContentPublished(mGetMoreId, mAdapterData.getCurrentPage() + 1);
    }

    @Override
    public void onItemDeleted() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityContentPublishedEvent(AirCommunityContentPublishedEvent event) {
        // Refresh and load-more replies are checked separately; each one updates only its own
        // request's state.
        if (event.getEventId() == mRefreshId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setContentPublishedData(mAdapter, "content_published", event.getContentPublishedsBean().getPosts());
                mAdapterData.setCurrentPage(event.getContentPublishedsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
            }
            // When the reply carries no bean, the post count is treated as 0. The final true marks
            // this as a refresh rather than a load-more.
            AdapterUtils.setFooterStatus(mAdapter, event.getContentPublishedsBean() != null ? event.getContentPublishedsBean().getPosts().size() : 0, event, true);

            // Only network results stop the refresh indicator; results of other types leave it as
            // it is.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            // Runs on errors as well, passing the error code so the empty view can reflect the
            // failure.
            onDataChanged(event.getErrorCode());
        }

        if (event.getEventId() == mGetMoreId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addContentPublishedData(mAdapter, "content_published", event.getContentPublishedsBean().getPosts());
                mAdapterData.setCurrentPage(event.getContentPublishedsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
            }
            AdapterUtils.setFooterStatus(ContentPublishedActivity.this.mAdapter, event.getContentPublishedsBean() != null ? event.getContentPublishedsBean().getPosts().size() : 0, event, false);
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityRecoveryEvent(AirCommunityRecoveryEvent event) {
        // Reloads only when the recovery succeeded and reported a nonzero count.
        if (event.getErrorCode() == 0 && event.getCount() != 0) {
            mRefreshLayout.beginRefreshing();
        }
    }

    private void onDataChanged(int errorCode) {
        // When the content section is empty, the footer is hidden and the empty placeholder is
        // set; otherwise the footer is shown.
        boolean isEmpty = AdapterUtils.isDataEmpty(mAdapter, "content_published");
        AdapterUtils.setVisible(mAdapter, "footer", !isEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isEmpty, mAdapter, errorCode);
    }
}
