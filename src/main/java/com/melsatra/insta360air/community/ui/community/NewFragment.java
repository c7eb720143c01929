/*
 * Shows the newest community posts as one tab. `newInstance` builds the adapter sections search,
 * empty, post and footer, in that order. `refreshData` and `loadMoreData` each ask
 * `AirCommunityController` for posts under a fresh event id and keep that id.
 * `onAirCommunityGetNewPostsBeanEvent` then uses the id to send each reply to the refresh branch
 * or the load-more branch. Every request also carries `mQueue` and `mQueueIndex`, which only
 * network replies update, and the load-more cursor kept in `mAdapterData`.
 */
package com.melsatra.insta360air.community.ui.community;

import android.os.Bundle;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetNewPostsBeanEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.EmptyData;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.data.PostData;
import com.melsatra.insta360air.community.ui.community.data.SearchData;
import com.melsatra.insta360air.community.ui.community.view.PostView;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewFragment extends BaseCommunityFragment {

    /**
     * Ids of the newest refresh and load-more requests; a reply whose id matches neither changes
     * nothing in the handler.
     */
    private int mGetNewPostsBeanEventId;
    private int mGetMoreNewPostsBeanEventId;
    /**
     * Counts refresh replies that came from the network; `scrollToHead` only checks whether it is
     * still zero.
     */
    private int mRefreshCount = 0;

    public static NewFragment newInstance() {
        NewFragment newFragment = new NewFragment();
        AdapterData adapterData = new AdapterData();
        adapterData.addAtLast("search", new SearchData(true));
        // The empty section's height is the default empty height less 56dp.
        adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - SystemUtils.dp2px(56f)));
        adapterData.addAtLast("post", new PostData(true, PostView.Mode.DEFAULT));
        adapterData.addAtLast("footer", new FooterData(false));
        newFragment.mAdapterData = adapterData;
        return newFragment;
    }

    /**
     * Sent with every request; only a successful network refresh reply raises it by one, and
     * load-more replies leave it unchanged.
     */
    private int mQueueIndex = 0;
    /**
     * Starts empty and is replaced by the queue of each successful network reply, for refresh and
     * load-more alike.
     */
    private String mQueue = "";

    @Override
    protected void handleArguments(Bundle bundle) {
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
    }

    @Override
    void refreshData() {
        // Clears the cursor, so a load-more sent before this refresh's reply also sends a null
        // current id.
        mAdapterData.setCurrentId(null);
        mGetNewPostsBeanEventId = AirApplication.getInstance().getEventId();
        // The final true marks a refresh; `loadMoreData` passes false and the saved cursor instead
        // of null.
        AirCommunityController.getInstance().getNewPostsBean(mGetNewPostsBeanEventId, null, mQueue, mQueueIndex, true);
        UmengCommunityAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
    }

    @Override
    void loadMoreData() {
        mGetMoreNewPostsBeanEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getNewPostsBean(mGetMoreNewPostsBeanEventId, mAdapterData.getCurrentId(), mQueue, mQueueIndex, false);
        UmengCommunityAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
    }

    @Override
    String getTabName() {
        return AirApplication.getInstance().getString(R.string.new_str);
    }
    
    @Override
    void stayAnalytics() {
        UmengCommunityAnalytics.Community_StayNew();
    }
    
    @Override
    void initCommunityData() {
        mRefreshLayout.beginRefreshing();
    }
    
    @Override
    String onFragmentStayEventName() {
        return AnalyticsEvent.Community_StayNew.getEventId();
    }
    
    @Override
    AnalyticsEvent getAnalyticsEntryName() {
        return AnalyticsEvent.Community_ClickNewTab;
    }

    @Override
    public void scrollToHead() {
        // Gives 1 until the first network refresh reply has been counted, and 0 afterwards.
        if (mRefreshCount == 0) {
            scrollTo(1);
        } else {
            scrollTo(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetNewPostsBeanEvent(AirCommunityGetNewPostsBeanEvent event) {
        if (event.getEventId() == mGetNewPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                // Replaces the post section with the reply's posts; load-more calls `addPostData`
                // to append instead.
                AdapterUtils.setPostData(mAdapter, "post", event.getNewPostsBean().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getNewPostsBean() != null ? event.getNewPostsBean().getPosts().size() : 0, event,
                        true);
                // Saves the reply's last id as the cursor for the next `loadMoreData`.
                mAdapterData.setCurrentId((event.getNewPostsBean().getLastId()));
                // Only network replies move the queue forward, so a non-network reply keeps the
                // same queue and index for the next request.
                if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                    mQueueIndex++;
                    mQueue = event.getQueue();
                }
            } else {
                CommunityUtils.showErrorToast((BaseActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getNewPostsBean() != null ? event.getNewPostsBean().getPosts().size() : 0, event,
                        true);
            }
            // Only a network reply stops the refresh indicator, so a non-network reply for the
            // same id updates the list while refreshing goes on.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
                scrollToHead();
                // Counted after `scrollToHead`, so the first network reply scrolls to position 1
                // and later ones scroll to 0.
                mRefreshCount++;
            }
            onDataChanged(event.getErrorCode());
        }

        if (event.getEventId() == mGetMoreNewPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addPostData(mAdapter, "post", event.getNewPostsBean().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getNewPostsBean() != null ? event.getNewPostsBean().getPosts().size() : 0, event,
                        false);
                mAdapterData.setCurrentId((event.getNewPostsBean().getLastId()));
                // A load-more reply updates the queue but not `mQueueIndex`.
                if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                    mQueue = event.getQueue();
                }
            } else {
                CommunityUtils.showErrorToast((BaseActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getNewPostsBean() != null ? event.getNewPostsBean().getPosts().size() : 0, event,
                        false);
            }
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    @Override
    void onDataChanged(int errorCode) {
        // When the post section is empty the footer is hidden and the empty section gets the error
        // code; otherwise the footer is shown.
        boolean isDataEmpty = AdapterUtils.isDataEmpty(mAdapter, "post");
        AdapterUtils.setVisible(mAdapter, "footer", !isDataEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isDataEmpty, mAdapter, errorCode);
    }

}
