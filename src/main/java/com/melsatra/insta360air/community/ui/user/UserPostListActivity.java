package com.melsatra.insta360air.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360air.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360air.community.ui.community.PostCommunityDelegate;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.data.PostData;
import com.melsatra.insta360air.community.ui.community.view.PostView;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.widget.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The signed-in user's own posts as a full list, opened from the grid on their home. It starts from
 * the posts UserHomeActivity cached under the list id, scrolled to the tapped post, and loads
 * further pages of the user's posts. On finish the list and its page are written back to that
 * cache, where UserHomeActivity reads them in onActivityResult.
 */
public class UserPostListActivity extends BaseActivity {

    /**
     * Same page size as the grid on the user's own home, so the page numbers stay in step.
     */
    private static final int DEFAULT_PAGE_SIZE = 21;

    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    private int mListId;
    private int mUserPostCount;

    private AdapterData mAdapterData;
    private BaseCommunityAdapter mAdapter;
    private PostCommunityDelegate mDelegate;

    private int mGetMorePostsEventId = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.community_post_list_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_post_list_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.community_post_list);

        mListId = getIntent().getIntExtra("community_post_list_id", -1);
        mUserPostCount = getIntent().getIntExtra("community_post_list_count", 0);
        int position = getIntent().getIntExtra("community_post_list_position", 0);

        AdapterData adapterData = new AdapterData();
        adapterData.addAtLast("post", new PostData(true, PostView.Mode.USER_MINE));
        adapterData.addAtLast("footer", new FooterData(false));
        mAdapterData = adapterData;
        mAdapter = new BaseCommunityAdapter(this, "UserPostList");
        mAdapter.setData(mAdapterData);
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                // Pull-down refresh is turned off below: the list continues the home's grid.
            }

            @Override
            public void onLoadMoreData() {
                mGetMorePostsEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSelfHomePostsBean(mGetMorePostsEventId, false, mAdapterData.getCurrentPage() + 1, DEFAULT_PAGE_SIZE);
            }

            @Override
            public void onItemDeleted() {
                mUserPostCount--;
                onDataChanged();
            }
        });
        mRefreshLayout.setPullDownRefreshEnable(false);

        CommunityUtils.PostCache cache = CommunityUtils.getPostCache(mListId);
        if (cache != null) {
            AdapterUtils.setPostData(mAdapter, "post", cache.mPostList);
            mAdapterData.setCurrentPage(cache.mPage);
        }
        onDataChanged();
        mDelegate.scrollTo(position);

        mHeaderBar.setOnClickListener(new View.OnClickListener() {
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
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    /**
     * Hands the list back through the shared cache before the home gets its result.
     */
    @Override
    public void finish() {
        CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(((PostData) mAdapterData.get("post")).getPostList(), mAdapterData.getCurrentPage()));
        setResult(RESULT_OK);
        super.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // The list belongs to the signed-in user, so logging out ends it.
        if (LoginUser.getInstance() == null) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserHomePostsBeanEvent(AirCommunityGetUserHomePostsBeanEvent event) {
        if (event.getEventId() == mGetMorePostsEventId) {
            if (event.getErrorCode() == 0) {
                mUserPostCount = event.getUserHomePostsBean().getTotalCount();
                AdapterUtils.addPostData(mAdapter, "post", event.getUserHomePostsBean().getPosts());
                mAdapterData.setCurrentPage(event.getUserHomePostsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
            }
            AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, false);
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged();
        }
    }

    /**
     * Updates the title with the post count and shows the footer only while there are posts.
     */
    private void onDataChanged() {
        mHeaderBar.setTitle(AirApplication.getInstance().getString(R.string.my_posts, CommunityUtils.getCommunityCountFormat(mUserPostCount)));
        AdapterUtils.setVisible(mAdapter, "footer", !AdapterUtils.isDataEmpty(mAdapter, "post"), "PAYLOAD_FOOTER");
    }
}
