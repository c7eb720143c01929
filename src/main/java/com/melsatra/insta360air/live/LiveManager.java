/*
 * Chooses and drives the live platform named in the persisted OnLiveStartEvent, and tracks the
 * session state. The constructor loads that event for the capture mode through LivePlatformManager
 * and clears an expired YouTube broadcast. checkLive() validates the chosen platform's stored
 * data, startLive() builds the matching LivePlatform and calls its check(), and the caller then
 * moves the state on through setLiveState and stopSuccess. stop, pause, stopSuccess and the Weibo
 * and YouTube helpers use the platform built by startLive, so they expect it to have run first.
 * Changes to platform info are written back with OnLiveStartEvent.save.
 */
package com.melsatra.insta360air.live;

import android.content.Context;
import android.text.TextUtils;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.ARVAnalyticsUtil;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.OnLiveStartEvent;
import com.melsatra.insta360air.event.PlatformSelectEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.weibo.WbLiveInfo;
import com.melsatra.insta360air.service.AirCaptureManager;
import com.melsatra.insta360air.service.camera.setting.CaptureResolution;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.util.StrKit;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

import org.greenrobot.eventbus.EventBus;

public class LiveManager {

    /**
     * Set only through setPushing and cleared by stopSuccess; this class never sets it to true
     * itself.
     */
    private boolean isPushing = false;
    public static Logger sLogger = Logger.getLogger(LiveManager.class);

    /**
     * Platform codes compared against OnLiveStartEvent.getPlatform().
     */
    public static final int PLATFORM_FACEBOOK = 0;
    public static final int PLATFORM_YOUTUBE = 1;
    public static final int PLATFORM_WEIBO = 2;
    public static final int PLATFORM_RTMP = 3;

    private Context mContext;
    private AirCaptureManager.CaptureMode mCaptureMode;

    private OnLiveStartEvent onLiveStartEvent;

    /**
     * Results of checkLive: OK to start, ERROR when stored info is missing or expired, ELSE when a
     * toast has already explained why the live cannot start.
     */
    public static final int CHECK_OK = 0;
    public static final int CHECK_ERROR = 1;
    public static final int CHECK_ELSE = 2;

    /**
     * INIT is idle; startLive sets CONNECTING, other states come only through setLiveState, and
     * stopSuccess returns to INIT.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_LIVING = 2;
    public static final int STATE_STOPPING = 3;

    private int mLiveState = STATE_INIT;

    private boolean pauseFlag = false;
    /**
     * No-op listener installed by stop() so callbacks still pending from the old platform have no
     * effect.
     */
    private LiveListener defaultListener = new LiveListener() {
        @Override
        public void ready(String url) {

        }

        @Override
        public void livingMsg(String msg) {

        }

        @Override
        public void onError(String msg) {

        }
    };

    /**
     * A YouTube end time that has already passed resets and saves the info; an end time of 0 skips
     * the check.
     */
    private void checkYoutubeLive(AirCaptureManager.CaptureMode captureMode) {
        if (onLiveStartEvent.getYtLiveInfo() != null && onLiveStartEvent.getYtLiveInfo().getEndTime() != 0) {
            long current = System.currentTimeMillis();
            if (current > onLiveStartEvent.getYtLiveInfo().getEndTime()) {
                onLiveStartEvent.getYtLiveInfo().reset();
                onLiveStartEvent.save(mContext, captureMode);
            }
        }
    }

    private LivePlatform livePlatform;

    public LiveManager(Context context, AirCaptureManager.CaptureMode captureMode) {
        mContext = context;
        mCaptureMode = captureMode;
        // Must run before the event is read, because it replaces the shared event with the one
        // stored for this capture mode.
        LivePlatformManager.getInstance().getLocal(mContext, captureMode);
        onLiveStartEvent = LivePlatformManager.getInstance().getOnLiveStartEvent();
        checkYoutubeLive(captureMode);
    }

    public LivePlatform getLivePlatform() {
        return livePlatform;
    }

