/*
 * Shows a live broadcast's comments, a reaction animation and the viewer, comment and reaction
 * counts in a panel that can be collapsed. Once an FbLiveIdEvent supplies the broadcast id, three
 * Timer-driven loops poll FbUtil for comments, reactions and view counts. Each non-empty page of
 * comments or reactions is fed out over three one-second ticks as FbCommentAddEvent or
 * FbReactionAddEvent posts, which EventBus delivers back on the main thread to update the list and
 * counters. Each loop keeps going only while its timer field is non-null, so clear ends polling at
 * teardown by cancelling and nulling the timers.
 */
package com.melsatra.insta360air.ui.capture.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.FbCommentAddEvent;
import com.melsatra.insta360air.event.FbLiveIdEvent;
import com.melsatra.insta360air.event.FbReactionAddEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.fb.Comment;
import com.melsatra.insta360air.model.fb.Cursors;
import com.melsatra.insta360air.model.fb.LiveViews;
import com.melsatra.insta360air.model.fb.Reaction;
import com.melsatra.insta360air.ui.adapter.LiveCommentAdapter;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.FbUtil;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.util.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.view_live_dynamic_panel)
public class LiveDynamicFragment extends BaseFragment {

    @Bind(R.id.live_comment_tab)
    RelativeLayout mLiveTab;
    @Bind(R.id.iv_expand_arrow)
    ImageView mExpandArrow;
    @Bind(R.id.rl_expand_ctrl)
    LinearLayout mExpandCtrlPanel;
    @Bind(R.id.ll_likeAnimator)
    LiveReactionAnimator mLikeAnimator;
    @Bind(R.id.viewers_count)
    TextView tvLiveViews;
    @Bind(R.id.comments_count)
    TextView tvComments;
    @Bind(R.id.reactions_count)
    TextView tvReactions;

    @Bind(R.id.rv_commend_list)
    RecyclerView mCommendList;
    private LiveCommentAdapter mAdapter;
    private FbUtil.FbReactionListener mReactionListener;
    private FbUtil.FbCommentListener mCommentListener;
    private FbUtil.FbLiveViewsListener mLiveViewsListener;

    private String mLiveId;
    private Timer mReactionTimer;
    private Timer mCommentTimer;
    private Timer mLiveViewsTimer;
    private Cursors mReactionCursors;
    private Cursors mCommentCursors;
    private LiveViews liveViews;
    private String avatarUrl;

