/*
 * Shows a community profile page, either the signed-in user's own or another user's, as one
 * RecyclerView list built from keyed adapter slots. onCreate picks the slot layout by whether
 * mUserId is the signed-in user, then hands the adapter to a PostCommunityDelegate whose refresh
 * and load-more callbacks send controller requests, each tagged with a fresh event id. Results
 * come back as EventBus events on the main thread. Only the event whose id matches the latest
 * request is written into the slots, by key, and onDataChanged then recomputes footer, header
 * titles and empty placeholders. On the own profile, loaded posts and the current page go into a
 * post cache keyed by mListId before a child list or select screen opens, and onActivityResult
 * reads them back.
 */
package com.melsatra.insta360air.community.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.analytics.UmengProfilePageAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserHomeAllBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityRecoveryEvent;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.AirCommunityRecoveryDialog;
import com.melsatra.insta360air.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360air.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360air.community.ui.community.PostCommunityDelegate;
import com.melsatra.insta360air.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360air.community.ui.community.bean.UserHomePostsBean;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.ContentPublishedEntryData;
import com.melsatra.insta360air.community.ui.community.data.EmptyData;
import com.melsatra.insta360air.community.ui.community.data.EmptySyncData;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.data.GroupHeaderData;
import com.melsatra.insta360air.community.ui.community.data.PostData;
import com.melsatra.insta360air.community.ui.community.data.PostImageData;
import com.melsatra.insta360air.community.ui.community.data.UserData;
import com.melsatra.insta360air.community.ui.community.view.PostImageView;
import com.melsatra.insta360air.community.ui.community.view.PostView;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.HeaderBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subscribes to login, profile, posts and recovery events; each handler runs on the main thread,
 * so the adapter slots are only touched from there.
 */
public class UserHomeActivity extends BaseActivity {

    private static final Logger sLogger = Logger.getLogger(UserHomeActivity.class);

    /**
     * Both request codes reload the image grid from the shared post cache on return; only the
     * select screen's result code triggers extra feedback.
     */
    private static final int REQUEST_CODE_POST_LIST = 100;
    private static final int REQUEST_CODE_POST_SELECT = 101;

    /**
     * Assigned from the layout at the start of onCreate, before any listener or the delegate uses
     * them.
     */
    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    /**
     * Key of this screen's entry in the CommunityUtils post cache; saved in onSaveInstanceState so
     * a recreated activity keeps the same key.
     */
    private int mListId;
    /**
     * Falls back to 0 when the launch intent has no "user_id" extra; every branch between own and
     * other profile is decided from it.
     */
    private int mUserId;
    /**
     * Total post count from the latest successful response, decremented locally on delete, and
     * shown in the group header title by onDataChanged.
     */
    private int mUserPostCount;
    private BaseCommunityAdapter mAdapter;
    /**
     * The same instance the adapter renders, so slot lookups by key here and AdapterUtils updates
     * through mAdapter act on one list.
     */
    private AdapterData mAdapterData;
    private PostCommunityDelegate mDelegate;

    /**
     * Ids of the newest refresh and load-more requests; a response carrying any other id, such as
     * one from an earlier refresh, is ignored.
     */
    private int mGetHomeAllBeanEventId;
    private int mGetHomePostsBeanEventId;

