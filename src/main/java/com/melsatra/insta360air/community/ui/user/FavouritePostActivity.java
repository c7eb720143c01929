/*
 * Shows a paginated, pull-to-refresh list of the posts a given user has liked. onCreate builds the
 * list model, which holds an optional tip row, an empty placeholder, the post section and a
 * footer. It then hands the list to a PostCommunityDelegate, whose refresh and load-more callbacks
 * call refreshData and loadMoreData. Each request to AirCommunityController is tagged with a fresh
 * event id. The reply arrives later as an AirCommunityGetUserLikePostsBeanEvent on the main
 * thread, and the handler matches that id to decide whether to replace or append posts, update the
 * page and footer, and recompute the empty state.
 */
package com.melsatra.insta360air.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserLikePostsBeanEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360air.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360air.community.ui.community.PostCommunityDelegate;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.EmptyData;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.data.PostData;
import com.melsatra.insta360air.community.ui.community.data.TipData;
import com.melsatra.insta360air.community.ui.community.view.PostView;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavouritePostActivity extends BaseActivity {

    BGARefreshLayout mRefreshLayout;
    RecyclerView mRCFavouritePost;

    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;
    private PostCommunityDelegate mDelegate;

    /**
     * Each field holds the id of the latest request of its kind. A reply whose id matches neither
     * field is ignored, so a reply to an older, superseded request never touches the list.
     */
    private int mGetNewFavouritePostsBeanEventId;
    private int mGetMoreFavouritePostsBeanEventId;
    /**
     * The user whose liked posts are listed, read once from the "user_id" int extra.
     */
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_favourite_post);

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.user_favourite_post_refresh_layout);
        mRCFavouritePost = (RecyclerView) findViewById(R.id.user_favourite_post_list);
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.headerBar);
        headerBar.setTitle(AirApplication.getInstance().getString(R.string.favourite_posts));

        // getExtras() must be non-null here, and a missing "user_id" key yields 0 from
        // Bundle.getInt.
        mUserId = getIntent().getExtras().getInt("user_id");

        AdapterData adapterData = new AdapterData();
        // The tip row is added only while this stored flag is true. The flag defaults to true, and
        // tapping the tip sets it to false for good.
        if (AppValue.getAsBoolean("favourite_post_list_header_tip_is_show", true)) {
            adapterData.addAtLast("tip", new TipData(true, AirApplication.getInstance().getString(R.string.favourite_post_public_tips)));
        }
        // The placeholder height is the default empty height minus 56 dp, converted to pixels.
        adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - SystemUtils.dp2px(56.0F)));
        // Rows appear in the order they are added: tip (if any), empty, posts, footer. The footer
        // starts with false, and onDataChanged later toggles its visibility.
        adapterData.addAtLast("post", new PostData(true, PostView.Mode.USER_CUSTOM));
        adapterData.addAtLast("footer", new FooterData(false));
        mAdapterData = adapterData;
        mAdapter = new BaseCommunityAdapter(this, "FavouritePostList");
        mAdapter.setData(mAdapterData);
        // Dismissing the tip stores the flag, removes the row and does a full notify, because
        // every row after the tip shifts position.
        mAdapter.setOnClickTipViewListener(() -> {
            AppValue.setAsBoolean("favourite_post_list_header_tip_is_show", false);
            mAdapterData.remove("tip");
            mAdapter.notifyDataSetChanged();
        });

        // onItemDeleted reuses onDataChanged with error code 0, the same code a successful reply
        // carries. Deleting the last post then switches to the empty placeholder without an error
        // state.
        mDelegate = new PostCommunityDelegate(this, mRCFavouritePost, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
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
                onDataChanged(0);
            }
        });

        // Nothing else in onCreate requests data, so the first page depends on this call starting
        // the refresh.
        mRefreshLayout.beginRefreshing();

        // Tapping the header bar scrolls the list back to the top.
        findViewById(R.id.headerBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        super.onPause();

        mDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        // The delegate is released and cleared before the base class tears the activity down.
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    private void refreshData() {
        // A refresh always resets the page to 1 before asking for it.
        mAdapterData.setCurrentPage(1);
        mGetNewFavouritePostsBeanEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getUserLikePostsBean(mGetNewFavouritePostsBeanEventId, mUserId, mAdapterData.getCurrentPage());
    }

    private void loadMoreData() {
        mGetMoreFavouritePostsBeanEventId = AirApplication.getInstance().getEventId();
        // The next page is requested without advancing the counter. The counter only moves when a
        // successful reply arrives, so a failed load-more retries the same page: with current page
        // 2, page 3 is requested again.
        AirCommunityController.getInstance().getUserLikePostsBean(mGetMoreFavouritePostsBeanEventId, mUserId, mAdapterData.getCurrentPage() + 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // Any login status change closes this screen.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserLikePostsBeanEvent(AirCommunityGetUserLikePostsBeanEvent event) {
        // Refresh branch: the returned posts replace the post section.
        if (event.getEventId() == mGetNewFavouritePostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setPostData(mAdapter, "post", event.getUserLikePostsBean().getPosts());
                // The footer status gets the number of posts returned, and true marks this as a
                // refresh reply.
                AdapterUtils.setFooterStatus(mAdapter, event.getUserLikePostsBean() != null ? event.getUserLikePostsBean().getPosts().size() : 0, event, true);
                // The page is taken from the server's reply, not assumed.
                mAdapterData.setCurrentPage(event.getUserLikePostsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getUserLikePostsBean() != null ? event.getUserLikePostsBean().getPosts().size() : 0, event, true);
            }


            // Only network results stop the refresh indicator. Results of any other type leave it
            // as it is.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }

            // Runs on success and on failure, so the empty placeholder reflects the error code
            // either way.
            onDataChanged(event.getErrorCode());
        }
        // A separate if rather than else-if; each id field is checked on its own.
        if (event.getEventId() == mGetMoreFavouritePostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                // Load-more branch: the returned posts are appended to the existing section.
                AdapterUtils.addPostData(mAdapter, "post", event.getUserLikePostsBean().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, event.getUserLikePostsBean() != null ? event.getUserLikePostsBean().getPosts().size() : 0, event, false);
                mAdapterData.setCurrentPage(event.getUserLikePostsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getUserLikePostsBean() != null ? event.getUserLikePostsBean().getPosts().size() : 0, event, false);
            }


            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }

            onDataChanged(event.getErrorCode());
        }
    }

    /**
     * The footer is shown only when at least one post exists. Otherwise the empty placeholder is
     * shown, and the error code is passed on for it to use.
     */
    private void onDataChanged(int errorCode) {
        boolean isDataEmpty = AdapterUtils.isDataEmpty(mAdapter, "post");

        AdapterUtils.setVisible(mAdapter, "footer", !isDataEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isDataEmpty, mAdapter, errorCode);
    }
}
