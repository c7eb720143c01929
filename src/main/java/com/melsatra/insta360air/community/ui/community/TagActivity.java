/*
 * Shows one community tag's page: a tag-info header, a popular-posts grid, a recent-posts grid
 * with paged loading, and an empty-state row, all held in one keyed AdapterData list. A refresh
 * first asks only for the tag info. Once that succeeds, the popular and recent requests go out,
 * each tagged with a fresh event id. Each EventBus handler checks that id before acting and resets
 * it to -2 when its answer comes in, and the footer is set by whichever of the two answers arrives
 * last. Tapping a post passes that section's list to TagPostListActivity through a shared cache
 * keyed by mListId, and the list that comes back replaces the section.
 */
package com.melsatra.insta360air.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityGetSearchTagInfoEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetTagPopularPostsEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetTagRecentPostsEvent;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.EmptyData;
import com.melsatra.insta360air.community.ui.community.data.FadeLineData;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.data.PostImageData;
import com.melsatra.insta360air.community.ui.community.data.TagData;
import com.melsatra.insta360air.community.ui.community.view.PostImageView;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.HeaderBar;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also receives image taps from the adapter so a tapped grid can be opened as a full post list.
 */
public class TagActivity extends BaseActivity implements BaseCommunityAdapter.IOnClickPostImageViewListener {

    /**
     * Page size for the recent grid, used for the first page and for every load-more.
     */
    private static final int DEFAULT_RECENT_PAGE_SIZE = 24;
    /**
     * The popular grid holds a single page of this size, and onActivityResult trims returned lists
     * back to it.
     */
    private static final int DEFAULT_POPULAR_PAGE_SIZE = 6;
    private static final int REQUEST_TAG_POST_LIST_ACTIVITY = 101;

    BGARefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;

    HeaderBar mHeaderBar;

    /**
     * Tag text with every '#' removed; it is sent with every request and passed to the post
     * composer.
     */
    private String mTag;

    private AdapterData mAdapterData;

    /**
     * Id of the pending tag-info request; answers carrying any other id are ignored.
     */
    private int mGetTagInfoEventId;

    /**
     * Cache key for the tapped section's posts, shared with TagPostListActivity and read back on
     * return; it comes from the same event-id counter.
     */
    private int mListId;
    /**
     * True when the last tapped image was in the popular section, false for recent.
     */
    private boolean mIsPopularOrRecent;

    /**
     * -2 means no request is pending; each list handler checks the other field against -2 to learn
     * whether its own answer came last.
     */
    private int mGetTagPopularEventId = -2;
    private int mGetTagRecentEventId = -2;

    private BaseCommunityAdapter mAdapter;
    private PostCommunityDelegate mDelegate;

    /**
     * Id of the latest load-more request; its answer is appended rather than replacing the recent
     * grid.
     */
    private int mGetMoreTagRecentEventId;

    /**
     * The title is optional; when it is empty, onCreate falls back to the tag.
     */
    public static void launch(Context context, String tag, String title) {
        Intent intent = new Intent(context, TagActivity.class);
        intent.putExtra("community_tag", tag);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("community_tag_title", title);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.tag_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.tag_header_bar);

        mRecyclerView = (RecyclerView) findViewById(R.id.tag_post_list);

        findViewById(R.id.floating_post).setOnClickListener(view -> onClickPost());