    /**
     * Username is optional and only stored when non-empty; the analytics click is recorded after
     * the activity is started.
     */
    public static void launch(Context context, int userId, String username, String entryClick) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("user_id", userId);
        if (!TextUtils.isEmpty(username)) {
            intent.putExtra("username", username);
        }
        context.startActivity(intent);
        UmengCommunityAnalytics.Community_ClickEntryProfilePage(userId, entryClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_home);

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.user_home_refresh);
        mHeaderBar = (HeaderBar) findViewById(R.id.user_home_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_home_list);

        // Tapping the header bar scrolls the list to position 0 through the delegate, which is
        // created further down in onCreate.
        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // scroll to top as click title
                mDelegate.scrollTo(0);
            }
        });

        mUserId = getIntent().getIntExtra("user_id", 0);
        // A fresh id keys the post cache shared with child screens for the lifetime of this
        // activity. An activity the system recreates keeps the id it saved, which the child
        // screens still open use.
        mListId = savedInstanceState != null ? savedInstanceState.getInt("community_post_list_id") : AirApplication.getInstance().getEventId();
        mUserPostCount = 0;
        // Own profile: the "my posts" header carries an extra button for multi-select, and every
        // post goes into the image grid.
        if (CommunityUtils.isMySelf(mUserId)) {
            mHeaderBar.setTitle(AirApplication.getInstance().getString(R.string.page_me));

            // Slot order is user, group_header1, one empty placeholder, post_image, footer,
            // content_published_entry; keys must match those used by the event handlers and
            // onDataChanged.
            AdapterData adapterData = new AdapterData();
            // user
            adapterData.addAtLast("user", new UserData(true));
            // group header1
            adapterData.addAtLast("group_header1",
                    new GroupHeaderData(true, AirApplication.getInstance().getString(R.string.my_posts, CommunityUtils.getCommunityCountFormat(0)), true));
            // post
            if (AppValue.getAsBoolean("IS_HAS_RECOVERY", false)) {
                // Placeholder height is the default empty height minus the user header's first
                // item height minus 32dp, e.g. 1000px - 400px - 96px (32dp at 3x density) = 504px.
                adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() -
                        ((UserData) adapterData.get("user")).get(0).getHeight() - SystemUtils.dp2px(32)));
            } else {
                adapterData.addAtLast("empty_sync", new EmptySyncData(true, AdapterUtils.getDefaultEmptyHeight() -
                        ((UserData) adapterData.get("user")).get(0).getHeight() - SystemUtils.dp2px(32)));
            }
            adapterData.addAtLast("post_image", new PostImageData(true, PostImageView.SelectMode.NORMAL,
                    PostImageView.Mode.User, -1));
            // footer
            adapterData.addAtLast("footer", new FooterData(false, -1));
            // content published entry
            adapterData.addAtLast("content_published_entry", new ContentPublishedEntryData());

            mAdapterData = adapterData;

            // The adapter name is passed on when a single post is opened, so it tags where that
            // screen was launched from.
            mAdapter = new BaseCommunityAdapter(this, "UserHomeList");
            mAdapter.setData(mAdapterData);
            // The header's extra button stores the currently loaded posts and page in the cache
            // before opening the select screen, so that screen starts from the same list at
            // position 0.
            mAdapter.setOnClickGroupTitleExtraBtnListener(() -> {
                // click select
                UmengProfilePageAnalytics.ProfilePage_ClickMultiSelect();
                CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(((PostImageData) mAdapterData.get("post_image")).getPostList(), mAdapterData.getCurrentPage()));
                Intent intent = new Intent(UserHomeActivity.this, UserPostSelectActivity.class);
                intent.putExtra("community_post_list_user_id", mUserId);
                intent.putExtra("community_post_list_position", 0);
                intent.putExtra("community_post_list_id", mListId);
                startActivityForResult(intent, REQUEST_CODE_POST_SELECT);
            });
            // Tapping the sync placeholder opens the recovery dialog; its outcome arrives as
            // AirCommunityRecoveryEvent.
            mAdapter.setOnClickEmptySyncListener(() -> {
                AirCommunityRecoveryDialog dialog = new AirCommunityRecoveryDialog();
                dialog.show(getFragmentManager(), "EmptySync");
            });

        } else {
            // get username from intent
            String username = getIntent().getStringExtra("username");
            // Title stays unset without a username; the profile response sets it to the nickname
            // later either way.
            if (!TextUtils.isEmpty(username)) {
                mHeaderBar.setTitle(username);
            }

            // Other profile: slots are user, a hidden "hot" header, the popular image grid, a
            // post-count header, empty, the plain post list and footer.
            AdapterData adapterData = new AdapterData();
            // user
            adapterData.addAtLast("user", new UserData(true));
            // group header1
            adapterData.addAtLast("group_header1",
                    new GroupHeaderData(false, AirApplication.getInstance().getString(R.string.hot), false));
            // post image
            adapterData.addAtLast("post_image", new PostImageData(true, PostImageView.SelectMode.NORMAL,
                    PostImageView.Mode.User, -1));
            // group header2
            adapterData.addAtLast("group_header2",
                    new GroupHeaderData(true, AirApplication.getInstance().getString(R.string.post_item, CommunityUtils.getCommunityCountFormat(0)), false));
            // post
            adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() -
                    ((UserData) adapterData.get("user")).get(0).getHeight()));
            adapterData.addAtLast("post", new PostData(true, PostView.Mode.USER_CUSTOM));
            // footer
            adapterData.addAtLast("footer", new FooterData(false));

            mAdapterData = adapterData;

            mAdapter = new BaseCommunityAdapter(this, "UserHomeList");
            mAdapter.setData(mAdapterData);
        }

        // Registered for both layouts, but cache writes and screens opened depend on whether this
        // is the own profile.
        mAdapter.setOnClickPostImageViewListener(new BaseCommunityAdapter.IOnClickPostImageViewListener() {
            @Override
            public void onPostImageViewClick(int position, AdapterData.AdapterItem item) {
                // Caches the loaded posts and page, then opens the list at the tapped item's
                // sub-position; the post count is passed so that screen knows the total.
                if (CommunityUtils.isMySelf(mUserId)) {
                    // cache the loaded posts for UserPostListActivity
                    CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(((PostImageData) mAdapterData.get(item.mKey)).getPostList(), mAdapterData.getCurrentPage()));
                    // post user list
                    Intent intent = new Intent(UserHomeActivity.this, UserPostListActivity.class);
                    intent.putExtra("community_post_list_user_id", mUserId);
                    intent.putExtra("community_post_list_count", mUserPostCount);
                    intent.putExtra("community_post_list_position", item.mSubPosition);
                    intent.putExtra("community_post_list_id", mListId);
                    startActivityForResult(intent, REQUEST_CODE_POST_LIST);
                } else {
                    // single post list
                    SinglePostListActivity.launch(UserHomeActivity.this, ((PostImageData.PostImageInfo) item.mContent).getPost().getId(), true, false, mAdapter.getAdapterName());
                }
            }

            @Override
            public void onPostImageViewLongClick(int position, AdapterData.AdapterItem item) {
                // post select
                if (CommunityUtils.isMySelf(mUserId)) {
                    // Long press opens multi-select like the header button, and is ignored on
                    // other users' profiles.
                    CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(((PostImageData) mAdapterData.get(item.mKey)).getPostList(), mAdapterData.getCurrentPage()));
                    Intent intent = new Intent(UserHomeActivity.this, UserPostSelectActivity.class);
                    intent.putExtra("community_post_list_user_id", mUserId);
                    intent.putExtra("community_post_list_position", 0);
                    intent.putExtra("community_post_list_id", mListId);
                    startActivityForResult(intent, REQUEST_CODE_POST_SELECT);
                }
            }
        });

        // delegate
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                // A new id per refresh makes the response handler drop any late reply to an
                // earlier refresh.
                mGetHomeAllBeanEventId = AirApplication.getInstance().getEventId();
                if (CommunityUtils.isMySelf(mUserId)) {
                    // The extra true argument is passed only on the own-profile refresh; load-more
                    // passes false instead.
                    AirCommunityController.getInstance().getSelfHomeAllBean(mGetHomeAllBeanEventId, true);
                } else {
                    AirCommunityController.getInstance().getCustomHomeAllBean(mGetHomeAllBeanEventId, mUserId);
                }
            }

            @Override
            public void onLoadMoreData() {
                mGetHomePostsBeanEventId = AirApplication.getInstance().getEventId();
                if (CommunityUtils.isMySelf(mUserId)) {
                    // Requests the page after the stored one, e.g. page 1 loaded leads to page 2;
                    // own profile asks for 21 posts per page, others for 20.
                    AirCommunityController.getInstance().getSelfHomePostsBean(mGetHomePostsBeanEventId, false, mAdapterData.getCurrentPage() + 1, 21);
                } else {
                    AirCommunityController.getInstance().getCustomHomePostsBean(mGetHomePostsBeanEventId, mUserId, mAdapterData.getCurrentPage() + 1, 20);
                }
            }

            @Override
            public void onItemDeleted() {
                // Deletion updates the count locally without a refetch, then recomputes titles and
                // empty state as if successful.
                mUserPostCount--;
                onDataChanged(0);
            }
        });

        // Settings button stays hidden until the own-profile response arrives and enables it.
        mHeaderBar.setBtnExtraVisibility(false);
        // Starts refreshing as soon as the screen opens, so the first load needs no pull gesture.
        mRefreshLayout.beginRefreshing();

    }

    /**
     * Left empty; all setup for this screen happens in onCreate.
     */
    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the delegate after the framework's own handling.
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        // The delegate pauses before super.onPause, mirroring the order in onResume.
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity read the same cache key back in onCreate, so child screens
        // still open keep sharing its entry.
        outState.putInt("community_post_list_id", mListId);
    }

    @Override
    protected void onDestroy() {
        // Frees the shared post cache entry owned by this screen once it is finishing. Child
        // screens are no longer using it then; an activity the system recreates keeps it.
        if (isFinishing()) {
            CommunityUtils.removePostCache(mListId);
        }

        // Nulled after destroy so the delegate is not used after this point.
        mDelegate.destroy();
        mDelegate = null;

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both child screens hand posts back through the cache entry written under mListId before
        // they were started; the grid and page are restored from it.
        switch (requestCode) {
            case REQUEST_CODE_POST_LIST:
                CommunityUtils.PostCache postCache = CommunityUtils.getPostCache(mListId);
                AdapterUtils.setPostImageData(mAdapter, "post_image", postCache.mPostList);
                mAdapterData.setCurrentPage(postCache.mPage);
                break;
            case REQUEST_CODE_POST_SELECT:
                postCache = CommunityUtils.getPostCache(mListId);
                AdapterUtils.setPostImageData(mAdapter, "post_image", postCache.mPostList);
                mAdapterData.setCurrentPage(postCache.mPage);
                // Result 1017 shows a delete-success toast and reloads everything from the server;
                // 1016 shows the privacy-success toast only.
                switch (resultCode) {
                    case 1017:
                        showToastBelowHeadbar(new AirToast().setInfoText(R.string.delete_success));
                        mRefreshLayout.beginRefreshing();
                        break;
                    case 1016:
                        showToastBelowHeadbar(new AirToast().setInfoText(R.string.ser_privacy_success));
                        break;
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // Leaves the profile once no user is logged in after a login status change.
        if (LoginUser.getInstance() == null) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserHomeAllBeanEvent(AirCommunityGetUserHomeAllBeanEvent event) {
        // Handles only the reply to the newest refresh request.
        if (event.getEventId() == mGetHomeAllBeanEventId) {
            if (event.getErrorCode() == 0) {
                // On success the total count, user header and page number all come from the same
                // response.
                mUserPostCount = event.getUserHomeAllBean().getUserHomePostsBean().getTotalCount();
                // user
                AdapterUtils.setUserData(mAdapter, "user", event.getUserHomeAllBean().getUserHomeInfoBean());
                if (CommunityUtils.isMySelf(mUserId)) {
                    mHeaderBar.setBtnExtraVisibility(true);
                    // The settings button opens the profile editor; it is set up only for the own
                    // profile.
                    mHeaderBar.setOnClickBtnExtraListener(view -> ProfileActivity.launch(UserHomeActivity.this, "SETTING_BUTTON"));
                    // content
                    AdapterUtils.setPostImageData(mAdapter, "post_image", event.getUserHomeAllBean().getUserHomePostsBean().getPosts());
                } else {
                    mHeaderBar.setTitle(event.getUserHomeAllBean().getUserHomeInfoBean().mNickName);
                    // Splits posts by index: the first getPopularSize go to the grid, the rest to
                    // the list, e.g. 8 posts with popular size 3 put indices 0-2 in the grid and
                    // 3-7 in the list.
                    ArrayList<Post> postImageList = new ArrayList<>();
                    ArrayList<Post> postList = new ArrayList<>();
                    UserHomePostsBean userHomePostsBean = event.getUserHomeAllBean().getUserHomePostsBean();
                    for (int i = 0; i < userHomePostsBean.getPosts().size(); i++) {
                        if (i < userHomePostsBean.getPopularSize()) {
                            postImageList.add(userHomePostsBean.getPosts().get(i));
                        } else {
                            postList.add(userHomePostsBean.getPosts().get(i));
                        }
                    }
                    AdapterUtils.setPostImageData(mAdapter, "post_image", postImageList);
                    AdapterUtils.setPostData(mAdapter, "post", postList);
                }
                // Footer status uses the number of posts returned; true marks this as a refresh
                // rather than load-more.
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomeAllBean() != null && event.getUserHomeAllBean().getUserHomePostsBean() != null ? event.getUserHomeAllBean().getUserHomePostsBean().getPosts().size() : 0, event, true);
                // Stored page is the base for the next load-more request.
                mAdapterData.setCurrentPage(event.getUserHomeAllBean().getUserHomePostsBean().getPage());
            } else {
                // On failure a toast is shown and the footer updated, but the stored page and
                // existing slots are kept.
                CommunityUtils.showErrorToast(UserHomeActivity.this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomeAllBean() != null && event.getUserHomeAllBean().getUserHomePostsBean() != null ? event.getUserHomeAllBean().getUserHomePostsBean().getPosts().size() : 0, event, true);
            }

            // Only network results stop the refresh indicator; other result types leave it as is.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            // Runs for success and failure alike, passing the error code so the empty view can
            // reflect it.
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserHomePostsBeanEvent(AirCommunityGetUserHomePostsBeanEvent event) {
        // Handles only the reply to the newest load-more request.
        if (event.getEventId() == mGetHomePostsBeanEventId) {
            if (event.getErrorCode() == 0) {
                mUserPostCount = event.getUserHomePostsBean().getTotalCount();
                // content
                if (CommunityUtils.isMySelf(mUserId)) {
                    // Pages are appended to the grid on the own profile and to the plain post list
                    // otherwise, so the popular grid never grows on load-more.
                    AdapterUtils.addPostImageData(mAdapter, "post_image", event.getUserHomePostsBean().getPosts());
                } else {
                    AdapterUtils.addPostData(mAdapter, "post", event.getUserHomePostsBean().getPosts());
                }
                // False marks this as load-more when the footer status is set.
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, false);
                mAdapterData.setCurrentPage(event.getUserHomePostsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(UserHomeActivity.this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, false);
            }

            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                // Stops the load-more indicator, the false counterpart of the refresh case.
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityRecoveryEvent(AirCommunityRecoveryEvent event) {
        // Not matched by event id: any successful recovery updates the view, and a nonzero count
        // triggers a full refresh to show recovered posts.
        if (event.getErrorCode() == 0) {
            onDataChanged(0);
            if (event.getCount() != 0) {
                mRefreshLayout.beginRefreshing();
            }
        }
    }

    /**
     * Recomputes view state after any data change; data counts as empty when both the "post" and
     * "post_image" slots are empty.
     */
    private void onDataChanged(int errorCode) {
        boolean isDataEmpty = AdapterUtils.isDataEmpty(mAdapter, "post", "post_image");
        // Footer is shown only when there is data.
        AdapterUtils.setVisible(mAdapter, "footer", !isDataEmpty, "PAYLOAD_FOOTER");

        if (CommunityUtils.isMySelf(mUserId)) {
            // update title
            AdapterUtils.setGroupHeaderTitle(mAdapter, "group_header1", AirApplication.getInstance().getString(R.string.my_posts, CommunityUtils.getCommunityCountFormat(mUserPostCount)));
            // Swaps the placeholder slot to match the current flag, keeping the
            // user-height-minus-32dp height, then updates it with emptiness and error code.
            if (AppValue.getAsBoolean("IS_HAS_RECOVERY", false)) {
                if (mAdapterData.get("empty_sync") != null) {
                    mAdapterData.replace("empty_sync", "empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() -
                            ((UserData) mAdapterData.get("user")).get(0).getHeight() - SystemUtils.dp2px(32)));
                }
                AdapterUtils.setEmptyData(isDataEmpty, mAdapter, errorCode);
            } else {
                if (mAdapterData.get("empty") != null) {
                    // Reverse swap to the sync placeholder when the flag is off; the sync variant
                    // gets no error code.
                    mAdapterData.replace("empty", "empty_sync", new EmptySyncData(true, AdapterUtils.getDefaultEmptyHeight() -
                            ((UserData) mAdapterData.get("user")).get(0).getHeight() - SystemUtils.dp2px(32)));
                }
                AdapterUtils.setEmptySyncData(isDataEmpty, mAdapter);
            }
        } else {
            // The "hot" header shows only when the popular grid holds items; the post header shows
            // the current count.
            AdapterUtils.setVisible(mAdapter, "group_header1", mAdapterData.get("post_image").size() > 0, "PAYLOAD_GROUP_HEADER");
            AdapterUtils.setGroupHeaderTitle(mAdapter, "group_header2", AirApplication.getInstance().getString(R.string.post_item, CommunityUtils.getCommunityCountFormat(mUserPostCount)));
            AdapterUtils.setEmptyData(isDataEmpty, mAdapter, errorCode);
        }
    }
}
