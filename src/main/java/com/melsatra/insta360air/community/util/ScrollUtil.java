/*
 * Tracks whether a RecyclerView list last moved up or down and, from that direction, walks its
 * attached child views to notify a listener. onScrolled updates the direction, then, while
 * enabled, reports each PostView holding a post as into or out of screen by whether its cover
 * center shows. When scrolling goes idle or the util is enabled, PostViews whose post type is 4
 * and whose visibility exceeds 50 percent are reported for 2D video. Walks start at the first
 * child when moving down and at the last child when moving up.
 */
package com.melsatra.insta360air.community.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360air.community.ui.community.view.PostView;
import com.melsatra.insta360air.log.Logger;

/**
 * Tracks the scroll direction and reports which post views are in screen
 * or visible enough for 2D video.
 */
public class ScrollUtil {

    public static final Logger logger = Logger.getLogger(ScrollUtil.class);

    /**
     * Visibility percentage a video PostView must strictly exceed to be reported for 2D video;
     * exactly 50 is not enough.
     */
    private static final int THRESHOLD_PRESENT = 50;

    /**
     * Callbacks fired from the walks below; each call is skipped while no listener is set.
     */
    public interface IScrollUtilListener {

        void onPostViewFor2DVideoCalculated(PostView postView);

        void onPostViewIntoScreen(PostView postView);

        void onPostViewOutOfScreen(PostView postView);

        void onPostViewEnableStatusChanged(PostView postView, boolean enable); //当isEnable变化时
    }

    private enum ScrollDirection {
        UP, DOWN
    }

    /**
     * Last first-visible position and first child's top seen by detectScrollDirection; both start
     * at 0, so the first onScrolled compares against position 0 and top 0.
     */
    private int mOldTop, mOldFirstVisibleItem;
    /**
     * Picks where walks start and which way they step; stays unchanged when neither position nor
     * top moved.
     */
    private ScrollDirection mOldScrollDirection = ScrollDirection.DOWN; //start default as DOWN
    /**
     * Gates the idle and scroll walks; detectScrollDirection runs regardless, so direction stays
     * current while disabled.
     */
    private boolean mIsEnabled; //default is disabled
    private GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private IScrollUtilListener mScrollUtilListener;

    public ScrollUtil(GridLayoutManager layoutManager, RecyclerView recyclerView) {
        mLayoutManager = layoutManager;
        mRecyclerView = recyclerView;
        mIsEnabled = false;
    }

    /**
     * The 2D-video walk runs only once scrolling settles into idle, and only while enabled.
     */
    public void onScrollStateChanged(int newState) {
        if (mIsEnabled && newState == RecyclerView.SCROLL_STATE_IDLE) {
            calculateMostVisibleItem();
        }
    }

    /**
     * Direction is updated first so the in-screen walk below starts from the correct end.
     */
    public void onScrolled() {
        detectScrollDirection(mLayoutManager.findFirstVisibleItemPosition());

        if (mIsEnabled) {
            calculateItemInScreen();
        }
    }

    /**
     * 通知所有可见的PostView启用状态的变化；启用时会重新计算方向中可见度足够的2D视频。
     */
    public void setEnabled(boolean newEnable) {
        mIsEnabled = newEnable;

        // Child index is i minus the first visible position, so positions 5 to 8 map to children 0
        // to 3.
        int firstVisiblePosition = getFirstVisiblePosition();
        int lastVisiblePosition = getLastVisiblePosition();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            View view = getChildAt(i - firstVisiblePosition);
            if (view != null && view instanceof PostView) {
                PostView postView = (PostView) view;
                if (mScrollUtilListener != null) {
                    mScrollUtilListener.onPostViewEnableStatusChanged(postView, newEnable);
                }
            }
        }

