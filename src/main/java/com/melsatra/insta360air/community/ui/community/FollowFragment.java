/*
 * Shows the community follow tab: a list of recommended users, an empty placeholder, followed
 * users' feeds and a footer, with a sign-in/sign-up panel that covers it while no user is logged
 * in. newInstance fixes the section order under string keys. initCommunityData and login-status
 * events both go through initDataWithUser, which either hides the panel and starts refreshing or
 * shows it and disables pull-down. refreshData and loadMoreData send controller requests tagged
 * with event ids kept in fields. The EventBus handlers apply only responses whose id matches, fill
 * the "feed" section and store the feed-time cursor that the next load-more sends. onDataChanged
 * then sets footer and placeholder visibility from whether "feed" holds anything.
 */
package com.melsatra.insta360air.community.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetFeedRecommendUsersEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetFollowPostsBeanEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.EmptyData;
import com.melsatra.insta360air.community.ui.community.data.FeedData;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.data.RecommendUserData;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360air.ui.account.AccountSignupIndexActivity;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowFragment extends BaseCommunityFragment {

    /**
     * Builds the fragment with its list sections in display order; the keys given here are the
     * ones the handlers and onDataChanged later use to find each section, so renaming one here
     * breaks those lookups.
     */
    public static FollowFragment newInstance() {
        FollowFragment fragment = new FollowFragment();
        AdapterData data = new AdapterData();
        data.addAtLast("recommend_user", new RecommendUserData());
        // The placeholder is the default empty height minus 56dp, converted to pixels for the
        // device density.
        data.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - SystemUtils.dp2px(56.0f)));
        data.addAtLast("feed", new FeedData(true));
        data.addAtLast("footer", new FooterData(false));
        fragment.mAdapterData = data;
        return fragment;
    }

    /**
     * Panel holding the sign-in and sign-up buttons; shown or hidden by initDataWithUser.
     */
    ScrollView mScrollLoginView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mScrollLoginView = (ScrollView) view.findViewById(R.id.follow_fragment_login_view);
        view.findViewById(R.id.follow_fragment_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountSigninIndexActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.follow_fragment_signup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountSignupIndexActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Runs whenever the login state may have changed; a null LoginUser instance counts as logged
     * out. Logged out, pull-down refresh is disabled and no refresh is started, so the panel is
     * the only content.
     */
    public void initDataWithUser() {
        if (LoginUser.getInstance() != null) {
            mScrollLoginView.setVisibility(View.GONE);
            mRefreshLayout.setPullDownRefreshEnable(true);
            mRefreshLayout.beginRefreshing();
        } else {
            mScrollLoginView.setVisibility(View.VISIBLE);
            mRefreshLayout.setPullDownRefreshEnable(false);
        }
    }

    @Override
    void refreshData() {
        if (LoginUser.getInstance() != null) {
            // Resets the paging cursor to -1 so a later load-more cannot continue from a stale
            // time; -1 is also what the first-page request sends.
            mAdapterData.setCurrentFeedTime(-1L);
            // A new id is taken before each request, so a response to an older request no longer
            // matches its field and is dropped by the handlers.
            mGetFollowPostsBeanEventId = AirApplication.getInstance().getEventId();
            mGetFeedRecommendUsersEventId = AirApplication.getInstance().getEventId();
            AirCommunityController.getInstance().getFeedRecommendUsers(mGetFeedRecommendUsersEventId);
            AirCommunityController.getInstance().getFollowPostsBeans(mGetFollowPostsBeanEventId, -1L, true);
            UmengCommunityAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
        }
    }

    @Override
    void loadMoreData() {
        if (LoginUser.getInstance() != null) {
            mGetMoreFollowPostsBeanEventId = AirApplication.getInstance().getEventId();
            // Sends the feed time stored from the last successful response, so each page continues
            // where the previous one ended.
            AirCommunityController.getInstance().getFollowPostsBeans(mGetMoreFollowPostsBeanEventId, mAdapterData.getCurrentFeedTime(), false);
            UmengCommunityAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
        }
    }

    @Override
    String getTabName() {
        return AirApplication.getInstance().getString(R.string.follow_tab);
    }

    @Override
    void stayAnalytics() {
        UmengCommunityAnalytics.Community_StayFollow();
    }

    /**
     * Ids of the latest load-more, refresh and recommended-user requests; each handler compares a
     * response's id with these to decide whether to apply it.
     */
    private int mGetMoreFollowPostsBeanEventId;
    private int mGetFollowPostsBeanEventId;
    private int mGetFeedRecommendUsersEventId;

    @Override
    void initCommunityData() {
        initDataWithUser();
    }

    @Override
    String onFragmentStayEventName() {
        return AnalyticsEvent.Community_StayFollow.getEventId();
    }

    @Override
    AnalyticsEvent getAnalyticsEntryName() {
        return AnalyticsEvent.Community_ClickFollowTab;
    }

    /**
     * Reruns the login check on the main thread, so logging in starts a refresh and logging out
     * brings the panel back.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        initCommunityData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetFeedRecommendUsersEvent(AirCommunityGetFeedRecommendUsersEvent event) {
        // Only the matching success response replaces the recommended users; errors leave the
        // previous users unchanged and show no toast.
        if (event.getEventId() == mGetFeedRecommendUsersEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setRecommendUsers(mAdapter, "recommend_user", event.getRecommendUsers());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetFollowPostsBeanEvent(AirCommunityGetFollowPostsBeanEvent event) {
        // First-page result: replaces the feed section, sets the footer with true for a refresh,
        // and stores the returned feed time as the next cursor. On error, only a toast and the
        // footer update happen, and the cursor is kept.
        if (event.getEventId() == mGetFollowPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setFeedData(mAdapter, "feed", event.getFollowPostsBean().getFeeds());
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowPostsBean() != null ? event.getFollowPostsBean().getFeeds().size() : 0, event, true);
                mAdapterData.setCurrentFeedTime(event.getFollowPostsBean().getFeedTime());
            } else {
                CommunityUtils.showErrorToast((BaseActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowPostsBean() != null ? event.getFollowPostsBean().getFeeds().size() : 0, event, true);
            }
            // Only results of type NETWORK end the refreshing state; other result types update the
            // list but leave it running.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            onDataChanged(event.getErrorCode());
        }
        // Load-more result: like the refresh branch, but appends to the feed section and passes
        // false to both the footer and the delegate, marking it as a load-more.
        if (event.getEventId() == mGetMoreFollowPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addFeedData(mAdapter, "feed", event.getFollowPostsBean().getFeeds());
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowPostsBean() != null ? event.getFollowPostsBean().getFeeds().size() : 0, event, false);
                mAdapterData.setCurrentFeedTime(event.getFollowPostsBean().getFeedTime());
            } else {
                CommunityUtils.showErrorToast((BaseActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getFollowPostsBean() != null ? event.getFollowPostsBean().getFeeds().size() : 0, event, false);
            }
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    /**
     * With no feeds, the footer is hidden and the empty placeholder is set for the error code.
     * With feeds, the footer is shown and the placeholder cleared, so a failed refresh over an
     * empty list shows the placeholder, not a bare footer.
     */
    @Override
    void onDataChanged(int errorCode) {
        boolean isEmpty = AdapterUtils.isDataEmpty(mAdapter, "feed");
        AdapterUtils.setVisible(mAdapter, "footer", !isEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isEmpty, mAdapter, errorCode);
    }
}
