/*
 * Runs a multi-select grid over the signed-in user's posts and sends one batched request for the
 * chosen action. A tap flips a post's selected flag, and updateUI recounts the selection from the
 * adapter data after every change. setPublic and delete remember the selected posts and a fresh
 * event id. Only the bus event carrying that id is handled, so replies to other requests on the
 * same bus are ignored. On success the handler updates the remembered posts or flags them as
 * deleted, sets the result and finishes. finish then writes the list and page back under the list
 * id.
 */
package com.melsatra.insta360air.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityPostDeleteEvent;
import com.melsatra.insta360air.community.event.AirCommunitySetPrivacyEvent;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360air.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.data.PostImageData;
import com.melsatra.insta360air.community.ui.community.view.PostImageView;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Grid of the signed-in user's own posts in select mode: tapped posts are marked, then made public,
 * made private or deleted together. It starts from the posts UserHomeActivity cached under the list
 * id and loads further pages. On finish the list is written back to that cache; the result code is
 * 1017 after a delete and 1016 after a privacy change, which UserHomeActivity reports.
 */
public class UserPostSelectActivity extends BaseActivity {

    /**
     * Result codes for the screen that started this one. 1016 means the privacy of the selected
     * posts changed; 1017 (next line) means they were deleted.
     */
    public static final int RESULT_CODE_PRIVACY_SUCCESS = 1016;
    public static final int RESULT_CODE_DELETE_SUCCESS = 1017;

    /**
     * Number of posts asked for on each further page.
     */
    private static final int DEFAULT_PAGE_SIZE = 21;
    private static final String DIALOG_TAG_DELETE = "post_select_delete";
    private static final String DIALOG_TAG_PRIVATE = "post_select_private";

    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;
    TextView mTvPublic;
    TextView mTvPrivate;
    TextView mTvDelete;
    FrameLayout mCircleProgress;

    private int mListId;

    private AdapterData mAdapterData;
    private BaseCommunityAdapter mAdapter;
    private BaseCommunityDelegate mDelegate;