        // Disabling only notifies; enabling also reruns the 2D-video walk at once instead of
        // waiting for idle.
        if (newEnable) {
            calculateMostVisibleItem();
        }
    }

    /**
     * Same first position: a larger top marks UP, a smaller top marks DOWN, an equal top keeps the
     * old direction. Different positions: a smaller first position marks UP, otherwise DOWN.
     * Example: first stays 3 while top goes from -40 to -10, so direction becomes UP.
     */
    private void detectScrollDirection(int firstVisibleItem) {
        View currentView = getChildAt(0);
        // With no child attached the top is taken as 0.
        int top = (currentView == null) ? 0 : currentView.getTop();

        if (firstVisibleItem == mOldFirstVisibleItem) {
            if (top > mOldTop) {        //list up
                if (mOldScrollDirection != ScrollDirection.UP) {
                    mOldScrollDirection = ScrollDirection.UP;
                }
            } else if (top < mOldTop) { //list down
                if (mOldScrollDirection != ScrollDirection.DOWN) {
                    mOldScrollDirection = ScrollDirection.DOWN;
                }
            }
        } else {
            if (firstVisibleItem < mOldFirstVisibleItem) { //list up
                if (mOldScrollDirection != ScrollDirection.UP) {
                    mOldScrollDirection = ScrollDirection.UP;
                }
            } else { //list down
                if (mOldScrollDirection != ScrollDirection.DOWN) {
                    mOldScrollDirection = ScrollDirection.DOWN;
                }
            }
        }

        // Stored after comparing, so the next call measures against this call's values.
        mOldTop = top;
        mOldFirstVisibleItem = firstVisibleItem;
    }

    /**
     * UP walks from the last child down to index 0, DOWN from child 0 to the end, so every
     * attached child is visited and listener calls follow the scroll direction; several PostViews
     * can be reported in one pass.
     */
    private void calculateMostVisibleItem() {
        final View mockCurrentItem = getMockCurrentItem();


        if (mOldScrollDirection == ScrollDirection.UP) {
            for (int i = getLastVisiblePosition(), currentViewIndex = indexOfChild(mockCurrentItem);
                 currentViewIndex >= 0; i--, currentViewIndex--) {
                View view = getChildAt(currentViewIndex);
                if (view != null && view instanceof PostView) {
                    PostView postView = (PostView) view;
                    // Only posts of type 4 whose visibility is over THRESHOLD_PRESENT reach the
                    // listener.
                    if (postView.getPost() != null && postView.getPost().getType() == 4) {
                        int visibilityPercents = postView.getVisibilityPercents();
                        if (visibilityPercents > THRESHOLD_PRESENT && mScrollUtilListener != null) {
                            mScrollUtilListener.onPostViewFor2DVideoCalculated(postView);
                        }
                    }
                }
            }
        } else {
            for (int i = getFirstVisiblePosition(), currentViewIndex = indexOfChild(mockCurrentItem);
                 currentViewIndex < getChildCount(); i++, currentViewIndex++) {
                View view = getChildAt(currentViewIndex);
                if (view != null && view instanceof PostView) {
                    PostView postView = (PostView) view;
                    if (postView.getPost() != null && postView.getPost().getType() == 4) {
                        int visibilityPercents = postView.getVisibilityPercents();
                        if (visibilityPercents > THRESHOLD_PRESENT && mScrollUtilListener != null) {
                            mScrollUtilListener.onPostViewFor2DVideoCalculated(postView);
                        }
                    }
                }
            }
        }
    }

    /**
     * 虽然和calculateMostVisibleItem()有点不一样，但是写成一个函数可能更好。
     */
    private void calculateItemInScreen() {
        final View mockCurrentItem = getMockCurrentItem();
        // Steps -1 from the last child going UP and +1 from child 0 going DOWN; the loop stops
        // once the index leaves 0 to childCount minus 1.
        final int step = mOldScrollDirection == ScrollDirection.UP ? -1 : 1;
        for (int i = getLastVisiblePosition(), viewIndex = indexOfChild(mockCurrentItem); viewIndex >= 0 && viewIndex < getChildCount(); i += step, viewIndex += step) {
            View view = getChildAt(viewIndex);
            if (view != null && view instanceof PostView && ((PostView) view).getPost() != null) {
                PostView postView = (PostView) view;

                // Each PostView with a post gets exactly one of the two callbacks per pass, so
                // repeated scrolls report the same view again.
                boolean currentVisible = postView.isCoverCenterVisible();

                if (currentVisible) {
                    if (mScrollUtilListener != null) {
                        mScrollUtilListener.onPostViewIntoScreen(postView);
                    }
                } else {
                    if (mScrollUtilListener != null) {
                        mScrollUtilListener.onPostViewOutOfScreen(postView);
                    }
                }
            }
        }
    }

    /**
     * Start view for walks: first child when moving DOWN, last child when moving UP.
     */
    private View getMockCurrentItem() {
        switch (mOldScrollDirection) {
            case DOWN:
                return getChildAt(0);
            case UP:
                return getChildAt(getChildCount() - 1);
            default:
                // Only reached if a direction value is added without a case here.
                throw new RuntimeException("not handled mScrollDirection " + mOldScrollDirection);
        }
    }

    /**
     * Child lookups go through the layout manager while index and count come from the RecyclerView
     * itself.
     */
    private View getChildAt(int i) {
        return mLayoutManager.getChildAt(i);
    }

    private int indexOfChild(View child) {
        return mRecyclerView.indexOfChild(child);
    }

    private int getChildCount() {
        return mRecyclerView.getChildCount();
    }

    private int getLastVisiblePosition() {
        return mLayoutManager.findLastVisibleItemPosition();
    }

    private int getFirstVisiblePosition() {
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    public void setScrollUtilListener(IScrollUtilListener scrollUtilListener) {
        mScrollUtilListener = scrollUtilListener;
    }
}
