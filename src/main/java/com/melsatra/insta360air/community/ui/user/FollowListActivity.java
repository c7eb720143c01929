/*
 * Shows a paginated, pull-to-refresh list of either the followers of a user or the users that user
 * follows. The boolean extra "follow_or_following" sets mIsFollowList, which picks the header
 * title and whether requests go to getFollowerBean or getFollowingBean. The list model holds an
 * empty placeholder, a follow section and a footer, and is driven by a BaseCommunityDelegate. Its
 * refresh and load-more callbacks issue id-tagged requests, and the AirCommunityGetFollowBeanEvent
 * reply is matched against those ids on the main thread. Tapping a user opens that user's home
 * screen.
 */
package com.melsatra.insta360air.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetFollowBeanEvent;
import com.melsatra.insta360air.community.model.struct.User;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360air.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.EmptyData;
import com.melsatra.insta360air.community.ui.community.data.FollowData;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.widget.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowListActivity extends BaseActivity {

    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;
    BGARefreshLayout mRefreshLayout;

    private int mUserId;
    /**
     * True means the follower list, false means the following list. Read from the
     * "follow_or_following" extra, where a missing key yields false.
     */
    private boolean mIsFollowList;
    /**
     * Each id ties a reply to the latest refresh or load-more request. Replies with any other id
     * are ignored.
     */
    private int mGetNewFollowBeanEventId;
    private int mGetMoreFollowBeanEventId;

    private AdapterData mAdapterData;
    private BaseCommunityAdapter mAdapter;
    private BaseCommunityDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_follow);

        mHeaderBar = (HeaderBar) findViewById(R.id.user_follow_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_follow_list);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.user_follow_refresh);

        // Tapping the header bar scrolls the list back to the top. mDelegate is assigned later in
        // onCreate, before any tap can arrive.
        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.scrollTo(0);
            }
        });

        // getExtras() must be non-null, and a missing "user_id" key yields 0.
        mUserId = getIntent().getExtras().getInt("user_id");
        mIsFollowList = getIntent().getExtras().getBoolean("follow_or_following");

        mAdapterData = new AdapterData();
        // Rows appear in the order added: empty placeholder, users, footer. The footer starts with
        // false and is toggled by onDataChanged.
        mAdapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight()));
        mAdapterData.addAtLast("follow", new FollowData(true));
        mAdapterData.addAtLast("footer", new FooterData(false));

        mAdapter = new BaseCommunityAdapter(this, "FollowList");
        mAdapter.setData(mAdapterData);
        mAdapter.setOnClickFollowViewListener(new BaseCommunityAdapter.IOnClickFollowViewListener() {
            @Override
            public void onUserClick(User user) {
                // Opens the tapped user's home screen, passing "FollowList" as its last argument.
                UserHomeActivity.launch(FollowListActivity.this, user.getUserId(), user.getUsername(), "FollowList");
            }
        });
        mDelegate = new BaseCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                // A refresh always asks for page 1. The stored page is updated only from the
                // reply.
                mGetNewFollowBeanEventId = AirApplication.getInstance().getEventId();
                if (mIsFollowList) {
                    AirCommunityController.getInstance().getFollowerBean(mGetNewFollowBeanEventId, mUserId, 1);
                } else {
                    AirCommunityController.getInstance().getFollowingBean(mGetNewFollowBeanEventId, mUserId, 1);
                }
            }

            @Override
            public void onLoadMoreData() {
                // Load-more asks for the stored page plus one without advancing it. The counter
                // changes only on a successful reply, so a failed attempt retries the same page:
                // with page 2 stored, page 3 is requested.
                mGetMoreFollowBeanEventId = AirApplication.getInstance().getEventId();
                if (mIsFollowList) {
                    AirCommunityController.getInstance().getFollowerBean(mGetMoreFollowBeanEventId, mUserId, mAdapterData.getCurrentPage() + 1);
                } else {
                    AirCommunityController.getInstance().getFollowingBean(mGetMoreFollowBeanEventId, mUserId, mAdapterData.getCurrentPage() + 1);
                }
            }

            @Override
            public void onItemDeleted() {
                // After a row is deleted, the empty state is recomputed with error code 0, the
                // same code a successful reply carries.
                onDataChanged(0);
            }
        });

        if (mIsFollowList) {
            mHeaderBar.setTitle(AirApplication.getInstance().getString(R.string.follower));
        } else {
            mHeaderBar.setTitle(AirApplication.getInstance().getString(R.string.following));
        }

        // No other code here requests data, so the first page depends on this call starting the
        // refresh.
        mRefreshLayout.beginRefreshing();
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
        // The delegate is paused before the base class's onPause runs.
        mDelegate.onPause();
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // Any login status change closes this screen.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetFollowBeanEvent(AirCommunityGetFollowBeanEvent event) {
        // Refresh reply: the returned users replace the follow section, and true tells the footer
        // this was a refresh.
        if (event.getEventId() == mGetNewFollowBeanEventId) {

            if (event.getErrorCode() == 0) {
                AdapterUtils.setFollowData(mAdapter, "follow", event.getFollowBean().getUsers());
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowBean() != null && event.getFollowBean() != null ? event.getFollowBean().getUsers().size() : 0, event, true);
                // The page number comes from the server's reply.
                mAdapterData.setCurrentPage(event.getFollowBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowBean() != null && event.getFollowBean() != null ? event.getFollowBean().getUsers().size() : 0, event, true);
            }

            // Only network results stop the refresh indicator.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }

            // Runs on success and on failure, so the empty placeholder always reflects the latest
            // error code.
            onDataChanged(event.getErrorCode());
        }
        // Load-more reply: users are appended, and false marks the footer update as a load-more.
        if (event.getEventId() == mGetMoreFollowBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addFollowData(mAdapter, "follow", event.getFollowBean().getUsers());
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowBean() != null ? event.getFollowBean().getUsers().size() : 0, event, false);
                mAdapterData.setCurrentPage(event.getFollowBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowBean() != null ? event.getFollowBean().getUsers().size() : 0, event, false);
            }

            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                // The false argument marks a load-more stop, in contrast to the true used in the
                // refresh branch.
                mDelegate.stopRefreshingOrLoading(false);
            }


            onDataChanged(event.getErrorCode());
        }
    }

    /**
     * The footer is shown only while at least one user is listed. Otherwise the empty placeholder
     * is shown, and the error code is passed on to it.
     */
    private void onDataChanged(int errorCode) {
        boolean isDataEmpty = AdapterUtils.isDataEmpty(mAdapter, "follow");

        AdapterUtils.setVisible(mAdapter, "footer", !isDataEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isDataEmpty, mAdapter, errorCode);
    }
}