    /**
     * Also records an analytics count for the chosen platform; an unknown platform code falls
     * through to CHECK_OK.
     */
    public int checkLive() {
        int platform = onLiveStartEvent.getPlatform();
        sLogger.i("weibo live", "live start event platform: " + platform);
        switch (platform) {
            case PLATFORM_FACEBOOK:
                ARVAnalytics.count(mContext, AnalyticsEvent.CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_F_B);
                if (onLiveStartEvent.getFbLiveInfo() == null) {
                    return CHECK_ERROR;
                }
                break;
            case PLATFORM_RTMP:
                ARVAnalytics.count(mContext, AnalyticsEvent.CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_OTHER);
                if (TextUtils.isEmpty(onLiveStartEvent.getLivePath()) || !(onLiveStartEvent.getLivePath().matches("^((https|http|ftp|rtmp|mms)?:\\/\\/)[^\\s]+"))) {
                    ((BaseActivity) mContext).toast(StrKit.getString(R.string.live_start_fail));
                    return CHECK_ELSE;
                }
                break;
            case PLATFORM_YOUTUBE:
                ARVAnalytics.count(mContext, AnalyticsEvent.CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_YOUTUBE);
                // 直播信息缺失时返回错误
                if (onLiveStartEvent.getYtLiveInfo() == null || onLiveStartEvent.getYtLiveInfo().getBroadcastId().equals("")) {
                    return CHECK_ERROR;
                }
                // 检测时间，时间过期后，将直播信息清空
                long current = System.currentTimeMillis();
                // With no end time only the start is checked, e.g. a start one hour ahead returns
                // CHECK_ELSE; with an end time, a past end clears and saves the info and returns
                // CHECK_ERROR.
                if (onLiveStartEvent.getYtLiveInfo().getEndTime() == 0) {
                    if (onLiveStartEvent.getYtLiveInfo().getStartTime() > current) {
                        ((BaseActivity) mContext).toast(StrKit.getString(R.string.youtube_live_not_start_yet));

                        return CHECK_ELSE;
                    }
                } else {
                    if (onLiveStartEvent.getYtLiveInfo().getStartTime() > current) {
                        ((BaseActivity) mContext).toast(StrKit.getString(R.string.youtube_live_not_start_yet));
                        return CHECK_ELSE;
                    }
                    if (onLiveStartEvent.getYtLiveInfo().getEndTime() <= current) {
                        onLiveStartEvent.getYtLiveInfo().reset();
                        onLiveStartEvent.save(mContext, mCaptureMode);
                        return CHECK_ERROR;
                    }
                }
                break;
            case PLATFORM_WEIBO:
                ARVAnalytics.count(mContext, AnalyticsEvent.CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_WEIBO);
                // Weibo also fails when the stored Weibo token's expiry time has already passed.
                if (onLiveStartEvent.getWbLiveInfo() == null || AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getExpiresTime() < System.currentTimeMillis()) {
                    return CHECK_ERROR;
                }
                break;
        }

        return CHECK_OK;
    }

    public void startLive(LiveListener listener, CaptureResolution resolution) {
        // State becomes CONNECTING before the platform is built, since check() may report ready
        // synchronously (RTMP) or later (Facebook).
        mLiveState = STATE_CONNECTING;
        switch (onLiveStartEvent.getPlatform()) {
            case PLATFORM_RTMP:
                livePlatform = new RtmpPlatform(listener, onLiveStartEvent.getLivePath());
                livePlatform.check();
                break;
            case PLATFORM_FACEBOOK:
                livePlatform = new FacebookPlatform(mContext, listener, onLiveStartEvent.getFbLiveInfo(), mCaptureMode,resolution);
                livePlatform.check();
                break;
            case PLATFORM_WEIBO:
                WbLiveInfo info = onLiveStartEvent.getWbLiveInfo();
                livePlatform = new WbPlatform(listener, info, mCaptureMode);
                livePlatform.check();
                break;
            case PLATFORM_YOUTUBE:
                // YouTube gets a resolution string: 1080p for CAPTURE_960P, 1440p for every other
                // resolution.
                String result = resolution == CaptureResolution.CAPTURE_960P ? "1080p" : "1440p";
                livePlatform = new YoutubePlatform(mContext, listener, result, onLiveStartEvent.getYtLiveInfo(), mCaptureMode);
                livePlatform.check();
                break;
        }
    }