    /**
     * Ids of the latest request of each kind; each stays -2 until its first request is sent. The
     * bus handlers compare an incoming event's id against these fields.
     */
    private int mGetMorePostsEventId = -2;
    private int mSetPrivacyEventId = -2;
    private int mDeleteEventId = -2;
    /**
     * The privacy value sent with the last setPublic request, applied to the posts once the server
     * accepts it.
     */
    private boolean mIsPublic;
    /**
     * Set only after a successful delete, so finish knows to drop mHandledPosts from the list it
     * writes back.
     */
    private boolean mIsDeleted;
    /**
     * The posts of the last privacy or delete request, kept until its event arrives; each new
     * request replaces the list.
     */
    private List<Post> mHandledPosts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_post_select);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.user_post_select_refresh);
        mHeaderBar = (HeaderBar) findViewById(R.id.user_post_select_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_post_select_list);
        mTvPublic = (TextView) findViewById(R.id.user_post_select_public);
        mTvPrivate = (TextView) findViewById(R.id.user_post_select_private);
        mTvDelete = (TextView) findViewById(R.id.user_post_select_delete);
        mCircleProgress = (FrameLayout) findViewById(R.id.user_post_select_loading);
        mTvPublic.setText(AirApplication.getInstance().getString(R.string.post_submit));
        mTvPrivate.setText(AirApplication.getInstance().getString(R.string.post_un_submit));
        mTvDelete.setText(AirApplication.getInstance().getString(R.string.delete));

        // The list id names the shared cache entry to read now and write in finish; it is -1 when
        // the extra is missing.
        mListId = getIntent().getIntExtra("community_post_list_id", -1);
        // Adapter position to scroll to, so the grid opens where the user was in the list it came
        // from.
        int position = getIntent().getIntExtra("community_post_list_position", 0);

        AdapterData adapterData = new AdapterData();
        // One post-image section in select mode, then a footer. Other methods find the sections by
        // the keys "post_image" and "footer".
        adapterData.addAtLast("post_image", new PostImageData(true, PostImageView.SelectMode.SELECT, PostImageView.Mode.User, -1));
        adapterData.addAtLast("footer", new FooterData(false, -1));
        mAdapterData = adapterData;
        mAdapter = new BaseCommunityAdapter(this, "UserPostSelect");
        mAdapter.setData(mAdapterData);
        mAdapter.setOnClickPostImageViewListener(new BaseCommunityAdapter.IOnClickPostImageViewListener() {
            @Override
            public void onPostImageViewClick(int position, AdapterData.AdapterItem adapterItem) {
                // A long press selects or deselects just like a tap, since this screen has no
                // other long-press action.
                toggleSelected(position, adapterItem);
            }

            @Override
            public void onPostImageViewLongClick(int position, AdapterData.AdapterItem adapterItem) {
                toggleSelected(position, adapterItem);
            }
        });
        mDelegate = new BaseCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                // Pull-down refresh is turned off below: a refresh would drop the selection.
            }

            @Override
            public void onLoadMoreData() {
                // Keep the new id so onAirCommunityGetUserHomePostsBeanEvent handles only this
                // request's reply.
                mGetMorePostsEventId = AirApplication.getInstance().getEventId();
                // Asks for the page after the last one loaded. For example, a cache that stopped
                // at page 2 leads to a request for page 3 with 21 posts.
                AirCommunityController.getInstance().getSelfHomePostsBean(mGetMorePostsEventId, false, mAdapterData.getCurrentPage() + 1, DEFAULT_PAGE_SIZE);
            }

            @Override
            public void onItemDeleted() {
                // Recount, because a removed item may have been selected or may have emptied the
                // list.
                updateUI();
            }
        });
        mRefreshLayout.setPullDownRefreshEnable(false);

        // Starts from the list and page left by the opening screen. With no entry the grid starts
        // empty and the page stays at AdapterData's starting value.
        CommunityUtils.PostCache cache = CommunityUtils.getPostCache(mListId);
        if (cache != null) {
            AdapterUtils.setPostImageData(mAdapter, "post_image", cache.mPostList);
            mAdapterData.setCurrentPage(cache.mPage);
        }
        mDelegate.scrollTo(position);

        mTvPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Making posts public needs no confirmation; making them private or deleting them
                // asks first.
                setPublic(true);
            }
        });
        mTvPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AirConfirmDialog().setIcon(R.mipmap.all_ic_problem).setTitle(R.string.un_submit_title).
                        setButtonCancel(R.string.cancel).
                        setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onCancelClicked() {

                            }

                            @Override
                            public void onConfirmClicked() {
                                setPublic(false);
                            }
                        }).show(getSupportFragmentManager(), DIALOG_TAG_PRIVATE);
            }
        });
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AirConfirmDialog().
                        setIcon(R.mipmap.all_ic_problem).
                        setTitle(R.string.delete_post).
                        setDescription(R.string.delete_post_desc).
                        setButtonCancel(R.string.cancel).
                        setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onCancelClicked() {

                            }

                            @Override
                            public void onConfirmClicked() {
                                delete();
                            }
                        }).show(getSupportFragmentManager(), DIALOG_TAG_DELETE);
            }
        });
        // Sets the title, buttons and footer for the starting selection before any tap.
        updateUI();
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
        // The delegate is paused before the activity's own onPause runs, the reverse of the order
        // in onResume.
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mDelegate.destroy();
        // Cleared after destroy so the delegate is not held once the activity goes.
        mDelegate = null;
        super.onDestroy();
    }

    /**
     * Hands the list back through the shared cache before the home gets its result. Deleted posts
     * are left out even if the list has not dropped them yet.
     */
    @Override
    public void finish() {
        List<Post> postList = ((PostImageData) mAdapterData.get("post_image")).getPostList();
        if (mIsDeleted) {
            // mHandledPosts holds the same Post objects that getSelectedPosts took from this list,
            // so removeAll finds and drops them.
            postList.removeAll(mHandledPosts);
        }
        // The page is saved with the posts so the opening screen can go on paging from the same
        // point.
        CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(postList, mAdapterData.getCurrentPage()));
        super.finish();
    }

    private void toggleSelected(int position, AdapterData.AdapterItem adapterItem) {
        PostImageData.PostImageInfo info = (PostImageData.PostImageInfo) adapterItem.mContent;
        // The selection lives in each item's info object, not in the activity. getSelectedPosts
        // rescans those objects.
        info.setSelected(!info.isSelected());
        // The payload rebinds only that cell's image state instead of the whole item.
        mAdapter.notifyItemChanged(position, BaseCommunityAdapter.PAYLOAD_POST_IMAGE);
        updateUI();
    }

    /**
     * Collects the selected posts in list order by scanning every item in the post-image section.
     * It returns an empty list when nothing is selected.
     */
    private List<Post> getSelectedPosts() {
        List<Post> selectedPosts = new ArrayList<>();
        PostImageData postImageData = (PostImageData) mAdapterData.get("post_image");
        for (int i = 0; i < postImageData.size(); i++) {
            if (postImageData.get(i).isSelected()) {
                selectedPosts.add(postImageData.get(i).getPost());
            }
        }
        return selectedPosts;
    }

    /**
     * The server takes several posts as one comma-separated id list.
     */
    private String getPostIds(List<Post> posts) {
        List<String> ids = new ArrayList<>();
        for (Post post : posts) {
            ids.add(post.getId());
        }
        // For example, posts with ids "12" and "34" give "12,34".
        return TextUtils.join(",", ids);
    }

    /**
     * Does nothing when no post is selected. Otherwise it keeps the posts and the target privacy
     * for the event handler, shows the progress overlay and sends one request for all of them.
     */
    private void setPublic(boolean isPublic) {
        List<Post> selectedPosts = getSelectedPosts();
        if (selectedPosts.isEmpty()) {
            return;
        }
        mHandledPosts = selectedPosts;
        mIsPublic = isPublic;
        mCircleProgress.setVisibility(View.VISIBLE);
        mSetPrivacyEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().setPublic(mSetPrivacyEventId, getPostIds(selectedPosts), isPublic);
    }

    /**
     * Does nothing when no post is selected. Otherwise it keeps the selected posts for finish,
     * shows the progress overlay and sends one delete request for all of them.
     */
    private void delete() {
        List<Post> selectedPosts = getSelectedPosts();
        if (selectedPosts.isEmpty()) {
            return;
        }
        mHandledPosts = selectedPosts;
        mCircleProgress.setVisibility(View.VISIBLE);
        mDeleteEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().deletePost(mDeleteEventId, getPostIds(selectedPosts));
    }

    /**
     * The title counts the selected posts; the actions are enabled only while something is
     * selected.
     */
    private void updateUI() {
        // For example, three selected posts put the count 3 into the title and enable all three
        // actions; with zero selected, all three are disabled.
        int count = getSelectedPosts().size();
        mHeaderBar.setTitle(AirApplication.getInstance().getString(R.string.community_selected_count, count));
        mTvPublic.setEnabled(count > 0);
        mTvPrivate.setEnabled(count > 0);
        mTvDelete.setEnabled(count > 0);
        // The footer is shown only while the post section has items, so an empty grid shows no
        // loading footer.
        AdapterUtils.setVisible(mAdapter, "footer", !AdapterUtils.isDataEmpty(mAdapter, "post_image"), "PAYLOAD_FOOTER");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        if (LoginUser.getInstance() == null) {
            // Once signed out, this screen closes; finish still writes the list back to the cache.
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserHomePostsBeanEvent(AirCommunityGetUserHomePostsBeanEvent event) {
        if (event.getEventId() == mGetMorePostsEventId) {
            if (event.getErrorCode() == 0) {
                // A successful page is appended after the posts already shown, and the page number
                // comes from the reply.
                AdapterUtils.addPostImageData(mAdapter, "post_image", event.getUserHomePostsBean().getPosts());
                mAdapterData.setCurrentPage(event.getUserHomePostsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
            }
            // The footer state uses the number of posts in this reply, or 0 when the reply carries
            // no bean.
            AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, false);
            // Only a network result stops the loading indicator; a cached result is followed by
            // the network one.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            // Recount after the list grows, and show the footer if the list is no longer empty.
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySetPrivacyEvent(AirCommunitySetPrivacyEvent event) {
        if (event.getEventId() == mSetPrivacyEventId) {
            // The overlay is hidden for both outcomes. On failure the selection stays, so the user
            // can try again.
            mCircleProgress.setVisibility(View.GONE);
            if (event.getErrorCode() == 0) {
                // The posts handed back to the home show the new privacy at once.
                for (Post post : mHandledPosts) {
                    post.setPublic(mIsPublic);
                }
                // The result is set before finish so the opening screen receives it.
                setResult(RESULT_CODE_PRIVACY_SUCCESS);
                finish();
            } else {
                showToastBelowHeadbar(new AirToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode()));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostDeleteEvent(AirCommunityPostDeleteEvent event) {
        if (event.getEventId() == mDeleteEventId) {
            mCircleProgress.setVisibility(View.GONE);
            if (event.getErrorCode() == 0) {
                // Must be set before finish, which then leaves the deleted posts out of the cached
                // list.
                mIsDeleted = true;
                setResult(RESULT_CODE_DELETE_SUCCESS);
                finish();
            } else {
                showToastBelowHeadbar(new AirToast().setInfoText(R.string.delete_fail));
            }
        }
    }
}