    private int likeTotal = 0;

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected void initUI() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Anchors the items to the bottom edge, which is also where onCommentAddEvent scrolls
        // after each batch.
        mLinearLayoutManager.setStackFromEnd(true);
        mAdapter = new LiveCommentAdapter(getActivity(), mLinearLayoutManager);
        mCommendList.setAdapter(mAdapter);
        mCommendList.setLayoutManager(mLinearLayoutManager);
        mCommendList.setItemAnimator(new DefaultItemAnimator());
        // Needs mCommendList to be bound already, because doTopGradualEffect does nothing when it
        // is null.
        doTopGradualEffect();
    }

    @Override
    protected void initData() {
        Logger.getLogger(getClass()).i("cyn-test", "initData");
        // The whole control panel acts as one toggle. ACTION_DOWN swaps the arrow image to the
        // variant for the list's current state, and ACTION_UP collapses or expands the list, after
        // which the doExpand and doClose methods set the final arrow.
        mExpandCtrlPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (UIKit.isVisible(mCommendList)) {
                            mExpandArrow.setBackground(getResources().getDrawable(R.mipmap.ic_close_comment_arrow_p));
                        } else {
                            mExpandArrow.setBackground(getResources().getDrawable(R.mipmap.ic_open_comment_arrow_p));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (UIKit.isVisible(mCommendList)) {
                            doCloseCommendList();
                        } else {
                            doExpandCommendList();

                        }
                        break;
                }

                // Consuming every event, ACTION_DOWN included, is what lets this listener receive
                // the later ACTION_UP.
                return true;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetId(FbLiveIdEvent event) {
        UIKit.setVisible(mLiveTab, true);

        doExpandCommendList();

        mReactionTimer = new Timer();
        mCommentTimer = new Timer();
        mLiveViewsTimer = new Timer();

        mCommentListener = new FbUtil.FbCommentListener() {
            @Override
            public void onGetCommentSuccess(List<Comment> comment, Cursors cursors) {
                // A null timer means polling was stopped, so the callback ends the loop instead of
                // rescheduling. An empty page retries after Time ms with the same cursor. A
                // non-empty page saves its cursor for the next request and resets the three-tick
                // state, then CommentTask starts at once.
                if (mCommentTimer != null) {
                    if (comment.size() == 0) {
                        mCommentTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                startGetComment();
                            }
                        }, Time);
                    } else {
                        mCommentCursors = cursors;
                        mCurrentComments = comment;
                        mCurrentCommentIndex = 0;
                        mCurrentCommentSecond = 0;
                        mCommentTimer.schedule(new CommentTask(), 0);
                    }
                }
            }

            @Override
            public void onGetCommentError(Exception cause) {
                // Failures retry after Time ms with no limit on attempts, until the comment timer
                // is stopped.
                if (mCommentTimer != null) {
                    Logger.getLogger(getClass()).i("cyn-test", "onGetCommentError");
                    mCommentTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startGetComment();
                        }
                    }, Time);
                }
            }
        };

        mReactionListener = new FbUtil.FbReactionListener() {
            @Override
            public void onGetReactionSuccess(List<Reaction> reactions, Cursors cursors) {
                if (mReactionTimer != null) {
                    if (reactions.size() == 0) {
                        mReactionTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                startGetReaction();
                            }
                        }, Time);
                    } else {
                        mReactionCursors = cursors;
                        mCurrentReactions = reactions;
                        mCurrentReactionIndex = 0;
                        mCurrentReactionSecond = 0;
                        mReactionTimer = new Timer();
                        mReactionTimer.schedule(new ReactionTask(), 0);
                    }
                }
            }

            @Override
            public void onGetReactionError(Exception cause) {
                if (mReactionTimer != null) {
                    Logger.getLogger(getClass()).i("cyn-test", "onGetReactionError");
                    mReactionTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startGetReaction();
                        }
                    }, Time);
                }
            }
        };
        mLiveViewsListener = new FbUtil.FbLiveViewsListener() {
            @Override
            public void onGetViewsSuccess(LiveViews aliveViews) {
                // Unlike comments and reactions, view counts are polled every Time ms after each
                // success or error, whatever the result holds.
                if (mLiveViewsTimer != null) {
                    liveViews = aliveViews;
                    onViewsAddEvent();
                    mLiveViewsTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startGetViews();
                        }
                    }, Time);
                }
            }

            @Override
            public void onErrorCode(int errorCode) {
                if (mLiveViewsTimer != null) {
                    Logger.getLogger(getClass()).i("cyn-test", "onGetLiveViewsError");
                    mLiveViewsTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startGetViews();
                        }
                    }, Time);
                }
            }
        };

        mLiveId = event.getId();
        // Without an id no fetch starts, so none of the three loops ever begins and the counters
        // keep their initial text.
        if (!Utils.isEmpty(mLiveId)) {
            startGetComment();
            startGetReaction();
            startGetViews();
            startGetAvatar();
        } else {
            Logger.getLogger(getClass()).i("cyn-test", "mLiveId isEmpty");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReactionAddEvent(FbReactionAddEvent event) {
        List<Reaction> reactions = event.getReactions();
        if (reactions != null) {
            likeTotal += reactions.size();
            tvReactions.setText(FbUtil.getNumStrK(likeTotal));
        }

        if (reactions != null && UIKit.isVisible(mLikeAnimator)) {
            for (int i = 0; i < reactions.size() && i<10; i++) {
                mLikeAnimator.addReaction(reactions.get(i).getType(), reactions.get(i).getName());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentAddEvent(FbCommentAddEvent event) {
        List<Comment> comments = event.getComments();
        if (comments != null && mAdapter != null) {
            mAdapter.addItems(comments);
            mCommendList.scrollToPosition(mAdapter.getItemCount() - 1);
            tvComments.setText(FbUtil.getNumStrK(mAdapter.getItemCount()));
        }
    }

    /**
     * Shows the current viewer count, while getViews reports total views instead.
     */
    public void onViewsAddEvent() {
        if (liveViews != null) {
            tvLiveViews.setText(FbUtil.getNumStrK(liveViews.getCurViews()));
        }
    }

    private void doExpandCommendList() {
        UIKit.setVisible(mCommendList, true);
        UIKit.setVisible(mLikeAnimator, true);
        mExpandArrow.setBackground(getResources().getDrawable(R.mipmap.ic_close_comment_arrow_n));
    }

    private void doCloseCommendList() {
        UIKit.setVisible(mCommendList, false);
        UIKit.setVisible(mLikeAnimator, false);
        mExpandArrow.setBackground(getResources().getDrawable(R.mipmap.ic_open_comment_arrow_n));
    }

    /**
     * Requests a page of up to 100 items after mCommentCursors, which stays null until the first
     * non-empty page arrives.
     */
    public void startGetComment() {
        FbUtil.getComments(mCommentListener, mLiveId, 100, mCommentCursors);
    }

    /**
     * Same paging as startGetComment, but for reactions, using mReactionCursors.
     */
    public void startGetReaction() {
        FbUtil.getReactions(mReactionListener, mLiveId, 100, mReactionCursors);
    }

    private void startGetAvatar() {
        // The URL is only stored for getUrl; errors are ignored and leave it null.
        FbUtil.getUserAvatar(new FbUtil.FbUserAvatarListener() {
            @Override
            public void onGetAvatarSuccess(String url) {
                avatarUrl = url;
            }

            @Override
            public void onErrorCode(int errorCode) {

            }
        });
    }

    public void startGetViews() {
        FbUtil.getViews(mLiveViewsListener, mLiveId);
    }

    /**
     * Delay in milliseconds before a retry or before the next view-count poll.
     */
    final private int Time = 3000;
    /**
     * Batch state shared between the listener callbacks, which reset it, and the timer tasks,
     * which advance it on the timer thread.
     */
    private List<Reaction> mCurrentReactions;
    private int mCurrentReactionIndex = 0;
    private List<Comment> mCurrentComments;
    private int mCurrentCommentIndex = 0;
    private int mCurrentReactionSecond = 0;
    private int mCurrentCommentSecond = 0;

    /**
     * Spreads one page of reactions over three ticks one second apart and posts part of it on each
     * tick. After the third tick it requests the next page.
     */
    private class ReactionTask extends TimerTask {

        @Override
        public void run() {
            // Divides the items left by the ticks left and rounds up, so the last tick takes
            // whatever remains. With 10 items, tick 0 posts [0,4), tick 1 posts ceil(6/2)=3 items
            // as [4,7), and tick 2 posts ceil(3/1)=3 items as [7,10). With 2 items the ticks post
            // [0,1), [1,2) and then an empty sublist.
            final int step = (int) Math.ceil((mCurrentReactions.size() - mCurrentReactionIndex) / (3 - mCurrentReactionSecond * 1.0));
            final int nextIndex = mCurrentReactionIndex + step;
            if (nextIndex <= mCurrentReactions.size()) {
                EventBus.getDefault().post(new FbReactionAddEvent(mCurrentReactions.subList(mCurrentReactionIndex, nextIndex)));
            }
            mCurrentReactionIndex = nextIndex;
            mCurrentReactionSecond++;
            // 3s - next
            final Timer timer = mReactionTimer;
            if (mCurrentReactionSecond < 3) {
                if (timer != null) {
                    try {
                        timer.schedule(new ReactionTask(), 1000);
                    } catch (IllegalStateException ignored) {
                        // The timer was cancelled while this task was running.
                    }
                }
            } else {
                // The third tick fetches the next page straight away instead of waiting another
                // second.
                startGetReaction();
            }
        }
    }

    /**
     * Uses the same three-tick pacing as ReactionTask, applied to comments with their own index,
     * tick counter and timer.
     */
    private class CommentTask extends TimerTask {

        @Override
        public void run() {
            final int step = (int) Math.ceil((mCurrentComments.size() - mCurrentCommentIndex) / (3 - mCurrentCommentSecond * 1.0));
            final int nextIndex = mCurrentCommentIndex + step;
            if (nextIndex <= mCurrentComments.size()) {
                EventBus.getDefault().post(new FbCommentAddEvent(mCurrentComments.subList(mCurrentCommentIndex, nextIndex)));
            }
            mCurrentCommentIndex = nextIndex;
            mCurrentCommentSecond++;
            // 3s - next
            final Timer timer = mCommentTimer;
            if (mCurrentCommentSecond < 3) {
                if (timer != null) {
                    try {
                        timer.schedule(new CommentTask(), 1000);
                    } catch (IllegalStateException ignored) {
                        // The timer was cancelled while this task was running.
                    }
                }
            } else {
                startGetComment();
            }
        }
    }

    /**
     * Cancelling drops the pending tasks. Nulling the field is what makes the listener callbacks
     * and running tasks stop rescheduling.
     */
    public void stopGetReaction() {
        if (mReactionTimer != null) {
            mReactionTimer.cancel();
            mReactionTimer = null;
        }
    }

    public void stopGetComment() {
        if (mCommentTimer != null) {
            mCommentTimer.cancel();
            mCommentTimer = null;
        }
    }

    public void stopGetLiveViews() {
        if (mLiveViewsTimer != null) {
            mLiveViewsTimer.cancel();
            mLiveViewsTimer = null;
        }
    }

    /**
     * A second call, such as onDestroy after onDestroyView, has no effect because the timers are
     * already null.
     */
    private void clear() {
        stopGetComment();
        stopGetReaction();
        stopGetLiveViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private Paint mPaint;
    private LinearGradient linearGradient;
    private int layerId;

    public String getViews() {
        // Reports total views rather than the current count shown in tvLiveViews, and returns "0"
        // before any view data arrives.
        return liveViews == null ? "0" : FbUtil.getNumStrK(liveViews.getTotalViews());
    }

    public String getComments() {
        // Counts only the comments added to the adapter, and returns "0" before initUI creates the
        // adapter.
        return mAdapter == null ? "0" : FbUtil.getNumStrK(mAdapter.getItemCount());
    }

    public String getLikes() {
        return FbUtil.getNumStrK(likeTotal);
    }

    public String getUrl() {
        // Null until the avatar request succeeds.
        return avatarUrl;
    }

    /**
     * Fades the top of the comment list. onDraw opens an offscreen layer before the items are
     * drawn. onDrawOver runs after them and draws a gradient with DST_IN, which scales the items'
     * pixels by the gradient's alpha, so they go from invisible at y=0 to fully shown at y=100.
     * The layer is then restored onto the canvas.
     */
    public void doTopGradualEffect() {
        if (mCommendList != null) {
            mPaint = new Paint();
            final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            mPaint.setXfermode(xfermode);
            // CLAMP extends the opaque black end past y=100, so the rest of the 200-pixel rect
            // leaves the items unchanged.
            linearGradient = new LinearGradient(0, 0, 0, 100, new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
            mCommendList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                }

                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDraw(c, parent, state);
                    // layerId is shared with onDrawOver, which must restore exactly this layer, so
                    // the two callbacks pair up on each draw pass.
                    layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
                    Log.i("ldh", "onDraw: " + layerId);


                }


                @Override
                public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                    super.onDrawOver(canvas, parent, state);
                    // The xfermode is set again before drawing the mask and cleared afterwards,
                    // and the layer is then composited back by restoreToCount.
                    mPaint.setXfermode(xfermode);
                    mPaint.setShader(linearGradient);
                    canvas.drawRect(0, 0, parent.getRight(), 200, mPaint);
                    mPaint.setXfermode(null);
                    canvas.restoreToCount(layerId);
                    Log.i("ldh", "onDrawOver:" + layerId);
                }

            });

        }
    }
}
