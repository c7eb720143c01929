/*
 * Shows the community hot tab: a search row, a banner carousel, an empty placeholder, hot posts
 * and a footer. initCommunityData attaches the banner click routing and starts the refresh layout
 * refreshing. refreshData asks the controller for the first page of hot posts and the banners, and
 * for a logged-in user also sends a follow-official request. Each request is tagged with an event
 * id kept in a field, and the EventBus handlers apply only matching responses. Post responses
 * store the last post id as the paging cursor that loadMoreData sends next. mRefreshCount changes
 * where scrollToHead scrolls once the first network refresh has landed.
 */
package com.melsatra.insta360air.community.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetBannersBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetHotPostsBeanEvent;
import com.melsatra.insta360air.community.model.struct.Banner;
import com.melsatra.insta360air.community.model.struct.Tag;
import com.melsatra.insta360air.community.model.struct.WebView;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.BannerData;
import com.melsatra.insta360air.community.ui.community.data.EmptyData;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.data.PostData;
import com.melsatra.insta360air.community.ui.community.data.SearchData;
import com.melsatra.insta360air.community.ui.community.view.PostView;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.common.WebPageActivity;
import com.melsatra.insta360air.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotFragment extends BaseCommunityFragment {

    /**
     * Builds the fragment with its sections in display order; the string keys are how the handlers
     * and onDataChanged address each section.
     */
    public static HotFragment newInstance() {
        HotFragment fragment = new HotFragment();
        AdapterData data = new AdapterData();
        data.addAtLast("search", new SearchData(true));
        data.addAtLast("banner", new BannerData(true));
        // Placeholder height is the default empty height minus 56dp in pixels.
        data.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - SystemUtils.dp2px(56.0f)));
        data.addAtLast("post", new PostData(true, PostView.Mode.DEFAULT));
        data.addAtLast("footer", new FooterData(false));
        fragment.mAdapterData = data;
        return fragment;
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

    @Override
    void refreshData() {
        // Clears the paging cursor; the first-page request below sends null directly, and the
        // handlers set the cursor again from the response's last id.
        mAdapterData.setCurrentId(null);
        mGetHotPostsBeanEventId = AirApplication.getInstance().getEventId();
        mGetBannersBeanEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getHotPostsBean(mGetHotPostsBeanEventId, null, true);
        AirCommunityController.getInstance().getBanners(mGetBannersBeanEventId);
        // The follow-official request gets its own fresh id, and no field keeps that id, so this
        // file ignores its outcome.
        if (LoginUser.getInstance() != null) {
            AirCommunityController.getInstance().doFollowOfficial(AirApplication.getInstance().getEventId());
        }
        UmengCommunityAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
    }

    @Override
    void loadMoreData() {
        mGetMoreHotPostsBeanEventId = AirApplication.getInstance().getEventId();
        // Continues from the last post id stored by the previous successful response, or from null
        // if none has been stored since the last refresh.
        AirCommunityController.getInstance().getHotPostsBean(mGetMoreHotPostsBeanEventId, mAdapterData.getCurrentId(), false);
        UmengCommunityAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
    }

    @Override
    String getTabName() {
        return AirApplication.getInstance().getString(R.string.top_posts);
    }

    @Override
    void stayAnalytics() {
        UmengCommunityAnalytics.Community_StayFeatured();
    }

    /**
     * Ids of the latest first-page, banner and load-more requests, used to discard responses to
     * superseded requests.
     */
    private int mGetHotPostsBeanEventId;
    private int mGetBannersBeanEventId;
    private int mGetMoreHotPostsBeanEventId;


    @Override
    void initCommunityData() {
        // Routes a banner tap by its type string: account opens that user's home, share_post opens
        // the single post, webview opens the banner's url titled with the banner title, share_tag
        // records a tag entry tagged "banner" with the banner id and opens the tag, and signin
        // runs the login check. Unlisted types open nothing, and a share_tag banner without a tag
        // does nothing, yet every tap still logs its position and id.
        mAdapter.setOnClickBannerListener(new BaseCommunityAdapter.IOnClickBannerListener() {
            @Override
            public void onBannerClick(BGABanner banner, ImageView itemView, Banner model, int position) {
                switch (model.getType()) {
                    case "account":
                        int uid = model.detailUserId;
                        UserHomeActivity.launch(getActivity(), uid, model.detailUserName, mAdapter.getAdapterName());
                        break;
                    case "share_post":
                        String postId = model.getDetailPostId();
                        SinglePostListActivity.launch(getActivity(), postId, false, true, mAdapter.getAdapterName());
                        break;
                    case "webview":
                        WebView webView = model.getDetailWebView();
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("title", model.getTitle());
                        intent.putExtra("url", webView.getUrl());
                        getActivity().startActivity(intent);
                        break;
                    case "share_tag":
                        Tag tag = model.getDetailTag();
                        if (tag != null) {
                            AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(), tag.value, "banner", String.valueOf(model.getId()));
                            TagActivity.launch(getActivity(), tag.getValue(), tag.getValue());
                        }
                        break;
                    case "signin":
                        CommunityUtils.checkLogin(getActivity());
                        break;
                }
                UmengCommunityAnalytics.Community_ClickBanner(position, model.getId());
            }
        });
        // Starts the refresh layout refreshing once the click listener is in place.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    String onFragmentStayEventName() {
        return AnalyticsEvent.Community_StayFeatured.getEventId();
    }

    @Override
    AnalyticsEvent getAnalyticsEntryName() {
        return AnalyticsEvent.Community_ClickHotTab;
    }

    /**
     * Number of NETWORK first-page results handled so far; 0 until the first one arrives.
     */
    private int mRefreshCount = 0;

    @Override
    public void scrollToHead() {
        // Until a network refresh has been counted, scrolls to position 1; afterwards to position
        // 0. In the post handler scrollToHead runs before the increment, so the first network
        // refresh still scrolls to 1 and later refreshes scroll to 0.
        if (mRefreshCount == 0) {
            scrollTo(1);
        } else {
            scrollTo(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetHotPostsBeanEvent(AirCommunityGetHotPostsBeanEvent event) {
        // First-page result: replaces the post section, sets the footer as a refresh, and stores
        // the last post id as the next cursor. Errors show a toast and update only the footer,
        // leaving both the posts and the cursor as they were.
        if (event.getEventId() == mGetHotPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setPostData(mAdapter, "post", event.getHotPostsBeans().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getHotPostsBeans() != null ? event.getHotPostsBeans().getPosts().size() : 0, event, true);
                mAdapterData.setCurrentId(event.getHotPostsBeans().getLastId());
            } else {
                CommunityUtils.showErrorToast((BaseActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getHotPostsBeans() != null ? event.getHotPostsBeans().getPosts().size() : 0, event, true);
            }

            // Only a NETWORK result ends the refresh, scrolls to the head and counts toward
            // mRefreshCount; other result types fill the list without doing any of these.
            if(event.getResultType() == AirCommunityEvent.ResultType.NETWORK){
                mDelegate.stopRefreshingOrLoading(true);
                scrollToHead();
                mRefreshCount++;
            }
            onDataChanged(event.getErrorCode());
        }
        // Load-more result: appends posts, passes false to the footer and the delegate, and
        // advances the cursor; on error the cursor is kept, so a retry asks for the same page.
        if (event.getEventId() == mGetMoreHotPostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addPostData(mAdapter, "post", event.getHotPostsBeans().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getHotPostsBeans() != null ? event.getHotPostsBeans().getPosts().size() : 0, event, false);
                mAdapterData.setCurrentId(event.getHotPostsBeans().getLastId());
            } else {
                CommunityUtils.showErrorToast((BaseActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getHotPostsBeans() != null ? event.getHotPostsBeans().getPosts().size() : 0, event, false);
            }
            if(event.getResultType() == AirCommunityEvent.ResultType.NETWORK){
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetBannersBeanEvent(AirCommunityGetBannersBeanEvent event) {
        // Banners change only on a matching success; a failed banner request keeps the current
        // banners and shows no toast.
        if (event.getEventId() == mGetBannersBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setBannerData(mAdapter, "banner", event.getBannersBean().getBanners());
            }
        }
    }

    /**
     * Footer visibility and the empty placeholder depend only on the post section. Banners and
     * search stay as they are, so an empty post list still shows the placeholder beneath them.
     */
    @Override
    void onDataChanged(int errorCode) {
        boolean isEmpty = AdapterUtils.isDataEmpty(mAdapter, "post");
        AdapterUtils.setVisible(mAdapter, "footer", !isEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isEmpty, mAdapter, errorCode);
    }
}