        // An activity the system recreates keeps the list id and grid it saved, which the post
        // list still open uses.
        mListId = savedInstanceState != null ? savedInstanceState.getInt("community_post_list_id") : AirApplication.getInstance().getEventId();
        mIsPopularOrRecent = savedInstanceState != null && savedInstanceState.getBoolean("community_tag_popular_or_recent_flag");
        mTag = getIntent().getStringExtra("community_tag");
        // Removes every '#', so the tag "#sunset" becomes "sunset" before it is sent to the
        // server.
        if (mTag != null) {
            mTag = mTag.replace("#", "");
        }
        String mTitle = getIntent().getStringExtra("community_tag_title");
        // The title falls back to the stripped tag and is stripped too, so the header gets exactly
        // one leading '#', e.g. "#sunset".
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = mTag;
        }
        if (mTitle != null) {
            mTitle = mTitle.replace("#", "");
        }
        mHeaderBar.setTitle("#" + mTitle);

        mAdapter = new BaseCommunityAdapter(TagActivity.this, "TagInfoList");
        mAdapter.setOnClickPostImageViewListener(this);

        // Sections are added in display order and looked up later by these keys, so the key
        // strings must match the ones used in the handlers below.
        mAdapterData = new AdapterData();
        mAdapterData.addAtLast("tag_info", new TagData());
        mAdapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - SystemUtils.dp2px(56)));
        mAdapterData.addAtLast("popular", new PostImageData(true, PostImageView.SelectMode.NORMAL, PostImageView.Mode.Other, 1));
        mAdapterData.addAtLast("fade_line", new FadeLineData()); // 淡入淡出线分隔Popular和Recent
        mAdapterData.addAtLast("recent", new PostImageData(true, PostImageView.SelectMode.NORMAL, PostImageView.Mode.Other, 2));
        mAdapterData.addAtLast("footer", new FooterData(false));

        mAdapter.setData(mAdapterData);
        StickyRecyclerHeadersDecoration stickyHeader = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(stickyHeader);
        // The sticky-header decoration caches its headers, so they are cleared on every full data
        // change; only onChanged is handled, not item-range notifications.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyHeader.invalidateHeaders();
            }
        });
        // The delegate drives pull-to-refresh and load-more and calls back into refreshData and
        // loadMoreData.
        mDelegate = new PostCommunityDelegate(TagActivity.this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                refreshData();
            }

            @Override
            public void onLoadMoreData() {
                loadMoreData();
            }

            @Override
            public void onItemDeleted() {

            }
        });
        // No request is sent directly here; data loading goes through refreshData from the
        // delegate's refresh callback.
        mRefreshLayout.beginRefreshing();

        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header bar scrolls the list back to the top.
                mDelegate.scrollTo(0);
            }
        });

    }

    public void onClickPost() {
        PostShareActivity.launch(this, mTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("community_post_list_id", mListId);
        outState.putBoolean("community_tag_popular_or_recent_flag", mIsPopularOrRecent);
    }

    /**
     * The delegate is destroyed and dropped before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        mDelegate.destroy();
        mDelegate = null;

        super.onDestroy();
    }

    /**
     * Fetches only the tag info; the popular and recent lists are requested from its handler once
     * it succeeds.
     */
    private void refreshData() {
        mGetTagInfoEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getSearchTagInfo(mGetTagInfoEventId, mTag);
    }

    /**
     * Uses the cursor saved from the last recent page, or from a list returned by
     * TagPostListActivity, so the new page follows on from what is shown.
     */
    private void loadMoreData() {
        mGetMoreTagRecentEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getTagRecentPosts(mGetMoreTagRecentEventId, mTag, DEFAULT_RECENT_PAGE_SIZE, mAdapterData.getCurrentId());
    }

    /**
     * Any change in login status closes this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetSearchTagInfoEvent(AirCommunityGetSearchTagInfoEvent event) {
        // Drops answers to older refreshes.
        if (event.getEventId() == mGetTagInfoEventId) {
            if (event.getErrorCode() == 0 && event.getTagInfoBean() != null) {
                AdapterUtils.setTagInfoData(mAdapter, "tag_info", event.getTagInfoBean());

                // Both grids are emptied before the new requests, so old posts are not shown under
                // fresh tag info.
                AdapterUtils.setPostImageData(mAdapter, "recent", new ArrayList<>());
                AdapterUtils.setPostImageData(mAdapter, "popular", new ArrayList<>());

                if (event.getTagInfoBean().getCampaignTag() != null) {
                    UmengCommunityAnalytics.Community_SearchPageBanner(event.getTagInfoBean().getCampaignTag().getLink(), event.getTagInfoBean().getCampaignTag().getTagValue());
                }

                // Both ids are set before either request goes out, so neither handler sees the
                // other as -2 and sets the footer too early.
                mGetTagRecentEventId = AirApplication.getInstance().getEventId();
                mGetTagPopularEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getTagPopularPosts(mGetTagPopularEventId, mTag, DEFAULT_POPULAR_PAGE_SIZE, null);
                AirCommunityController.getInstance().getTagRecentPosts(mGetTagRecentEventId, mTag, DEFAULT_RECENT_PAGE_SIZE, null);

            } else {
                // On an error or missing info, no list requests are sent and refreshing stops
                // here.
                mDelegate.stopRefreshingOrLoading(true);
            }
            // After a success the grids are still empty at this point, so the empty row shows
            // until posts arrive.
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagPopularPostsEvent(AirCommunityGetTagPopularPostsEvent event) {
        if (event.getEventId() == mGetTagPopularEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setPostImageData(mAdapter, "popular", event.getTagPopularPostsBean().getPosts());
            }
            // Recent has already answered, so this is the last of the pair and sets the footer
            // from the size of the recent grid.
            if (mGetTagRecentEventId == -2) {
                AdapterUtils.setFooterStatus(mAdapter, ((PostImageData) mAdapterData.get("recent")).getPostList().size(), event, true);
            }
            if (event.getEventId() == mGetTagPopularEventId) {
                // Resetting to -2 tells the recent handler that popular has answered.
                mGetTagPopularEventId = -2;
                mDelegate.stopRefreshingOrLoading(true);
            }
        }
        // Runs for every popular-posts event, matched or not, and re-checks the empty state.
        onDataChanged(event.getErrorCode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagRecentPostsEvent(AirCommunityGetTagRecentPostsEvent event) {
        // One handler serves both the first page and load-more; the id tells them apart.
        if (event.getEventId() == mGetTagRecentEventId || event.getEventId() == mGetMoreTagRecentEventId) {
            if (event.getErrorCode() == 0) {
                if (event.getEventId() == mGetTagRecentEventId) {
                    AdapterUtils.setPostImageData(mAdapter, "recent", event.getTagRecentPostsBean().getPosts());
                } else {
                    AdapterUtils.addPostImageData(mAdapter, "recent", event.getTagRecentPostsBean().getPosts());
                }
                // Saves the cursor that the next loadMoreData sends.
                mAdapterData.setCurrentId(event.getTagRecentPostsBean().getCurrentId());
            }
            if (event.getErrorCode() != 0) {
                CommunityUtils.showErrorToast(this, event);
            }
            if (mGetTagPopularEventId == -2) {
                // Passes the size of this page, or 0 when there is no bean. The last argument is
                // true for the first page and false for load-more.
                AdapterUtils.setFooterStatus(mAdapter, event.getTagRecentPostsBean() != null ? event.getTagRecentPostsBean().getPosts().size() : 0, event, event.getEventId() == mGetTagRecentEventId);
                mDelegate.stopRefreshingOrLoading(event.getEventId() == mGetTagRecentEventId);
            }
            // Only the first-page id is reset, and the load-more id is left as it is.
            if (event.getEventId() == mGetTagRecentEventId) {
                mGetTagRecentEventId = -2;
            }
        }
        onDataChanged(event.getErrorCode());
    }

    @Override
    public void onPostImageViewClick(int imageArrayId, AdapterData.AdapterItem adapterItem) {
        // Compares the tapped item's section key to decide which grid was opened.
        mIsPopularOrRecent = Objects.equals(adapterItem.mKey, "popular");

        // The section's list and page are cached under mListId, and onActivityResult reads them
        // back with the same key.
        CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(((PostImageData) mAdapterData.get(adapterItem.mKey)).getPostList(), mAdapterData.getCurrentPage()));
        Intent intent = new Intent(this, TagPostListActivity.class);
        intent.putExtra("community_tag", mTag);
        intent.putExtra("community_post_list_id", mListId);
        intent.putExtra("community_tag_popular_or_recent_flag", mIsPopularOrRecent);
        intent.putExtra("community_post_list_position", adapterItem.mSubPosition);
        startActivityForResult(intent, REQUEST_TAG_POST_LIST_ACTIVITY);

        if (mIsPopularOrRecent) {
            UmengCommunityAnalytics.Community_SearchPageClickHot();
        } else {
            UmengCommunityAnalytics.Community_SearchPageClickRecent();
        }
    }

    @Override
    public void onPostImageViewLongClick(int imageArrayId, AdapterData.AdapterItem adapterItem) {

    }

    /**
     * The footer shows only when at least one grid has posts; otherwise the empty row reflects
     * errorCode.
     */
    private void onDataChanged(int errorCode) {
        boolean isDataEmpty = AdapterUtils.isDataEmpty(mAdapter, "recent", "popular");
        AdapterUtils.setVisible(mAdapter, "footer", !isDataEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isDataEmpty, mAdapter, errorCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TAG_POST_LIST_ACTIVITY:
                // The cache is read on every return from this request, whatever resultCode is.
                CommunityUtils.PostCache cache = CommunityUtils.getPostCache(mListId);
                List<Post> postList = cache.mPostList;
                // A returned popular list of, say, 10 posts is cut to its first 6 so the grid
                // keeps one page.
                if (mIsPopularOrRecent && postList != null && postList.size() > DEFAULT_POPULAR_PAGE_SIZE) {
                    postList = postList.subList(0, DEFAULT_POPULAR_PAGE_SIZE);
                }
                AdapterUtils.setPostImageData(mAdapter, mIsPopularOrRecent ? "popular" : "recent", postList);
                // The recent cursor follows the returned list so load-more continues after its
                // last post.
                if (!mIsPopularOrRecent) {
                    mAdapterData.setCurrentId(cache.getLastId());
                }
                // The entry is removed once it has been applied to the grid.
                CommunityUtils.removePostCache(mListId);
                break;
            default:
                break;
        }
    }
}
