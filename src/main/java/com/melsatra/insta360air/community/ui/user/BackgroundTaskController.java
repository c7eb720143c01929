package com.melsatra.insta360air.community.ui.user;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360air.community.event.AirCommunityUnReadActionEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.user.LoginUser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the unread notification count up to date in the background: while a user is logged in it
 * asks the server for the count every minute, and posts AirCommunityNotificationUnReadCountChangeEvent
 * whenever the count changes. Without a login the count is 0.
 */
public class BackgroundTaskController {

    private static final Logger sLogger = Logger.getLogger(BackgroundTaskController.class);

    private static final long DEFAULT_UNREAD_COUNT_INTERVAL = 60 * 1000;
    /**
     * The first request waits a moment after start, so that AirCommunityController, started just
     * before, has its handler ready.
     */
    private static final long DEFAULT_FIRST_DELAY = 1000;

    private static BackgroundTaskController mInstance = null;

    private Handler mHandler;
    private boolean mIsStarted;
    private int mUnReadNotificationCount;
    private int mGetUnReadCountEventId = -2;

    private final Runnable mUnReadCountTask = new Runnable() {
        @Override
        public void run() {
            requestUnReadNotificationCount();
            mHandler.postDelayed(this, DEFAULT_UNREAD_COUNT_INTERVAL);
        }
    };

    private BackgroundTaskController() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized BackgroundTaskController getInstance() {
        if (mInstance == null) {
            mInstance = new BackgroundTaskController();
        }
        return mInstance;
    }

    /**
     * Starts the periodic tasks. It is called from more than one start-up path, so later calls do
     * nothing.
     */
    public void start() {
        if (mIsStarted) {
            return;
        }
        mIsStarted = true;
        EventBus.getDefault().register(this);
        mHandler.postDelayed(mUnReadCountTask, DEFAULT_FIRST_DELAY);
    }

    public int getUnReadNotificationCount() {
        return mUnReadNotificationCount;
    }

    /**
     * Asks for the count at once, for example after the notifications were marked read, and
     * restarts the interval from now.
     */
    public void getUnReadNotificationCountNow() {
        if (!mIsStarted) {
            return;
        }
        mHandler.removeCallbacks(mUnReadCountTask);
        mHandler.post(mUnReadCountTask);
    }

    private void requestUnReadNotificationCount() {
        if (LoginUser.getInstance() == null) {
            setUnReadNotificationCount(0);
            return;
        }
        mGetUnReadCountEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getUnReadActionCount(mGetUnReadCountEventId);
    }

    private void setUnReadNotificationCount(int count) {
        if (mUnReadNotificationCount != count) {
            sLogger.d("unread notification count " + mUnReadNotificationCount + " -> " + count);
            mUnReadNotificationCount = count;
            EventBus.getDefault().post(new AirCommunityNotificationUnReadCountChangeEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUnReadActionEvent(AirCommunityUnReadActionEvent event) {
        // Only the answer to the latest request counts; a failed request keeps the last count.
        if (event.getEventId() == mGetUnReadCountEventId && event.getErrorCode() == 0) {
            setUnReadNotificationCount(event.getCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        getUnReadNotificationCountNow();
    }
}