    public void resetLive() {
        // Acts only while a YouTube broadcast is LIVING: it clears and saves the stored info, ends
        // the broadcast through overLive and posts PlatformSelectEvent.
        if (onLiveStartEvent.getPlatform() == PLATFORM_YOUTUBE && mLiveState == STATE_LIVING) {
            onLiveStartEvent.getYtLiveInfo().reset();
            onLiveStartEvent.save(mContext, mCaptureMode);
            livePlatform.overLive();
            EventBus.getDefault().post(new PlatformSelectEvent());
        }
    }

    public void saveLive(long count) {
        // A count of 0 is not saved, so an earlier nonzero value stays.
        if (onLiveStartEvent.getPlatform() == PLATFORM_FACEBOOK && count != 0) {
            onLiveStartEvent.getFbLiveInfo().setLastRecord(count);
            onLiveStartEvent.save(mContext, mCaptureMode);
        }
    }

    public void stop() {
        // Uses the platform built by startLive, then detaches its listener so later results are
        // dropped.
        livePlatform.clear();
        livePlatform.setLiveListener(defaultListener);
    }

    public void stopSuccess() {
        // Returns to idle, clears the pushing flag and logs the platform name for analytics.
        mLiveState = STATE_INIT;
        isPushing = false;
        String platform = livePlatform.getName();
        ARVAnalytics.count(mContext, AnalyticsEvent.CAMERA_PAGE_STOP_LIVE_SUCCESS, ARVAnalyticsUtil.createPlatformMap(platform));
    }

    public void clearFacebook() {
        onLiveStartEvent.setFbLiveInfo(null);
        onLiveStartEvent.save(mContext, mCaptureMode);
    }

    public void pause() {
        livePlatform.pause();
    }

    public boolean isLiving() {
        // CONNECTING counts as living while STOPPING does not; isWorking covers every state except
        // INIT.
        return mLiveState == STATE_CONNECTING || mLiveState == STATE_LIVING;
    }

    public boolean isStopping() {
        return mLiveState == STATE_STOPPING;
    }

    public boolean isWorking() {
        return mLiveState != STATE_INIT;
    }

    public boolean isPushing() {
        return isPushing;
    }

    public void setPushing(boolean pushing) {
        isPushing = pushing;
    }

    public void setLiveState(int liveState) {
        mLiveState = liveState;
    }

    public boolean isYoutubeLiving() {
        return mLiveState == STATE_LIVING && onLiveStartEvent.getPlatform() == PLATFORM_YOUTUBE;
    }

    public boolean isLiveConnecting() {
        return mLiveState == STATE_CONNECTING;
    }

    public boolean isPauseFlag() {
        return pauseFlag;
    }

    public void setPauseFlag(boolean pauseFlag) {
        this.pauseFlag = pauseFlag;
    }

    public String getYtUrl() {
        String result = "";
        // Returns an empty string unless the platform is YouTube with info present, in which case
        // the watch URL is built from the broadcast id.
        if (onLiveStartEvent.getPlatform() == PLATFORM_YOUTUBE && onLiveStartEvent.getYtLiveInfo() != null) {
            result = "https://www.youtube.com/watch?v=" + onLiveStartEvent.getYtLiveInfo().getBroadcastId();
        }

        return result;
    }

    public long getFbCount() {
        // Reads the value saved by saveLive or reset to 0 by FacebookPlatform.createLive.
        return onLiveStartEvent.getFbLiveInfo().getLastRecord();
    }

    public int getPlatform() {
        return onLiveStartEvent.getPlatform();
    }

    public void wbShowLive() {
        // Only Weibo forwards this to overLive; other platforms ignore the call.
        if (onLiveStartEvent.getPlatform() == PLATFORM_WEIBO) {
            livePlatform.overLive();
        }

    }

    public void stopRecieveEvent() {
        // Only Weibo forwards this to the platform's stopRecieveEvent.
        if (onLiveStartEvent.getPlatform() == PLATFORM_WEIBO) {
            livePlatform.stopRecieveEvent();
        }
    }
}
