/*
 * Starts and ends a live broadcast on the Wb platform through AirNetworkManager requests and
 * reports the outcome to a LiveListener. The constructor loads the last saved live info for the
 * capture mode. getUrl either asks the service to show that saved live again (reusing it when
 * title and size still match) or to create a new one. Replies arrive as EventBus events on the
 * main thread and are matched by mEventId. mShowUsage decides whether a show reply is a pre-start
 * check of the cached live or the after-stop statistics query started by overLive.
 */
package com.melsatra.insta360air.live;

import android.graphics.Rect;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirWbShowLiveEvent;
import com.melsatra.insta360air.event.OnLiveStartEvent;
import com.melsatra.insta360air.event.WbCreateLiveEvent;
import com.melsatra.insta360air.event.WbShowLiveEvent;
import com.melsatra.insta360air.event.WbUpdateLiveEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.weibo.WbCreateLiveResult;
import com.melsatra.insta360air.model.weibo.WbLiveInfo;
import com.melsatra.insta360air.model.weibo.WbShowLiveResult;
import com.melsatra.insta360air.service.AirCaptureManager;
import com.melsatra.insta360air.service.AirNetworkManager;
import com.melsatra.insta360air.util.SettingsPerf;
import com.melsatra.insta360air.util.StrKit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WbPlatform implements LivePlatform {
    public static Logger sLogger = Logger.getLogger(WbPlatform.class);

    /**
     * The live being started or stopped; getUrl fills in its size and flags, and the event
     * handlers fill in its id, RTMP URL and statistics.
     */
    private WbLiveInfo mWbLiveInfo;
    /**
     * Live info read from settings in the constructor; it falls back to an empty WbLiveInfo when
     * the setting is missing, empty or lacks the cache key, or when parsing throws.
     */
    private WbLiveInfo mCacheWbInfo;

    /**
     * Tag sent with every request; each handler ignores replies whose event id differs, since
     * every subscriber on the default bus receives them.
     */
    private int mEventId;

    private LiveListener mLiveListener;

    /**
     * Stays LIVE_CREATE until overLive switches it to LIVE_SHOW, which changes how
     * onWbShowLiveEvent treats a show reply.
     */
    private SHOW_USAGE mShowUsage = SHOW_USAGE.LIVE_CREATE;

    private AirCaptureManager.CaptureMode mCaptureMode;

    public WbPlatform(LiveListener liveListener, WbLiveInfo wbLiveInfo, AirCaptureManager.CaptureMode captureMode) {
        mLiveListener = liveListener;
        // EventBus throws when the same subscriber is registered twice, so registration is skipped
        // if this instance is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mWbLiveInfo = wbLiveInfo;
        mCaptureMode = captureMode;

        String cacheInfo = null;
        // Only LIVE and LIVE_ANIMATION have a stored cache; any other mode leaves cacheInfo null
        // and gets an empty WbLiveInfo below.
        if (captureMode == AirCaptureManager.CaptureMode.LIVE) {
            cacheInfo = SettingsPerf.getLiveInfo(AirApplication.getInstance());
            sLogger.d("test live", "live cacheInfo: " + cacheInfo);
        } else if (captureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
            cacheInfo = SettingsPerf.getLiveAnimationInfo(AirApplication.getInstance());
            sLogger.d("test live", "live animation cacheInfo: " + cacheInfo);
        }

        if (cacheInfo == null || cacheInfo.equals("")) {
            sLogger.d("test live", "no cacheInfo weibo cache null");
            mCacheWbInfo = new WbLiveInfo();
            return;
        }

        try {
            JSONObject cacheObj = new JSONObject(cacheInfo);
            if (cacheObj.has("wb_live_info_cache")) {
                sLogger.d("test live", "genereate cacheInfo");
                mCacheWbInfo = WbLiveInfo.getCacheWbLiveInfo(cacheObj.getJSONObject("wb_live_info_cache").toString());
            } else {
                sLogger.d("test live", "has cacheInfo weibo cache null");
                mCacheWbInfo = new WbLiveInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Keeps mCacheWbInfo non-null after a parse failure, because getUrl reads its fields
            // unconditionally.
            if (mCacheWbInfo == null) {
                mCacheWbInfo = new WbLiveInfo();
            }
        }
    }

    @Override
    public void getUrl() {
        sLogger.i("weibo live", "start live");

        // The rectangle height is scaled to the capture height, and the whole source view is
        // scaled by the same factor. For example, capture height 1080 and rectangle height 540
        // give rate 2.0, so a 720x1280 source view becomes 1440x2560. The int casts drop any
        // fraction.
        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
            int width = AirCaptureManager.getInstance().getCaptureResolution(AirCaptureManager.CaptureMode.LIVE_ANIMATION,
                    2).mHeight;
            Rect rect = AirCaptureManager.getInstance().getLiveAnimationRectangle(true);
            int rectHeight = rect.bottom - rect.top;
            int[] sourceViewSize = AirCaptureManager.getInstance().getSourceViewSize();
            int sourceViewWidth = sourceViewSize[0];
            int sourceViewHeight = sourceViewSize[1];
            float rate = width / (float) rectHeight;
            mWbLiveInfo.mHeight = (int) (sourceViewHeight * rate);
            mWbLiveInfo.mWidth = (int) (sourceViewWidth * rate);
        } else if(mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
            // Width and height come straight from the same capture-resolution query used in the
            // branch above, with no rectangle scaling.
            mWbLiveInfo.mWidth = AirCaptureManager.getInstance().getCaptureResolution(AirCaptureManager.CaptureMode.LIVE_ANIMATION,
                    2).mWidth;
            mWbLiveInfo.mHeight = AirCaptureManager.getInstance().getCaptureResolution(AirCaptureManager.CaptureMode.LIVE_ANIMATION,
                    2).mHeight;
        }

        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
            mWbLiveInfo.mImage = "https://static.example/assets/live-cover.jpg";
        } else {
            mWbLiveInfo.mImage = "https://static.example/assets/live-cover.jpg";
        }
        mWbLiveInfo.mReplay = WbLiveInfo.Replay.No.getKeyName();
        mWbLiveInfo.mPublished = WbLiveInfo.Published.PUBLISHED.getKeyName();
        // NO is the default for modes other than LIVE and LIVE_ANIMATION; the branches below set
        // the value for those two.
        mWbLiveInfo.mIsPanolive = WbLiveInfo.Ispanolive.NO.getKeyName();
        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
            mWbLiveInfo.mIsPanolive = WbLiveInfo.Ispanolive.YES.getKeyName();
        } else if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
            mWbLiveInfo.mIsPanolive = WbLiveInfo.Ispanolive.NO.getKeyName();
        }

        // A fresh id for each call, so late replies to requests from an earlier call no longer
        // match.
        mEventId = AirApplication.getInstance().getEventId();
        sLogger.i("weibo live", "create live mWbLiveInfo： " + mWbLiveInfo.toString());

        sLogger.i("weibo live push", "cacheWbLiveInfo: " + mCacheWbInfo.toString());

        // The cached live is reused only when title, width and height all equal the cached values.
        // It is then looked up by its cached id, and the cached error code is carried over so the
        // show reply can still report a not-identified account.
        if (mWbLiveInfo.mTitle.equals(mCacheWbInfo.mTitle) &&
                mWbLiveInfo.mWidth == mCacheWbInfo.mWidth &&
                mWbLiveInfo.mHeight == mCacheWbInfo.mHeight) {
            sLogger.i("weibo live push", "same cache");

            mWbLiveInfo.mId = mCacheWbInfo.mId;
            mWbLiveInfo.mErrorCode = mCacheWbInfo.mErrorCode;
            mWbLiveInfo.mDetail = WbLiveInfo.Details.YES.getKeyName();
            AirNetworkManager.getInstance().wbShowLive(mEventId, mWbLiveInfo);

            // Makes the coming show reply act as a pre-start check: reuse the cached stream or
            // fall back to creating a new live.
            mShowUsage = SHOW_USAGE.LIVE_CREATE;
        } else {
            sLogger.i("weibo live push", "different cache");
            AirNetworkManager.getInstance().wbCreateLive(mEventId, mWbLiveInfo);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public boolean check() {
        // The real result arrives later through the listener, so this only starts the request and
        // always reports true.
        getUrl();
        return true;
    }

    @Override
    public void setLiveListener(LiveListener liveListener) {

    }

    @Override
    public String getName() {
        return AirApplication.getInstance().getString(R.string.weibo_title);
    }

    @Override
    public void clear() {

    }

    /**
     * Tells onWbShowLiveEvent which request a show reply answers: LIVE_CREATE is the check made by
     * getUrl, LIVE_SHOW the statistics query made by overLive.
     */
    enum SHOW_USAGE {

        LIVE_CREATE,    //直播前show
        LIVE_SHOW
        ;
    }

    @Override
    public void overLive() {
        sLogger.i("weibo live", "stop live");

        // Sends the stop update and then a detailed show query with the same event id. The show
        // reply fills in view and star counts and is reposted as an AirWbShowLiveEvent.
        mWbLiveInfo.mStop = WbLiveInfo.Stop.YES.getKeyName();
        sLogger.i("weibo live", "update live mWbLiveInfo： " + mWbLiveInfo.toString());
        AirNetworkManager.getInstance().wbUpdateLive(mEventId, mWbLiveInfo);

        mWbLiveInfo.mDetail = WbLiveInfo.Details.YES.getKeyName();
        sLogger.i("weibo live", "show live mWbLiveInfo： " + mWbLiveInfo.toString());
        AirNetworkManager.getInstance().wbShowLive(mEventId, mWbLiveInfo);

        mShowUsage = SHOW_USAGE.LIVE_SHOW;
    }

    @Override
    public void stopRecieveEvent() {
        // Replies are compared with this value, so any reply carrying a different id is dropped
        // from now on.
        mEventId = -2;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWbCreateLiveEvent(WbCreateLiveEvent event) {
        if (mEventId == event.getEventId()) {
            // The event error code covers the request itself. result.mErrorCode, checked below, is
            // the service's answer about the created live.
            if (event.getErrorCode() == 0) {
                sLogger.i("weibo live", "create live success");
                WbCreateLiveResult result = event.getWeiboCreateLiveResult();
                mWbLiveInfo.mId = result.mId;
                mWbLiveInfo.mRoomId = result.mRoomId;
                mWbLiveInfo.mRtmpUrl = result.mUrl;
                mWbLiveInfo.mErrorCode = result.mErrorCode;
                sLogger.i("weibo live", "error code: "+mWbLiveInfo.mErrorCode);

                // 0 hands the RTMP URL to the listener for streaming. 20014 sends only the
                // wb_not_identify message. Any other service code sends no listener message but is
                // still saved below.
                if (mWbLiveInfo.mErrorCode == 0) {
                    sLogger.i("weibo live", "create live success ready to push stream");
                    mLiveListener.ready(mWbLiveInfo.mRtmpUrl);
                    mLiveListener.livingMsg("success");
                    sLogger.i("weibo live push", "mWbLiveInfo.toJson().toString(): "+ mWbLiveInfo.toJson().toString());
                } else if (mWbLiveInfo.mErrorCode == 20014) {
                    sLogger.i("weibo live", "create live success not identify");
                    mLiveListener.livingMsg("wb_not_identify");
                }


                // The info, including its id and RTMP URL, is stored on the shared start event and
                // saved per capture mode, whatever the service error code.
                OnLiveStartEvent onLiveStartEvent = LivePlatformManager.getInstance().getOnLiveStartEvent();
                onLiveStartEvent.setWbLiveInfo(mWbLiveInfo);
                onLiveStartEvent.save(AirApplication.getInstance(), mCaptureMode);
            } else {
                sLogger.i("weibo live", "create live fail");
                mLiveListener.livingMsg("wb_create_fail");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWbUpdateLiveEvent(WbUpdateLiveEvent event) {
        if (mEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                sLogger.i("weibo live", "stop live success");
            } else {
                sLogger.i("weibo live", "stop live fail");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWbShowLiveEvent(WbShowLiveEvent event) {
        final WbShowLiveResult result = event.getWbShowLiveResult();
        if (mEventId == event.getEventId()) {
            switch (mShowUsage) {
                case LIVE_CREATE:
                    sLogger.i("weibo live push", "usage create live");
                    if (event.getErrorCode() == 0) {
                        // Status 1 is the case in which the cached live is reused. A cached error
                        // code of 20014 still blocks streaming, and the not-identified message is
                        // sent instead.
                        if (result.mStatus == 1 && mWbLiveInfo.mErrorCode == 20014) {
                            mLiveListener.livingMsg("wb_not_identify");
                            sLogger.i("weibo live push", "state valid not identify");
                        } else if (result.mStatus == 1) {
                            sLogger.i("weibo live push", "state valid push stream");
                            // The stream goes to the RTMP URL stored in the cache, and the info is
                            // saved again as in onWbCreateLiveEvent.
                            mWbLiveInfo.mRtmpUrl = mCacheWbInfo.mRtmpUrl;
                            sLogger.i("weibo live push", "rtmp: " + mCacheWbInfo.mRtmpUrl);
                            mLiveListener.ready(mWbLiveInfo.mRtmpUrl);
                            mLiveListener.livingMsg("success");

                            OnLiveStartEvent onLiveStartEvent = LivePlatformManager.getInstance().getOnLiveStartEvent();
                            onLiveStartEvent.setWbLiveInfo(mWbLiveInfo);
                            onLiveStartEvent.save(AirApplication.getInstance(), mCaptureMode);
                        } else {
                            // Any other status creates a new live with title and summary set to
                            // the resource text wrapped in '#'; a resource text X gives #X#. The
                            // reply is handled by onWbCreateLiveEvent.
                            sLogger.i("weibo live push", "state invalid create live");
                            mWbLiveInfo.mTitle = "#" + StrKit.getString(R.string.weibo_live_title) + '#';
                            mWbLiveInfo.mSummary = "#" + StrKit.getString(R.string.weibo_live_title) + '#';
                            AirNetworkManager.getInstance().wbCreateLive(mEventId, mWbLiveInfo);
                        }
                    } else {
                        // A failed show request is reported to the listener as a create failure.
                        mLiveListener.livingMsg("wb_create_fail");
                    }
                    break;
                case LIVE_SHOW:
                    sLogger.i("weibo live push", "usage show live");
                    if (event.getErrorCode() == 0) {
                        sLogger.i("weibo live", "show live success");
                        // The statistics are copied only when the service code is 0. The reposted
                        // event carries the same event id and the reply's end time.
                        if (result.mErrorCode == 0) {
                            mWbLiveInfo.mTotalViews = result.mTotalViews;
                            mWbLiveInfo.mTotalStars = result.mTotalStars;
                            mWbLiveInfo.mCreateTime = result.mCreateTime;
                            mWbLiveInfo.mLiveViews = result.mLiveViews;

                            sLogger.i("weibo live", "show live success mWbLiveInfo: " + mWbLiveInfo.toString());
                            AirWbShowLiveEvent airWbShowLiveEvent = new AirWbShowLiveEvent(mEventId);
                            airWbShowLiveEvent.setWbLiveInfo(mWbLiveInfo);
                            airWbShowLiveEvent.setEndTime(event.getEndTime());
                            EventBus.getDefault().post(airWbShowLiveEvent);
                        }
                    } else {
                        sLogger.i("weibo live", "show live fail");
                    }
                    break;

            }
        }
    }
}
