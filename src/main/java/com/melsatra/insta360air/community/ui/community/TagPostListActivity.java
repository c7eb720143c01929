/*
 * Shows one tag's popular or recent posts as a list that can load further pages but cannot be
 * refreshed. The intent gives the tag, the cache key, the group and the start position. onCreate
 * fills the adapter from the cache and scrolls to the start position. The delegate's load-more
 * callback then sends a page request through the controller, and the matching EventBus response
 * appends posts, moves the cursor and updates the footer. finish stores the final list and page
 * under the same key, and a login change also closes the screen through finish.
 */
package com.melsatra.insta360air.community.ui.community;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetTagPopularPostsEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetTagRecentPostsEvent;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.data.PostData;
import com.melsatra.insta360air.community.ui.community.view.PostView;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.widget.HeaderBar;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full post list behind a tag page's popular or recent grid. It starts from the posts TagActivity
 * cached under the list id, scrolled to the tapped post, and loads further pages of the same group
 * by the id of the last post. On finish the list, grown or shrunk, is written back to that cache,
 * where TagActivity reads it in onActivityResult.
 */
public class TagPostListActivity extends BaseActivity {

    /**
     * Number of posts asked for in each load-more request, whatever page the cache started at.
     */
    private static final int DEFAULT_PAGE_SIZE = 24;

    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    private String mTag;
    private int mListId;
    private boolean mIsPopularOrRecent;

    private AdapterData mAdapterData;
    private BaseCommunityAdapter mAdapter;
    private PostCommunityDelegate mDelegate;

    /**
     * Id of the latest load-more request. Each request overwrites it, so a response that carries
     * any other id, including one for an earlier request, is ignored.
     */
    private int mGetMorePostsEventId = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.community_post_list_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_post_list_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.community_post_list);

        mTag = getIntent().getStringExtra("community_tag");
        mListId = getIntent().getIntExtra("community_post_list_id", -1);
        // true: the popular group, false: the recent group.
        mIsPopularOrRecent = getIntent().getBooleanExtra("community_tag_popular_or_recent_flag", false);
        int position = getIntent().getIntExtra("community_post_list_position", 0);

        mHeaderBar.setTitle("#" + mTag);

        // The adapter has two named sections, the posts and a footer below them; later code finds
        // them by the keys "post" and "footer", so those strings must match here.
        AdapterData adapterData = new AdapterData();
        adapterData.addAtLast("post", new PostData(true, PostView.Mode.DEFAULT));
        adapterData.addAtLast("footer", new FooterData(false));
        mAdapterData = adapterData;
        mAdapter = new BaseCommunityAdapter(this, mIsPopularOrRecent ? "TagPopularPostList" : "TagRecentPostList");
        mAdapter.setData(mAdapterData);
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                // Pull-down refresh is turned off below: the list continues the tag page's list.
            }

            @Override
            public void onLoadMoreData() {
                loadMoreData();
            }

            @Override
            public void onItemDeleted() {
                onDataChanged();
            }
        });
        mRefreshLayout.setPullDownRefreshEnable(false);

        // With a cache of, say, 48 posts on page 2 and position 30, the list shows all 48 posts,
        // keeps page 2, takes the 48th post's id as the cursor and then scrolls to item 30. When
        // no cache is found, the list starts with no posts.
        CommunityUtils.PostCache cache = CommunityUtils.getPostCache(mListId);
        if (cache != null) {
            AdapterUtils.setPostData(mAdapter, "post", cache.mPostList);
            mAdapterData.setCurrentPage(cache.mPage);
            mAdapterData.setCurrentId(cache.getLastId());
        }
        // This must run after the cache is loaded, so that the footer shows only when there are
        // posts.
        onDataChanged();
        mDelegate.scrollTo(position);

        // A tap on the header bar scrolls back to the first post.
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
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        // The delegate is torn down before the activity itself and is nulled afterwards, so no
        // code may use it after onDestroy.
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    /**
     * Hands the list back through the shared cache before the tag page gets its result.
     */
    @Override
    public void finish() {
        // Whatever the list holds now, including pages loaded here and minus any deleted posts,
        // replaces the cache entry. The page number is stored but the cursor is not; it is read
        // again from the last post.
        List<Post> postList = ((PostData) mAdapterData.get("post")).getPostList();
        CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(postList, mAdapterData.getCurrentPage()));
        // RESULT_OK is set on every finish, including the one caused by a login change.
        setResult(RESULT_OK);
        super.finish();
    }

    private void loadMoreData() {
        // Each request gets a fresh id so that its response can be recognised. The cursor is the
        // id of the last post loaded, and the request asks for 24 posts after it.
        mGetMorePostsEventId = AirApplication.getInstance().getEventId();
        if (mIsPopularOrRecent) {
            AirCommunityController.getInstance().getTagPopularPosts(mGetMorePostsEventId, mTag, DEFAULT_PAGE_SIZE, mAdapterData.getCurrentId());
        } else {
            AirCommunityController.getInstance().getTagRecentPosts(mGetMorePostsEventId, mTag, DEFAULT_PAGE_SIZE, mAdapterData.getCurrentId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // A change of login state closes the list, which also writes the cache back through
        // finish.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagPopularPostsEvent(AirCommunityGetTagPopularPostsEvent event) {
        // Responses to other requests are skipped. A null bean gives no posts and no cursor.
        if (event.getEventId() == mGetMorePostsEventId) {
            List<Post> posts = event.getTagPopularPostsBean() != null ? event.getTagPopularPostsBean().getPosts() : null;
            onMorePosts(event, posts, event.getTagPopularPostsBean() != null ? event.getTagPopularPostsBean().getCurrentId() : null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagRecentPostsEvent(AirCommunityGetTagRecentPostsEvent event) {
        // Handles the recent group's response the same way as the popular one.
        if (event.getEventId() == mGetMorePostsEventId) {
            List<Post> posts = event.getTagRecentPostsBean() != null ? event.getTagRecentPostsBean().getPosts() : null;
            onMorePosts(event, posts, event.getTagRecentPostsBean() != null ? event.getTagRecentPostsBean().getCurrentId() : null);
        }
    }

    private void onMorePosts(AirCommunityEvent event, List<Post> posts, String currentId) {
        // Error code 0 means success, and only then are posts appended after the existing ones.
        if (event.getErrorCode() == 0) {
            AdapterUtils.addPostData(mAdapter, "post", posts);
            // An empty page has no last id; the cursor then stays where it was.
            if (currentId != null) {
                mAdapterData.setCurrentId(currentId);
            }
        } else {
            CommunityUtils.showErrorToast(this, event);
        }
        // The footer status is set from the page size in either case, using 0 on an error or an
        // empty page. The loading indicator stops before the footer's visibility is checked again.
        AdapterUtils.setFooterStatus(mAdapter, posts != null ? posts.size() : 0, event, false);
        mDelegate.stopRefreshingOrLoading(false);
        onDataChanged();
    }

    private void onDataChanged() {
        // The footer is shown only while the list holds at least one post, and is hidden when the
        // list is empty.
        AdapterUtils.setVisible(mAdapter, "footer", !AdapterUtils.isDataEmpty(mAdapter, "post"), "PAYLOAD_FOOTER");
    }
}
