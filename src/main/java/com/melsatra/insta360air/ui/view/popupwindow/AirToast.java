/*
 * Shows a full-width, toast-like bar at the top of an activity's content view that closes itself
 * after a set time or when its close icon is tapped. Callers chain setters to record the
 * background, close-button visibility, message text and an optional operation button, and those
 * values reach the views only when a show method runs. Showing posts a DismissRunnable that counts
 * up in 500 ms ticks until the duration is reached, and dismiss removes any pending tick.
 */
package com.melsatra.insta360air.ui.view.popupwindow;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;

/**
 * Pop up window that imitates the Toast, usually presents special information.
 */
public class AirToast extends PopupWindow {

    /**
     * Built with the no-argument constructor, so the dismiss ticks run on the Looper of the thread
     * that creates the toast.
     */
    private Handler mHandler = new Handler();

    private int mBackgroundResId;
    private int mCloseVisibility;

    private int mInfoResId;
    /**
     * These flags record which message source was chosen; setting both makes showAtLocation throw,
     * and setting neither leaves the layout's own text in place.
     */
    private boolean mIsSetInfoResId;
    private String mInfoResText;
    private boolean mIsSetInfoResText;

    /**
     * When set, the code is appended in parentheses after the message, e.g. text "Failed" with
     * code 5 shows "Failed(5)".
     */
    private int mErrorCode;
    private boolean mIsSetErrorCode = false;

    private int mOperationResId;
    private int mOperationVisibility;

    private LinearLayout mContentView;
    private ImageView mClose;
    private TextView mInfo;
    private TextView mOperation;
    private DismissRunnable mDismissRunnable;

    /**
     * Length of one countdown tick; the real display time is the requested duration rounded up to
     * a multiple of this value.
     */
    private static final int TIME_COUNTER_INTERVAL = 500;
    private static final int DISMISS_DURATION_DEFAULT = 3000;


    /**
     * Focusable true is passed to the superclass but then overridden below, so the popup takes no
     * focus and outside taps do not close it. Defaults are a yellow background, a visible close
     * icon and a hidden operation button.
     */
    public AirToast() {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_air_toast, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mContentView = (LinearLayout) getContentView();
        mClose = (ImageView) mContentView.findViewById(R.id.toast_close);
        mInfo = (TextView) mContentView.findViewById(R.id.toast_info);
        mOperation = (TextView) mContentView.findViewById(R.id.toast_operation);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBackgroundResId = R.color.yellow;
        mCloseVisibility = View.VISIBLE;

        mOperationVisibility = View.GONE;

        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    /**
     * Setters only store values, so they must be called before a show method to take effect.
     */
    public AirToast setBackgroundResource(int resId) {
        mBackgroundResId = resId;
        return this;
    }

    public AirToast setCloseButtonVisibility(int visibility) {
        mCloseVisibility = visibility;
        return this;
    }

    public AirToast setInfoText(int resId) {
        mInfoResId = resId;
        mIsSetInfoResId = true;
        return this;
    }

    public AirToast setInfoText(String resText) {
        mInfoResText = resText;
        mIsSetInfoResText = true;
        return this;
    }

    public AirToast setErrorCode(int errorCode) {
        mErrorCode = errorCode;
        mIsSetErrorCode = true;
        return this;
    }

    public AirToast setOperationText(int resId) {
        mOperationResId = resId;
        return this;
    }

    public AirToast setOnOperationClicked(IOnOperationClickedListener listener) {
        mOnOperationClickedListener = listener;
        return this;
    }

    public AirToast setOperationVisibility(int visibility) {
        mOperationVisibility = visibility;
        return this;
    }

    public AirToast showTop(Activity activity) {
        showTop(activity, DISMISS_DURATION_DEFAULT);
        return this;
    }

    public AirToast showTop(Activity activity, int duration) {
        showAtLocation(activity, 0, 0, duration);
        return this;
    }

    public AirToast showBelowHeaderBar(Activity activity) {
        showBelowHeaderBar(activity, DISMISS_DURATION_DEFAULT);
        return this;
    }

    /**
     * The bar sits 56 dp down, plus the status bar height when the window lacks FLAG_FULLSCREEN.
     * For instance, 168 px for 56 dp and a 72 px status bar give an offset of 240.
     */
    public AirToast showBelowHeaderBar(Activity activity, int duration) {
        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        boolean isFullScreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (isFullScreen) {
            showAtLocation(activity, 0, SystemUtils.dp2px(56), duration);
        } else {
            showAtLocation(activity, 0, SystemUtils.dp2px(56) + SystemUtils.getStatusBarHeight(), duration);
        }
        return this;
    }

    public AirToast showAtLocation(Activity activity, int XtoLeft, int YtoTop, int duration) {
        mContentView.setBackgroundResource(mBackgroundResId);

        mClose.setVisibility(mCloseVisibility);

        // Only one message source is allowed, and the setters never clear each other's flag, so
        // the conflict is caught here.
        if (mIsSetInfoResText && mIsSetInfoResId) {
            throw new RuntimeException("Can not set resource text and resource id at the same time!");
        }

        if (mIsSetInfoResId) {
            if(mIsSetErrorCode) {
                mInfo.setText(StrKit.getString(mInfoResId) + "(" + mErrorCode + ")");
            } else {
                mInfo.setText(StrKit.getString(mInfoResId));
            }
        }
        if (mIsSetInfoResText) {
            if(mIsSetErrorCode) {
                mInfo.setText(mInfoResText + "(" + mErrorCode + ")");
            } else {
                mInfo.setText(mInfoResText);
            }
        }

        mOperation.setText(StrKit.getString(mOperationResId));
        mOperation.setVisibility(mOperationVisibility);
        // The listener field is read at tap time, so a listener set after showing still receives
        // the click.
        mOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOperationClickedListener != null) {
                    mOnOperationClickedListener.onOperationClicked();
                }
            }
        });

        final View parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        showAtLocation(parent, Gravity.TOP, XtoLeft, YtoTop);

        // Each tick adds 500 ms. A 3000 ms duration closes on the sixth tick, 1200 ms rounds up to
        // 1500 ms, and zero or less still shows for one tick.
        mDismissRunnable = new DismissRunnable(duration);
        mHandler.postDelayed(mDismissRunnable, TIME_COUNTER_INTERVAL);
        return this;
    }

    /**
     * Removing the pending tick after a manual close keeps the runnable from calling dismiss
     * again.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (mDismissRunnable != null) {
            mHandler.removeCallbacks(mDismissRunnable);
        }
    }

    /**
     * Optional; when it is null, tapping the operation button does nothing.
     */
    private IOnOperationClickedListener mOnOperationClickedListener;

    public interface IOnOperationClickedListener {
        public void onOperationClicked();
    }

    private class DismissRunnable implements Runnable {
        private int mTotalDuration;
        private int mCurrentDuration;

        public DismissRunnable(int totalDuration) {
            mTotalDuration = totalDuration;
        }

        @Override
        public void run() {
            mCurrentDuration += TIME_COUNTER_INTERVAL;
            if (mCurrentDuration >= mTotalDuration) {
                dismiss();
            } else {
                mHandler.postDelayed(this, TIME_COUNTER_INTERVAL);
            }
        }
    }
}
