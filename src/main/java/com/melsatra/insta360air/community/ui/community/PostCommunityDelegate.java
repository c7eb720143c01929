/*
 * Runs a RecyclerView of post views. `ScrollUtil` reports when post views enter or leave the
 * screen, when they are enabled or disabled, and which view should autoplay a 2D video. The
 * delegate answers by scheduling delayed visit reports, preloading cover images and tracking the
 * one playing 2D video in `mPostViewFor2DVideo`. Clicks are handled by post type.
 * `CommunityDelegateHandler` sends the visit reports and a re-enable of `ScrollUtil` 100 ms later.
 * `ScrollUtil` is turned off for data changes, jumps, the player dialog and pause, and turns back
 * on only while resumed and neither loading nor refreshing.
 */
package com.melsatra.insta360air.community.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.view.Community2DVideoPlayerView;
import com.melsatra.insta360air.community.ui.community.view.PostView;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.community.util.ScrollUtil;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.common.WebPageActivity;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.PreloadTarget;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PostCommunityDelegate extends BaseCommunityDelegate {

    private static final Logger sLogger = Logger.getLogger(PostCommunityDelegate.class);

    /**
     * Milliseconds a post must stay on screen before its visit is reported; leaving the screen
     * sooner removes the pending report.
     */
    private static final int DEFAULT_DELAY_ADD_POST_VISIT = 3000;
    private static final String DIALOG_TAG_COMMUNITY_PLAYER = "community_player";

    /**
     * How many items, counted from the last visible position, have their covers preloaded.
     */
    private static final int DEFAULT_PRELOAD_SIZE = 5;
    private ScrollUtil mScrollUtil;
    /**
     * The post view playing a 2D video, or null; autoplay starts only while this is null, so at
     * most one view autoplays at a time.
     */
    private PostView mPostViewFor2DVideo;
    private CommunityDelegateHandler mCommunityDelegateHandler = new CommunityDelegateHandler(this);
    /**
     * Keyed by cover URL, so each URL is preloaded once until `cancelPreLoad` empties the map.
     */
    private HashMap<String, PreloadTarget> mPreLoadTargetMap = new HashMap<>();

    public PostCommunityDelegate(BaseActivity baseActivity, RecyclerView recyclerView, BGARefreshLayout refreshLayout, final BaseCommunityAdapter adapter, IOnDataChangeListener dataChangeListener) {
        super(baseActivity, recyclerView, refreshLayout, adapter, dataChangeListener);

        mScrollUtil = new ScrollUtil(mLayoutManager, mRecyclerView);
        mScrollUtil.setScrollUtilListener(new ScrollUtil.IScrollUtilListener() {
            @Override
            public void onPostViewFor2DVideoCalculated(PostView postView) {
                tryPlay2DVideo(postView);
            }

            @Override
            public void onPostViewOutOfScreen(PostView postView) {
                sLogger.d("post view out of screen: " + postView.getPost().getId());
                // Only stops the video if this view was the one playing; clearing the field lets
                // the next view reported by `ScrollUtil` autoplay.
                if (mPostViewFor2DVideo == postView) {
                    sLogger.d("stop 2D video for scroll: " + postView.getPost().getId());
                    mPostViewFor2DVideo.stop2DVideo();
                    mPostViewFor2DVideo = null;
                }
                // Drops the pending visit report, so a post that leaves the screen within 3000 ms
                // is not counted.
                removePostVisitDelayed(postView.getPost().getId());
            }

            @Override
            public void onPostViewIntoScreen(PostView postView) {
                sLogger.d("post view into screen: " + postView.getPost().getId());
                addPostVisitDelayed(postView.getPost().getId(), postView.getUserId());
                // Preloads from the last visible position; for example, if it is 7, the adapter is
                // asked for up to 5 cover URLs starting at 7.
                startPreLoad(mLayoutManager.findLastVisibleItemPosition(), DEFAULT_PRELOAD_SIZE);
            }

            @Override
            public void onPostViewEnableStatusChanged(PostView postView, boolean enabled) {
                // A re-enabled view reloads its resources; a disabled one stops downloading and,
                // if it was playing, stops its video.
                if (enabled) {
                    postView.notifyReloadResources();
                } else {
                    postView.stopDownload();
                    if (mPostViewFor2DVideo == postView) {
                        sLogger.d("stop 2D video for enable change: " + postView.getPost().getId());
                        mPostViewFor2DVideo.stop2DVideo();
                        mPostViewFor2DVideo = null;
                    }
                }
            }
        });



        adapter.setOnClickPostViewListener(new BaseCommunityAdapter.IOnClickPostViewListener() {
            @Override
            public void onPostViewClick(final PostView postView) {
                // The load state stays `NO_NEED_TO_LOAD` for every type except 1.
                UmengCommunityAnalytics.PostLoadState postLoadState = UmengCommunityAnalytics.PostLoadState.NO_NEED_TO_LOAD;
                final Post post = postView.getPost();

                // 增加访问记录，此方法即时上报
                addPostVisit(post.getId(), postView.getUserId());

                // Types 1 and 2 open the player dialog, type 2 only after the wifi confirm dialog;
                // type 4 plays a 2D video in the list; type 5 opens a web page; any other type
                // only sends analytics.
                switch (post.getType()) {
                    case 1:
                        if (postView.isLoadCompleted()) {
                            postLoadState = UmengCommunityAnalytics.PostLoadState.LOADED;
                        } else {
                            postLoadState = UmengCommunityAnalytics.PostLoadState.LOADING;
                        }
                        // `ScrollUtil` stays off while the dialog is up; the dialog's `onDismiss`
                        // turns it back on.
                        setScrollUtilDisabled();
                        showAirCommunityPlayerDialog(postView.getPosition());
                    break;
                    case 2:
                        CommunityUtils.showWifiConfirmDialog(mActivity.getSupportFragmentManager(), new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                setScrollUtilDisabled();
                                showAirCommunityPlayerDialog(postView.getPosition());
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
                        break;
                    case 4:
                        // Tapping the view that is already playing only raises the volume, and
                        // only if it was not set already; the return also skips the click
                        // analytics below.
                        if (mPostViewFor2DVideo == postView) {
                            Community2DVideoPlayerView community2DVideoPlayerView = postView.getCommunity2DVideoPlayerView();
                            if (community2DVideoPlayerView != null && !community2DVideoPlayerView.hasSetVolumeOpened()) {
                                community2DVideoPlayerView.setVolume(1.0f);
                            }
                            return;
                        }
                        CommunityUtils.showWifiConfirmDialog(mActivity.getSupportFragmentManager(), new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                // The click has already sent an immediate visit report above, so
                                // the delayed report for this post is dropped.
                                removePostVisitDelayed(post.getId());
                                if (null != mPostViewFor2DVideo) {
                                    sLogger.d("stop 2D video for use click: " + mPostViewFor2DVideo.getPost().getId());
                                    mPostViewFor2DVideo.stop2DVideo();
                                }
                                // Stops any other playing video and plays this one at full volume,
                                // where autoplay uses 0.0.
                                mPostViewFor2DVideo = postView;
                                sLogger.d("play 2D video for use click: " + mPostViewFor2DVideo.getPost().getId());
                                mPostViewFor2DVideo.play2DVideo(1.0f);
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
                        break;
                    case 5: {
                        Intent intent = new Intent(mActivity, WebPageActivity.class);
                        intent.putExtra("title", post.getTitle());
                        intent.putExtra("url", post.getShareUrl());
                        mActivity.startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
                // Reports user id 0 when the post has no user.
                UmengCommunityAnalytics.Community_ClickCover(adapter.getAdapterName(), post.getUser() != null ? post.getUser().getUserId() : 0,
                        post.getType(), postLoadState);
            }
        });
    }

    @Override
    protected void onBeforeDataSetChanged() {
        super.onBeforeDataSetChanged();
        // `ScrollUtil` is off during the data change and comes back on 100 ms after
        // `onAfterDataSetChanged`.
        setScrollUtilDisabled();
    }

    @Override
    protected void onAfterDataSetChanged() {
        super.onAfterDataSetChanged();
        setScrollUtilEnabledIfAvailableDelayed();
    }

    @Override
    protected void onRecyclerViewScrollStateChanged(int newState) {
        // Scroll events are ignored during a refresh, so `ScrollUtil` makes no callbacks then.
        if (!mIsRefreshing) {
            mScrollUtil.onScrollStateChanged(newState);
        }
    }

    @Override
    protected void onRecyclerViewScrolled(int dx, int dy) {
        if (!mIsRefreshing) {
            mScrollUtil.onScrolled();
        }
    }

    /**
     * Unless loading or refreshing, enables the scroll util when resumed and disables it otherwise.
     */
    private void setScrollUtilEnabledIfAvailable() {
        if (!mIsLoading && !mIsRefreshing) {
            mScrollUtil.setEnabled(mIsResumed);
        }
    }

    private void setScrollUtilEnabledIfAvailableDelayed() {
        // The message is handled 100 ms later by `CommunityDelegateHandler`, which calls
        // `setScrollUtilEnabledIfAvailable`.
        Message msg = Message.obtain();
        msg.what = CommunityDelegateHandler.MSG_SCROLLUTIL_ENABLE;
        mCommunityDelegateHandler.sendMessageDelayed(msg, 100);
    }

    private void setScrollUtilDisabled() {
        // Removes a queued enable first, so a message already waiting cannot turn `ScrollUtil`
        // back on after this call.
        mCommunityDelegateHandler.removeMessages(CommunityDelegateHandler.MSG_SCROLLUTIL_ENABLE);
        mScrollUtil.setEnabled(false);
    }

    @Override
    protected void startLoad() {
        // Load is skipped while loading or refreshing, refresh only while refreshing; in both
        // cases pending cover preloads are cleared before the request.
        if (mIsLoading || mIsRefreshing) {
            return;
        }
        cancelPreLoad();
        super.startLoad();
    }

    @Override
    protected void startRefresh() {
        if (mIsRefreshing) {
            return;
        }
        cancelPreLoad();
        super.startRefresh();
    }

    @Override
    public void onResume() {
        sLogger.i("onResume");
        // Set before the enable check, which reads `mIsResumed`.
        mIsResumed = true;
        setScrollUtilEnabledIfAvailable();
    }

    @Override
    public void onPause() {
        cancelPreLoad();
        sLogger.i("onPause");
        mIsResumed = false;
        setScrollUtilDisabled();
    }

    @Override
    public void destroy() {
        ((BaseCommunityAdapter) mRecyclerView.getAdapter()).unregister();

        // Stops downloads and unregisters each `PostView` attached to the layout manager.
        for (int i = 0; i < mRecyclerView.getLayoutManager().getChildCount(); i++) {
            View view = mRecyclerView.getLayoutManager().getChildAt(i);
            if (view != null && view instanceof PostView) {
                ((PostView) view).stopDownload();
                ((PostView) view).unregister();
            }
        }
        // Drops pending visit reports and enable messages, so none run after `destroy`.
        mCommunityDelegateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void scrollTo(int position) {
        // `ScrollUtil` is off during the jump and turns back on 100 ms later, so the jump itself
        // fires no visibility callbacks.
        setScrollUtilDisabled();
        mLayoutManager.scrollToPositionWithOffset(position, 0);
        setScrollUtilEnabledIfAvailableDelayed();
    }

    public void scrollToHeadAndRefresh() {
        setScrollUtilDisabled();
        mLayoutManager.scrollToPositionWithOffset(0, 0);
        // Starts a refresh only when idle; otherwise it just re-enables `ScrollUtil` after the
        // delay.
        if (!mIsRefreshing && !mIsLoading) {
            mRefreshLayout.beginRefreshing();
        } else {
            setScrollUtilEnabledIfAvailableDelayed();
        }
    }

    private void addPostVisit(String postId, int userId) {
        Message msg = Message.obtain();
        msg.what = CommunityDelegateHandler.MSG_VIEW_CLICK_COUNT;
        Bundle bundle = new Bundle();
        bundle.putString("entry", mAdapter.getAdapterName());
        bundle.putInt("userId", userId);
        msg.setData(bundle);
        msg.obj = postId;
        // Sent at once rather than delayed; the handler reports it with the click flag true.
        mCommunityDelegateHandler.sendMessage(msg);
    }

    /**
     * Delayed Add PostVisit
     * Skipped if a visit for this post is already pending
     *
     * @param postId
     */
    private void addPostVisitDelayed(String postId, int userId) {
        // `Handler` matches `obj` by reference, so the same post id String instance must be passed
        // here and in `removePostVisitDelayed`.
        if (!mCommunityDelegateHandler.hasMessages(CommunityDelegateHandler.MSG_VIEW_COUNT, postId)) {
            Message msg = Message.obtain();
            msg.what = CommunityDelegateHandler.MSG_VIEW_COUNT;
            Bundle bundle = new Bundle();
            bundle.putString("entry", mAdapter.getAdapterName());
            bundle.putInt("userId", userId);
            msg.setData(bundle);
            msg.obj = postId;
            mCommunityDelegateHandler.sendMessageDelayed(msg, DEFAULT_DELAY_ADD_POST_VISIT);
        }
    }

    private void removePostVisitDelayed(String postId) {
        mCommunityDelegateHandler.removeMessages(CommunityDelegateHandler.MSG_VIEW_COUNT, postId);
    }

    /**
     * Muted autoplay on wifi when no 2D video is playing
     */
    private void tryPlay2DVideo(PostView postView) {
        if (postView != null && mPostViewFor2DVideo == null && Utils.isWifiNetWorkAvailable()) {
            mPostViewFor2DVideo = postView;
            mPostViewFor2DVideo.play2DVideo(0.0f);
        }
    }

    private void showAirCommunityPlayerDialog(int position) {
        AirCommunityPlayerDialog airCommunityPlayerDialog = new AirCommunityPlayerDialog();
        airCommunityPlayerDialog.setOnCommunityPlayerDialogListener(new AirCommunityPlayerDialog.IOnCommunityPlayerDialogListener() {
            @Override
            public Post getPost(int position) {
                return mAdapter.getPost(position);
            }

            @Override
            public int getPreviousPosition(int currentPosition) {
                // Searches backward for the nearest type 1 or 2 post; for example, from 5 with a
                // type 2 post at 3 it returns 3, and it returns -1 if there is none.
                for (int i = currentPosition - 1; i >= 0; i--) {
                    Post post = getPost(i);
                    if (post != null && (post.getType() == 1 || post.getType() == 2)) {
                        sLogger.d("get previous position is " + i);
                        return i;
                    }
                }
                return -1;
            }

            @Override
            public int getNextPosition(int currentPosition) {
                // Searches forward up to the adapter's item count, also returning -1 when no type
                // 1 or 2 post follows.
                for (int i = (currentPosition + 1); i < mAdapter.getItemCount(); i++) {
                    Post post = mAdapter.getPost(i);
                    if (post != null && (post.getType() == 1 || post.getType() == 2)) {
                        sLogger.d("get next position is " + i);
                        return i;
                    }
                }
                return -1;
            }

            @Override
            public void onDismiss() {
                // Turns `ScrollUtil` back on at once rather than after the 100 ms delay.
                setScrollUtilEnabledIfAvailable();
            }

            @Override
            public String getEntryName() {
                return mAdapter.getAdapterName();
            }
        });

        Bundle bundle = new Bundle();
        // The dialog opens at the tapped post's adapter position.
        bundle.putInt("pano_community_player_position", position);
        airCommunityPlayerDialog.setArguments(bundle);
        airCommunityPlayerDialog.show(mActivity.getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_PLAYER);
    }

    private void startPreLoad(int firstPos, int preSize) {
        // covers are preloaded on wifi only
        if (!Utils.isWifiNetWorkAvailable()) {
            return;
        }

        for (String cover : mAdapter.getPreLoadUrls(firstPos, preSize)) {
            // Skips empty URLs and URLs already preloading.
            if (!TextUtils.isEmpty(cover) && !mPreLoadTargetMap.containsKey(cover)) {
                PreloadTarget target = (PreloadTarget) Glide.with(mActivity).load(cover).preload();
                // Keeps the target so `cancelPreLoad` can clear it.
                mPreLoadTargetMap.put(cover, target);
            }

        }
        sLogger.i("start preLoad:" + mPreLoadTargetMap.size());
    }

    private void cancelPreLoad() {
        // Clears every target, then empties the map so the same URLs can be preloaded again later.
        for (Map.Entry<String, PreloadTarget> entry : mPreLoadTargetMap.entrySet()) {
            Glide.with(mActivity).clear(entry.getValue());
        }
        sLogger.i("cancel preLoad:" + mPreLoadTargetMap.size());
        mPreLoadTargetMap.clear();
    }

    /**
     * Static, with only a weak reference to the delegate; the handler is built when the delegate
     * is constructed, so it uses that thread's looper.
     */
    private static class CommunityDelegateHandler extends Handler {

        private static final int MSG_VIEW_COUNT = 0;
        private static final int MSG_VIEW_CLICK_COUNT = 2;
        private static final int MSG_SCROLLUTIL_ENABLE = 3;
        private WeakReference<PostCommunityDelegate> mWeakCommunityDelegate;

        public CommunityDelegateHandler(PostCommunityDelegate communityPostDelegate) {
            mWeakCommunityDelegate = new WeakReference<>(communityPostDelegate);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_VIEW_COUNT:
                    Bundle bundle = msg.getData();
                    String entry = bundle.getString("entry");
                    int userId = bundle.getInt("userId");
                    // Visit messages carry their entry, user id and post id, so they are reported
                    // even if the delegate is gone; false marks an on-screen visit and true a
                    // click.
                    AirCommunityController.getInstance().addPostVisit(AirApplication.getInstance().getEventId(), (String) msg.obj, userId, entry, false);
                    break;
                case MSG_VIEW_CLICK_COUNT:
                    Bundle bundleClick = msg.getData();
                    String entryClick = bundleClick.getString("entry");
                    int userIdClick = bundleClick.getInt("userId");
                    AirCommunityController.getInstance().addPostVisit(AirApplication.getInstance().getEventId(), (String) msg.obj, userIdClick, entryClick, true);
                    break;
                case MSG_SCROLLUTIL_ENABLE:
                    // Only the enable message needs the delegate, and it does nothing once the
                    // delegate has been collected.
                    PostCommunityDelegate communityPostDelegate = mWeakCommunityDelegate.get();
                    if (communityPostDelegate != null) {
                        communityPostDelegate.setScrollUtilEnabledIfAvailable();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
