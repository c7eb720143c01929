/*
 * Drives one share of a single work through a chain of steps and reports progress and the final
 * result over EventBus. The chain is request upload key, check the remote storage server, export,
 * upload, create post, convert format, then share. goOn() starts each step by calling a manager or
 * the share target, and the matching @Subscribe handler picks the next step when its result event
 * arrives. Export and upload overlap: an item's upload starts while it is still being exported and
 * follows the export index. mShareParams carries all progress state (step, export and upload
 * indexes, per-item flags), so start() can resume from its stored step. A Handler-driven runnable
 * sends a smoothed progress figure until the share step begins.
 */
package com.melsatra.insta360air.ui.share.single;

import android.app.Activity;
import android.os.Handler;

import com.melsatra.arcompose.ReMuxer;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.analytics.param.share.FbLittleStarImageUploadParam;
import com.melsatra.insta360air.analytics.param.share.FbPanoImageUploadParam;
import com.melsatra.insta360air.analytics.param.share.FbPanoVideoUploadParam;
import com.melsatra.insta360air.analytics.param.share.FbTemplateAnimationVideoUploadParam;
import com.melsatra.insta360air.analytics.param.share.FbWideAngleVideoUploadParam;
import com.melsatra.insta360air.analytics.param.share.LittleStarImageExportParam;
import com.melsatra.insta360air.analytics.param.share.PanoImageExportParam;
import com.melsatra.insta360air.analytics.param.share.PanoImageUploadParam;
import com.melsatra.insta360air.analytics.param.share.PanoVideoExportParam;
import com.melsatra.insta360air.analytics.param.share.PanoVideoUploadParam;
import com.melsatra.insta360air.analytics.param.share.TemplateAnimationExportParam;
import com.melsatra.insta360air.analytics.param.share.WideAngleVideoExportParam;
import com.melsatra.insta360air.api.airresult.CreatePostResultData;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirExportFileSizeChangedEvent;
import com.melsatra.insta360air.event.AirExportProgressEvent;
import com.melsatra.insta360air.event.AirExportResultEvent;
import com.melsatra.insta360air.event.AirShareCheckAliyunResultEvent;
import com.melsatra.insta360air.event.AirShareCreatePostEvent;
import com.melsatra.insta360air.event.AirShareProgressEvent;
import com.melsatra.insta360air.event.AirShareRequestUploadKeyResultEvent;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.event.AirShareSingleExportSuccessEvent;
import com.melsatra.insta360air.event.AirShareSingleOverAllProgressEvent;
import com.melsatra.insta360air.event.AirShareSingleOverAllResultEvent;
import com.melsatra.insta360air.event.AirShareSingleUploadToInstaServerOptionalResultEvent;
import com.melsatra.insta360air.event.AirUploadAppendResultEvent;
import com.melsatra.insta360air.event.AirUploadProgressEvent;
import com.melsatra.insta360air.event.ConvertFormatEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.AirExportManager;
import com.melsatra.insta360air.service.AirShareManager;
import com.melsatra.insta360air.service.AirUploadManager;
import com.melsatra.insta360air.service.ExportParams;
import com.melsatra.insta360air.service.UploadParams;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.item.ShareItemSingleCover;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.service.share.platform.FBGraphAPIManager;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_Facebook;
import com.melsatra.insta360air.util.AirDBHelper;
import com.melsatra.insta360air.util.Mp4FormatConvertUtil;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分享控制器
 */
public class ShareExportController {

    private static Logger sLogger = Logger.getLogger(ShareExportController.class);
    private Activity mActivity;
    /**
     * Shared mutable state for the whole flow: the current step, mExportIndex and mUploadIndex,
     * the items and their needExport/needUpload flags, and the server replies stored along the
     * way. This class updates it in place, and ShareUtils reads it to choose branches.
     */
    private ShareParams mShareParams;
    private ShareTarget mShareTarget;
    private ShareType mShareType;
    /**
     * Correlation id for the running flow. Every handler drops events whose id differs. stop()
     * sets it to -2, so results that arrive after a stop or a failure are ignored.
     */
    private int mEventId;

    /**
     * -1 means "not yet recorded". The start values are set by the first
     * startExport()/startUpload() call and the end values once, when all items are done. The -1
     * checks keep the analytics below from being sent more than once, until stop() or an
     * optional-upload result resets them.
     */
    private long mStartUploadTime = -1;
    private long mEndUploadTime = -1;
    private long mStartExportTime = -1;
    private long mEndExportTime = -1;
    /**
     * Created with no Looper, so it posts to the Looper of the thread that builds the controller.
     * The progress runnable then shares that thread with the MAIN-mode subscribers that write
     * mRealProgress.
     */
    private Handler mHandler = new Handler();
    private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;
    /**
     * Real progress written by the progress handlers and read by OverAllFakeProgressRunnable. For
     * export and upload it is a fraction, curSize/totalSize, in the range 0..1. The share handler
     * stores event.getProgress() as it comes.
     */
    private float mRealProgress;
    /**
     * Kept only so stopConvertFormat() can cancel a remux that is still running. It stays null
     * until the first TO_CONVERT_FORMAT step that needs a remux.
     */
    private ReMuxer mReMuxer;

    /**
     * Registers with EventBus at once, so it must be balanced by destroy(). Otherwise the bus
     * keeps the controller and its Activity reachable.
     */
    public ShareExportController(Activity activity, ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        mActivity = activity;
        mShareTarget = shareTarget;
        mShareType = shareType;
        mShareParams = shareParams;
        EventBus.getDefault().register(this);
    }

    /**
     * Clears every pending callback on the handler, including a queued progress runnable. It does
     * not stop running export, upload or share work; call stop() for that.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Puts the step and both indexes in front of each log line, which is what most traces of this
     * flow need in order to be read.
     */
    private String getLogPrefix() {
        return "Status: " + mShareParams.mShareStep.toString() +
                ", ExportIndex: " + mShareParams.mExportIndex +
                ", mUploadIndex: " + mShareParams.mUploadIndex + ". ";
    }

    /**
     * Resets the real progress and starts a fresh fake-progress runnable, whose own fake value
     * starts at 0. It then resumes at whatever step mShareParams already holds, so a flow stopped
     * at a later step picks up there.
     */
    public void start(int eventId) {
        mEventId = eventId;
        mRealProgress = 0;
        startOverAllFakeProgressRunnable();
        goOn(mShareParams.mShareStep);
    }

    /**
     * Stores the step before acting on it, because handlers and onShareItemUploaded() read
     * mShareParams.mShareStep to decide what to do next. Some branches call goOn() again, so one
     * call can pass through several steps at once (for example request key → export when no upload
     * is needed).
     */
    private void goOn(ShareParams.ShareStep shareStep) {
        mShareParams.mShareStep = shareStep;
        switch (mShareParams.mShareStep) {
            case TO_REQUEST_UPLOAD_KEY:
                // The key request is keyed by an MD5 file name built from the share type, the
                // first item and the image cache key of the source. The reply arrives in
                // onAirShareRequestUploadKeyResultEvent.
                if (isNeedUploadToInstaServer()) {
                    sLogger.d(getLogPrefix() + "goOn(): requestUploadKey");
                    AirUploadManager.getInstance().requestUploadKey(mEventId, new String[]{
                            ShareUtils.getFileNameMd5(mShareType, mShareParams.mShareItems[0],
                                    ImageFetcher.getInstance().getFileKey(mShareParams.mSourcePath)),
                    });
                } else {
                    sLogger.d(getLogPrefix() + "goOn(): ShareStep to TO_EXPORT");
                    goOn(ShareParams.ShareStep.TO_EXPORT);
                }
                break;
            case TO_CHECK_ALIYUN_SERVER:
                sLogger.d(getLogPrefix() + "goOn(): checkAliyunServer");
                // The reply arrives in onAirShareCheckAliyunResultEvent, which moves on to export
                // on success.
                AirUploadManager.getInstance().checkAliyunServer(mEventId,
                        mShareParams.mUploadStorage);
                break;
            case TO_EXPORT:
                sLogger.d(getLogPrefix() + "goOn(): startExport");
                startExport();
                break;
            case TO_UPLOAD:
                sLogger.d(getLogPrefix() + "goOn(): startUpload");
                startUpload();
                break;
            case TO_CREATE_POST:
                sLogger.d(getLogPrefix() + "goOn(): createPost");
                // Uses the upload storage, item and cover stored in mShareParams by the key step.
                // The reply is handled in onAirShareCreatePostEvent.
                AirShareManager.getInstance().createPost(mEventId, mShareTarget, mShareType,
                        mShareParams);
                break;
            case TO_CONVERT_FORMAT:
                ShareItem s = ShareUtils.getShareItem(ShareItemSingleOriginal.class, mShareParams.mShareItems);
                // Only the ShareItemSingleOriginal item is checked. When remuxing is needed the
                // file is rewritten in place (input path equals output path), and the last
                // argument is true only for PANORAMA360. The result comes back in
                // onConvertFormatEvent, which then moves on to TO_SHARE.
                if (ShareUtils.isNeedFragmentFormat(s.mTargetPath, s.needUpload)) {
                    sLogger.d(getLogPrefix() + "goOn(): convertFormat");
                    mReMuxer = Mp4FormatConvertUtil.convertFormat(mEventId,
                            s.mTargetPath, s.mTargetPath, mShareType == ShareType.PANORAMA360);
                } else {
                    sLogger.d(getLogPrefix() + "goOn(): ShareStep to TO_SHARE");
                    goOn(ShareParams.ShareStep.TO_SHARE);
                }
                break;
            case TO_SHARE:
                sLogger.d(getLogPrefix() + "goOn(): startShare");
                startShare();
                break;
        }
    }

    /**
     * Cancels every stage no matter which one is running, then clears the timers. The stop calls
     * run before mEventId is set to -2 because stopExport()/stopUpload() pass the current id to
     * the managers.
     */
    public void stop() {
        stopExport();
        stopUpload();
        stopShare();
        stopOverAllFakeProgressRunnable();
        stopConvertFormat();
        mEventId = -2;
        mStartExportTime = -1;
        mStartUploadTime = -1;
        mEndExportTime = -1;
        mEndUploadTime = -1;
    }

    /**
     * 请求上传凭证
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareRequestUploadKeyResultEvent(AirShareRequestUploadKeyResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                // On success the reply's storage and upload item are kept for building upload URLs
                // later.
                sLogger.d(getLogPrefix() + "request upload key success, UploadItem.exist " + event.getUploadItem().exist);
                mShareParams.mUploadStorage = event.getUploadStorage();
                mShareParams.mUploadItem = event.getUploadItem();
                // When the server already has this resource, re-uploading is skipped. Every item
                // except the cover has needUpload cleared, so startUpload() passes over them. The
                // original is still exported only when the share way is RESOURCE.
                if (mShareParams.mUploadItem.exist) { // 原资源文件存在
                    if (ShareUtils.getShareWay(mShareTarget, mShareType, mShareParams.mSourcePath) != ShareUtils.ShareWay.RESOURCE) {
                        ShareUtils.getShareItem(ShareItemSingleOriginal.class, mShareParams.mShareItems).needExport = false;
                    }
                    for (ShareItem shareItem : mShareParams.mShareItems) {//不用上传
                        if (!(shareItem instanceof ShareItemSingleCover)) {
                            shareItem.needUpload = false;
                        }
                    }
                }
                // The cover from the reply is kept for ShareUtils.getUploadUrl() when the cover
                // item is uploaded.
                mShareParams.mCover = event.getApiCover();
                goOn(ShareParams.ShareStep.TO_CHECK_ALIYUN_SERVER);
                break;
            default:
                // When the server upload is optional, a failure is reported with the
                // optional-result event. That event sets mUploadToInstaServerOptionalAndFail, so
                // isNeedUploadToInstaServer() returns false from then on and the flow goes on with
                // export alone. Otherwise the whole share fails and stop() runs.
                if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                    sLogger.d(getLogPrefix() + "request upload key fail (upload to insta server optional, skip)");
                    sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                    goOn(ShareParams.ShareStep.TO_EXPORT);
                } else {
                    sLogger.d(getLogPrefix() + "request upload key fail");
                    sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), null);
                }
                break;
        }
    }

    /**
     * 检查远程服务器
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareCheckAliyunResultEvent(AirShareCheckAliyunResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                sLogger.d(getLogPrefix() + "check aliyun success");
                goOn(ShareParams.ShareStep.TO_EXPORT);
                break;
            default:
                // Same fallback as for the upload key: an optional server path degrades to export
                // only, and a required one ends the flow.
                if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                    sLogger.d(getLogPrefix() + "check aliyun fail (upload to insta server optional, skip)");
                    sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                    goOn(ShareParams.ShareStep.TO_EXPORT);
                } else {
                    sLogger.d(getLogPrefix() + "check aliyun fail");
                    sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), null);
                }
                break;
        }
    }

    /**
     * 开始某条的 Export
     */
    private void startExport() {
        // The start time is only recorded for the first item, so exportTime covers all items
        // together.
        if (mStartExportTime == -1) {
            mStartExportTime = System.currentTimeMillis();
        }
        // Handles one item per call. The next item is started from onShareItemExported(), which
        // advances mExportIndex and calls goOn() again, so this is re-entered once per item plus
        // once to finish.
        if (mShareParams.mExportIndex < mShareParams.mShareItems.length) {
            ShareItem shareItem = mShareParams.mShareItems[mShareParams.mExportIndex];
            // needExport may have been cleared by the upload-key step. The item then counts as
            // exported at once, and the recursion moves straight to the next index.
            if (shareItem.needExport) {
                sLogger.d(getLogPrefix() + "really start export " + (
                        mShareType == ShareType.TEMPLATE_ANIMATION ? "template animation" : "general"));
                ExportParams exportParams = shareItem.buildExportParams();
                AirExportManager.getInstance().startExport(mEventId, new ExportParams[]{exportParams}, 0);
            } else {
                sLogger.d(getLogPrefix() + "no need to export");
                onShareItemExported();
            }
        } else {
            sLogger.d(getLogPrefix() + "export finish, ShareStep to TO_UPLOAD");
            // Tells the UI that export is done before any upload step, but only in the cases
            // ShareUtils selects.
            if (ShareUtils.needUIExportToUpload(mShareParams, mShareTarget, mShareType)) {
                sendAirShareSingleExportSuccessEvent(mEventId);
            }
            // Without a server upload, the upload and create-post steps are skipped and the flow
            // goes to format conversion.
            if (isNeedUploadToInstaServer()) {
                goOn(ShareParams.ShareStep.TO_UPLOAD);
            } else {
                goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
            }
            // Analytics are sent after goOn(), so they run once the next step has been started
            // (or, for synchronous branches, finished). The time is whole seconds by truncation:
            // start 1000 ms and end 13500 ms give 12500/1000 = 12.
            if (mEndExportTime == -1) {
                mEndExportTime = System.currentTimeMillis();
                int exportTime = (int) ((mEndExportTime - mStartExportTime) / 1000);
                LocalWork localWork = new LocalWork(mShareParams.mSourcePath);
                // Picks one analytics event by source kind (photo or video, from LocalWork) and
                // share type. Any other combination sends nothing. Ratio and duration always come
                // from the first share item.
                if (localWork.isPhoto() && ShareType.PANORAMA360.equals(mShareType)) {
                    PanoImageExportParam panoImageUploadPamra = new PanoImageExportParam();
                    panoImageUploadPamra.exportTime = exportTime;
                    panoImageUploadPamra.platform = mShareTarget.getId();
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SHARE_PAGE_EXPORT_PHOTO_SUCCESS, panoImageUploadPamra.toMap());
                } else if (localWork.isPhoto() && ShareType.LITTLE_STAR.equals(mShareType)) {
                    LittleStarImageExportParam littleStarImageUpload = new LittleStarImageExportParam();
                    littleStarImageUpload.platform = mShareTarget.getId();
                    littleStarImageUpload.exportTime = exportTime;
                    littleStarImageUpload.ratio = mShareParams.mShareItems[0].mWidth + "x" +
                            mShareParams.mShareItems[0].mHeight;
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SHARE_PAGE_EXPORT_LITTLE_PLANET_PHOTO_SUCCESS, littleStarImageUpload.toMap());
                } else if (localWork.isPhoto() && ShareType.TEMPLATE_ANIMATION.equals(mShareType)) {
                    TemplateAnimationExportParam templateAnimationExportParam = new TemplateAnimationExportParam();
                    // TEMPLATE_ANIMATION with a photo source: the animation type name and the
                    // duration read from the exported target video are recorded.
                    templateAnimationExportParam.animationType = mShareParams.mShareItems[0].mTemplateAnimationType.name();
                    templateAnimationExportParam.ratio = mShareParams.mShareItems[0].mWidth + "x" +
                            mShareParams.mShareItems[0].mHeight;
                    templateAnimationExportParam.exportTime = exportTime;
                    templateAnimationExportParam.platform = mShareTarget.getId();
                    // The duration is a long from the metadata of the exported file and is
                    // narrowed to int by the cast.
                    long duration = ARMetadataRetriever.getInstance().getARMetadata(mShareParams.mShareItems[0].mTargetPath, SOURCE_TYPE.VIDEO).getDurtation();
                    templateAnimationExportParam.duration = (int) duration;
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SHARE_PAGE_EXPORT_TEMPLATE_ANIMATION_SUCCESS, templateAnimationExportParam.toMap());
                } else if (localWork.isVideo() && ShareType.LITTLE_STAR.equals(mShareType)) {
                    WideAngleVideoExportParam wideAngleVideoExportParam = new WideAngleVideoExportParam();
                    wideAngleVideoExportParam.exportTime = exportTime;
                    wideAngleVideoExportParam.platform = mShareTarget.getId();
                    long duration = ARMetadataRetriever.getInstance().getARMetadata(mShareParams.mShareItems[0].mTargetPath, SOURCE_TYPE.VIDEO).getDurtation();
                    wideAngleVideoExportParam.duration = (int) duration;
                    wideAngleVideoExportParam.ratio = mShareParams.mShareItems[0].mWidth + "x" +
                            mShareParams.mShareItems[0].mHeight;
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SHARE_PAGE_EXPORT_CAPTURED_VIDEO_SCCESS, wideAngleVideoExportParam.toMap());
                } else if (localWork.isVideo() && ShareType.PANORAMA360.equals(mShareType)) {
                    PanoVideoExportParam panoVideoExportParam = new PanoVideoExportParam();
                    panoVideoExportParam.platform = mShareTarget.getId();
                    long duration = ARMetadataRetriever.getInstance().getARMetadata(mShareParams.mShareItems[0].mTargetPath, SOURCE_TYPE.VIDEO).getDurtation();
                    panoVideoExportParam.duration = (int) duration;
                    panoVideoExportParam.exportTime = exportTime;
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SHARE_PAGE_EXPORT_PANO_VIDEO_SUCCESS, panoVideoExportParam.toMap());
                }
            }
        }
    }

    /**
     * 停止 Export
     */
    private void stopExport() {
        sLogger.d(getLogPrefix() + "stop export");
        AirExportManager.getInstance().stopExport(mEventId);
    }

    // 一次 export 结束
    private void onShareItemExported() {
        sLogger.d(getLogPrefix() + "onShareItemExported");
        // Marks the item finished before calling startUpload(). This lets the upload result
        // handler tell a fully uploaded file from one that has only caught up with a still-growing
        // export.
        mShareParams.mShareItems[mShareParams.mExportIndex].mIsExportFinish = true;
        mShareParams.mExportIndex++;
        sLogger.d("trigger upload for export finish");
        // Starts or continues the upload of the item at mUploadIndex, which may be the one that
        // just finished exporting. goOn() with the unchanged step then calls startExport() for the
        // next index, or finishes export.
        startUpload();
        goOn(mShareParams.mShareStep);
    }

    /**
     * Export 结束事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirExportResultEvent(AirExportResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                sLogger.d(getLogPrefix() + "export success");
                onShareItemExported();
                break;
            default:
                // Any nonzero code, including cancel, ends the whole share through the overall
                // result event, which also calls stop().
                sLogger.d(getLogPrefix() + "export fail or cancel");
                sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), null);
                break;
        }
    }

    /**
     * 文件大小更新事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirExportFileSizeChangedEvent(AirExportFileSizeChangedEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        // Each size change while exporting nudges the upload to send the bytes written so far.
        // This is how upload streams behind export. Nonzero codes are ignored.
        switch (event.getErrorCode()){
            case 0:
                sLogger.d("trigger upload for export file change");
                startUpload();
                break;
        }
    }

    /**
     * 开始某条的 Upload
     */
    private void startUpload() {
        // As with export, the timer starts once for all items, so uploadTime covers the whole
        // upload phase.
        if (mStartUploadTime == -1) {
            mStartUploadTime = System.currentTimeMillis();
        }
        if (mShareParams.mUploadIndex < mShareParams.mShareItems.length) {
            ShareItem shareItem = mShareParams.mShareItems[mShareParams.mUploadIndex];
            // Both conditions are needed: needUpload may have been cleared by the upload-key step,
            // and the server upload may have been dropped after an optional failure.
            if (shareItem.needUpload && isNeedUploadToInstaServer()) {
                UploadParams uploadParams = shareItem.buildUploadParams(mShareParams.mUploadStorage);
                // The URL depends on the stored upload item, the cover and which item this is, so
                // the cover and the original can go to different destinations.
                uploadParams.mUploadUrl = ShareUtils.getUploadUrl(mShareParams.mUploadItem,
                        mShareParams.mCover,
                        shareItem);
                File file = new File(uploadParams.mFilePath);
                // The size is logged only. During export the file may still be growing, and a
                // missing file logs 0.
                sLogger.d(getLogPrefix() + "really start upload, current file size is " +
                        (file.exists() ? file.length() : 0));
                // Appends from the item's current position. The reply arrives in
                // onAirUploadResultEvent with the next position to send from.
                AirUploadManager.getInstance().appendUpload(mEventId, uploadParams);
            } else {
                sLogger.d(getLogPrefix() + "no need to upload");
                onShareItemUploaded();
            }
        } else {
            sLogger.d(getLogPrefix() + "upload finish, ShareStep to TO_CREATE_POST");
            // Reached only once mUploadIndex has passed the last item. The share is saved in the
            // local database under the same MD5 file name used for the upload key, then the flow
            // moves on to create the post.
            AirDBHelper.dbAddShareInfo(AirApplication.getInstance().getRealm(),
                    ShareUtils.getFileNameMd5(mShareType, mShareParams.mShareItems[0],
                            ImageFetcher.getInstance().getFileKey(mShareParams.mSourcePath)));
            goOn(ShareParams.ShareStep.TO_CREATE_POST);
            if (mEndUploadTime == -1) {
                mEndUploadTime = System.currentTimeMillis();
                int uploadTime = (int) ((mEndUploadTime - mStartUploadTime) / 1000);
                LocalWork localWork = new LocalWork(mShareParams.mSourcePath);
                if (localWork.isPhoto() && ShareType.PANORAMA360.equals(mShareType)) {
                    // The share target id is compared with a fixed literal. For photo pano and
                    // video pano, every target sends an event, with or without that id. For the
                    // other three cases only a matching target is counted.
                    if (mShareTarget.getId().equals("facebook")) {
                        FbPanoImageUploadParam fbPanoImageUploadParam = new FbPanoImageUploadParam();
                        fbPanoImageUploadParam.platform = mShareTarget.getId();
                        fbPanoImageUploadParam.uploadTime = uploadTime;
                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SHARE_PAGE_FB_PANO_PHOTO_UPLOAD_SUCCESS, fbPanoImageUploadParam.toMap());
                    } else {
                        PanoImageUploadParam panoImageUploadParam = new PanoImageUploadParam();
                        panoImageUploadParam.platform = mShareTarget.getId();
                        panoImageUploadParam.uploadTime = uploadTime;
                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SHARE_PAGE_PANO_PHOTO_UPLOAD_SUCCESS, panoImageUploadParam.toMap());
                    }
                } else if (localWork.isPhoto() && ShareType.LITTLE_STAR.equals(mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        FbLittleStarImageUploadParam fbLittleStarImageUploadParam = new FbLittleStarImageUploadParam();
                        fbLittleStarImageUploadParam.platform = mShareTarget.getId();
                        fbLittleStarImageUploadParam.uploadTime = uploadTime;
                        fbLittleStarImageUploadParam.ratio = mShareParams.mShareItems[0].mWidth + "x" +
                                mShareParams.mShareItems[0].mHeight;
                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SHARE_PAGE_FB_LITTLE_PLANET_PHOTO_UPLOAD_SUCCESS, fbLittleStarImageUploadParam.toMap());
                    }
                } else if (localWork.isPhoto() && ShareType.TEMPLATE_ANIMATION.equals(mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        FbTemplateAnimationVideoUploadParam fbTemplateAnimationImageUploadParam = new FbTemplateAnimationVideoUploadParam();
                        fbTemplateAnimationImageUploadParam.platform = mShareTarget.getId();
                        long duration = ARMetadataRetriever.getInstance().getARMetadata(mShareParams.mShareItems[0].mTargetPath, SOURCE_TYPE.VIDEO).getDurtation();
                        fbTemplateAnimationImageUploadParam.duration = (int) duration;
                        fbTemplateAnimationImageUploadParam.ratio = mShareParams.mShareItems[0].mWidth + "x" +
                                mShareParams.mShareItems[0].mHeight;
                        fbTemplateAnimationImageUploadParam.uploadTime = uploadTime;
                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SHARE_PAGE_FB_TEMPLATE_ANIMATION_UPLOAD_SUCCESS, fbTemplateAnimationImageUploadParam.toMap());
                    }
                } else if (localWork.isVideo() && ShareType.LITTLE_STAR.equals(mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        FbWideAngleVideoUploadParam fbWideAngleVideoUploadParam = new FbWideAngleVideoUploadParam();
                        fbWideAngleVideoUploadParam.platform = mShareTarget.getId();
                        long duration = ARMetadataRetriever.getInstance().getARMetadata(mShareParams.mShareItems[0].mTargetPath, SOURCE_TYPE.VIDEO).getDurtation();
                        fbWideAngleVideoUploadParam.duration = (int) duration;
                        fbWideAngleVideoUploadParam.ratio = mShareParams.mShareItems[0].mWidth + "x" +
                                mShareParams.mShareItems[0].mHeight;
                        fbWideAngleVideoUploadParam.uploadTime = uploadTime;
                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SHARE_PAGE_FB_WIDEANGLE_VIDEO_UPLOAD_SUCCESS, fbWideAngleVideoUploadParam.toMap());
                    }
                } else if (localWork.isVideo() && ShareType.PANORAMA360.equals(mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        FbPanoVideoUploadParam fbPanoVideoUploadParam = new FbPanoVideoUploadParam();
                        fbPanoVideoUploadParam.platform = mShareTarget.getId();
                        long duration = ARMetadataRetriever.getInstance().getARMetadata(mShareParams.mShareItems[0].mTargetPath, SOURCE_TYPE.VIDEO).getDurtation();
                        fbPanoVideoUploadParam.duration = (int) duration;
                        fbPanoVideoUploadParam.uploadTime = uploadTime;
                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SHARE_PAGE_FB_PANO_VIDEO_UPLOAD_SUCCESS, fbPanoVideoUploadParam.toMap());
                    } else {
                        PanoVideoUploadParam panoVideoUploadParam = new PanoVideoUploadParam();
                        panoVideoUploadParam.platform = mShareTarget.getId();
                        panoVideoUploadParam.uploadTime = uploadTime;
                        long duration = ARMetadataRetriever.getInstance().getARMetadata(mShareParams.mShareItems[0].mTargetPath, SOURCE_TYPE.VIDEO).getDurtation();
                        panoVideoUploadParam.duration = (int) duration;
                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SHARE_PAGE_PANO_VIDEO_UPLOAD_SUCCESS, panoVideoUploadParam.toMap());
                    }
                }
            }
        }
    }

    /**
     * 停止 Upload
     */
    private void stopUpload() {
        sLogger.d(getLogPrefix() + "stop upload");
        AirUploadManager.getInstance().stopUpload(mEventId);
    }

    // 一次 upload 结束
    private void onShareItemUploaded() {
        sLogger.d(getLogPrefix() + "onShareItemUploaded");
        // mUploadIndex never passes mExportIndex, so upload cannot move to an item whose export
        // has not ended. If upload catches up with export, the index stays put and the next export
        // completion resumes it.
        if (mShareParams.mUploadIndex < mShareParams.mExportIndex) {
            mShareParams.mUploadIndex++;
        }
        // During the export phase, further upload calls come from onShareItemExported() and
        // file-size events. Only in TO_UPLOAD does this chain itself on to the next item or to the
        // end of upload.
        if (mShareParams.mShareStep == ShareParams.ShareStep.TO_UPLOAD) {
            goOn(mShareParams.mShareStep);
        }
    }

    /**
     * Upload 结束事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadResultEvent(AirUploadAppendResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        // The result always belongs to the item at mUploadIndex, because only that item is ever
        // uploaded at a time.
        ShareItem shareItem = mShareParams.mShareItems[mShareParams.mUploadIndex];
        switch (event.getErrorCode()) {
            case 0:
                shareItem.mUploadNextPosition = event.getNextPosition();
                // 验证是否全部上传完毕
                boolean isExportFinish = shareItem.mIsExportFinish;
                long fileSize = new File(shareItem.mTargetPath).length();
                sLogger.d(getLogPrefix() + "isExportFinish " + isExportFinish +
                        ", fileSize " + fileSize + ", uploadSize " + shareItem.mUploadNextPosition);
                // Compares the server's next position with the current file length. Example:
                // export finished, a 5,000,000-byte file and next position 5,000,000 mean the item
                // is done; next position 3,000,000 starts another append from that offset.
                if (shareItem.mUploadNextPosition >= fileSize) {
                    if (isExportFinish) {// 全部上传完毕
                        sLogger.d(getLogPrefix() + "upload success (all uploaded)");
                        onShareItemUploaded();
                    } else {// 部分已上传完毕，继续上传
                        sLogger.d(getLogPrefix() + "upload success (partly uploaded)");
                    }
                } else {// 部分未上传完毕
                    startUpload();
                }
                break;
            default:
                // Reset so a later retry of this item starts from offset 0.
                shareItem.mUploadNextPosition = 0;
                if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                    sLogger.d(getLogPrefix() + "upload fail or cancel (upload to insta server optional, skip)");
                    sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                    // While still exporting, the end of export moves the flow on to convert format.
                    if (mShareParams.mShareStep != ShareParams.ShareStep.TO_EXPORT) {
                        goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
                    }
                } else {
                    sLogger.d(getLogPrefix() + "upload fail or cancel");
                    sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), null);
                }
                break;
        }
    }

    /**
     * CreatePost 结束事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareCreatePostEvent(AirShareCreatePostEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                sLogger.d(getLogPrefix() + "create post success");
                // On success the optional-result event is still sent, with code 0. It stops the
                // fake progress and resets the timers, but leaves the failure flag unset.
                if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                    sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                }
                CreatePostResultData data = event.mCreatePostResultData;
                // The share link data comes from the post reply: the thumbnail URL is adjusted by
                // ShareUtils for the target and type, then both titles and the URL are stored.
                mShareParams.mThumbnailUrl = ShareUtils.getShareLinkThumbnailUrl(mShareTarget, mShareType,
                        data.share.thumb);
                mShareParams.mTitle_cn = data.share.title;
                mShareParams.mTitle_en = data.share.title_en;
                mShareParams.mUrl = data.share.url;
                // Computed last because it takes mShareParams and so can use the fields just
                // filled in.
                mShareParams.mThumbnailPath = ShareUtils.getShareLinkThumbnailPath(mShareTarget, mShareParams, mShareType);
                goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
                break;
            default:
                if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                    sLogger.d(getLogPrefix() + "create post fail (upload to insta server optional, skip)");
                    sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                    goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
                } else {
                    sLogger.d(getLogPrefix() + "create post fail");
                    sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), null);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConvertFormatEvent(ConvertFormatEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                // A successful remux leads straight to the share. A failure ends the flow; unlike
                // other steps, there is no optional fallback here.
                goOn(ShareParams.ShareStep.TO_SHARE);
                break;
            default:
                sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), null);
                break;
        }
    }

    private void stopConvertFormat() {
        // Null when no remux has been started, so stop() can call this at any step.
        if (mReMuxer != null) {
            mReMuxer.cancel();
        }
    }

    /**
     * 开始 Share
     */
    private void startShare() {
        sLogger.d(getLogPrefix() + "really start share");
        // Real progress stops at this point and the bar is fixed at 100.
        stopOverAllFakeProgressRunnable();
        sendAirShareSingleOverAllProgressEvent(mEventId, 100);// 分享阶段，固定显示为 100%
        // When the server upload was optional and the target itself uploads to a third-party
        // server, progress restarts from 0. A new runnable is created, so its fake value also
        // restarts; mRealProgress then follows the share progress events.
        if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams) &&
                ShareUtils.isUploadToThirdServer(mShareTarget, mShareType, mShareParams.mSourcePath)) {
            mRealProgress = 0;
            startOverAllFakeProgressRunnable();
        }
        // The target reports back through AirShareResultEvent, filtered by the same event id.
        mShareTarget.share(mEventId, mActivity, mShareType, mShareParams);
    }

    /**
     * 停止 Share
     */
    private void stopShare() {
        mShareTarget.stopShare();
    }

    /**
     * Share 结束事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareResultEvent(AirShareResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        // Stopped before either branch, so no fake update can follow the final result.
        stopOverAllFakeProgressRunnable();
        switch (event.getErrorCode()) {
            case 0:
                sLogger.d(getLogPrefix() + "share success");
                // Only success passes the target's share result on. Failure sends null, and
                // through the nonzero code it also calls stop().
                sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), event.getShareResult());
                break;
            default:
                sLogger.d(getLogPrefix() + "share fail or cancel");
                sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), null);
                break;
        }
    }

    protected void startOverAllFakeProgressRunnable() {
        // A new instance each time, so fake progress and its timing state start from zero. Only
        // the newest instance is stored, so stopOverAllFakeProgressRunnable() can remove only that
        // one.
        mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable();
        mHandler.post(mOverAllFakeProgressRunnable);
    }

    public void stopOverAllFakeProgressRunnable(){
        mHandler.removeCallbacks(mOverAllFakeProgressRunnable);
    }

    /**
     * Fakes a smooth overall progress: the value creeps when it is ahead of mRealProgress and
     * closes part of the gap when it is behind. It reposts itself after a delay that adapts to how
     * fast real progress moves. Values are fractions, sent as percentages with one decimal.
     */
    private class OverAllFakeProgressRunnable implements Runnable {
        private final static float MAX_FAKE_PROGRESS = 99.9f;
        private float mFakeProgress = 0;
        private float mLastTrueProgress = 0;
        private long mLastFakeProgressUpdateTime = System.currentTimeMillis();


        @Override
        public void run() {
            // The delay is computed from the fake value before this step's change, so it reflects
            // the state at the start of the tick.
            float waitingTime = calculateWaitingTimeWithFakeProgress(mFakeProgress, mRealProgress);
            sLogger.d("air test progress waiting time: " + waitingTime);

            // When ahead of or equal to real progress, it crawls by 0.001, which is 0.1 on the
            // displayed percentage.
            if (mFakeProgress >= mRealProgress) {
                sLogger.d("air test progress +0.01");
                mFakeProgress += 0.001;
            } else {
                // Closes a quarter of the gap, at most 0.09 per tick. Example: real 0.5 and fake
                // 0.1 give 0.1, capped to 0.09, so fake becomes 0.19. Real 0.2 and fake 0.1 give
                // 0.025, so fake becomes 0.125.
                float temp = (float) ((mRealProgress - mFakeProgress) / 4.0);
                if (temp > 0.09) {
                    mFakeProgress += 0.09;
                    sLogger.d("air test progress +0.09");
                } else {
                    mFakeProgress += temp;
                    sLogger.d("air test progress +temp: " + temp);
                }
            }
            // Converts the fraction to a percentage rounded to one decimal: 0.125 → round(125.0) /
            // 10 = 12.5.
            float progress = Math.round(mFakeProgress * 100f * 10f) / 10f;
            // Written as a negated <= so that NaN, which fails every comparison, is also clamped
            // to 99.9. The bar never reaches 100 until startShare() sends it.
            if (!(progress <= MAX_FAKE_PROGRESS)) {
                progress = MAX_FAKE_PROGRESS;
            }
            sendAirShareSingleOverAllProgressEvent(mEventId, progress);
            // Reposts itself with no end of its own. Only removeCallbacks through
            // stopOverAllFakeProgressRunnable() or destroy() ends the loop.
            mHandler.postDelayed(this, (long) (waitingTime * 1000));

        }


        private float calculateWaitingTimeWithFakeProgress(float fakeProgress,
                                                           float trueProgress) {
            long currentTime = System.currentTimeMillis();
            // Seconds since the previous tick (or since construction, for the first tick), so each
            // delay grows from the one actually measured before it.
            float timeInterval = (float) (currentTime - mLastFakeProgressUpdateTime) / 1000;
            sLogger.d("air test progress ----- fake: " + fakeProgress);
            sLogger.d("air test progress ----- true: " + trueProgress);
            sLogger.d("air test progress ----- currenttime: " + currentTime);
            sLogger.d("air test progress ----- lasttime: " + mLastFakeProgressUpdateTime);
            sLogger.d("air test progress ----- timeInterval: " + timeInterval);

            float waitingTime;
            // When real progress is at or ahead of fake, the tick rate speeds up to 0.6 of the
            // last interval, never below 0.25 s. The first tick has 0 ≥ 0 and an interval near
            // zero, so it waits 0.25 s.
            if (trueProgress >= fakeProgress) {
                waitingTime = (float) (timeInterval * 0.6);
                if (waitingTime <= 0.25) {
                    waitingTime = 0.25f;
                }
                sLogger.d("air test progress ----- waiting time +0.25 ");

            } else {
                // Real progress gained since the last tick, in percentage points. With no gain,
                // ticks slow by 2% each time (0.25 → 0.255 → about 0.260 s). With at most one
                // point they slow by 1%, and with more they speed up to 0.6 of the interval.
                float trueGap = (float) (100 * (trueProgress - mLastTrueProgress));
                if (trueGap <= 0) {
                    sLogger.d("air test progress ----- waiting time +1.02 ");
                    waitingTime = (float) (1.02 * (float) timeInterval);
                } else if (trueGap <= 1) {
                    sLogger.d("air test progress ----- waiting time +1.01 ");
                    waitingTime = (float) (1.01 * (float) timeInterval);
                } else {
                    sLogger.d("air test progress ----- waiting time +0.6 ");
                    waitingTime = (float) (0.6 * (float) timeInterval);
                }
                // Caps the slowdown branch at 100 s, so a stalled real progress cannot stretch the
                // delay without bound.
                if (waitingTime > 100) {
                    waitingTime = 100;
                }
            }
            // Saved for the next tick's gap and interval, which are therefore measured from one
            // tick to the next.
            mLastTrueProgress = trueProgress;
            mLastFakeProgressUpdateTime = currentTime;
            return waitingTime;
        }
    }

    /**
     * Export 进度事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirExportProgressEvent(AirExportProgressEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        // ShareUtils decides whether export progress drives the bar for this target and type.
        // Ignored progress leaves mRealProgress unchanged.
        boolean applyCurrentProgressType = ShareUtils.isApplyCurrentProgressType(mShareParams,
                mShareTarget, mShareType, ShareUtils.ProgressType.EXPORT);
        if (applyCurrentProgressType) {
            int progress = event.getProgress();
            long curSize = getCurSize(mShareParams, progress);
            long totalSize = getTotalSize(mShareParams);
            // Float division: a zero totalSize gives NaN, or infinity when curSize is positive.
            // The runnable's clamp then shows 99.9.
            mRealProgress = (float) curSize / totalSize;
        }
    }

    /**
     * Upload 进度事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadProgressEvent(AirUploadProgressEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        boolean applyCurrentProgressType = ShareUtils.isApplyCurrentProgressType(mShareParams,
                mShareTarget, mShareType, ShareUtils.ProgressType.UPLOAD);
        if (applyCurrentProgressType) {
            int progress = event.getProgress();
            long curSize = getCurSize(mShareParams, progress);
            long totalSize = getTotalSize(mShareParams);
            mRealProgress = (float) curSize / totalSize;
        }
    }

    /**
     * Share 进度事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareProgressEvent(AirShareProgressEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        boolean applyCurrentProgressType = ShareUtils.isApplyCurrentProgressType(mShareParams,
                mShareTarget, mShareType, ShareUtils.ProgressType.SHARE);
        if (applyCurrentProgressType) {
            // The share event's progress is stored without the size weighting used for export and
            // upload.
            mRealProgress = event.getProgress();
        }
    }

    /**
     * Weights progress by estimated item sizes. Upload counting is used when mUploadToInstaServer
     * is set, otherwise export counting. Example: two items of 100 and 300 both needing upload,
     * mUploadIndex 1, progress 50 give 100 + 300 × 50 / 100 = 250.
     */
    private long getCurSize(ShareParams shareParams, int progress) {
        long curSize = 0;
        if (shareParams.mUploadToInstaServer) {
            for (int i = 0; i < shareParams.mUploadIndex; i++) {
                if (shareParams.mShareItems[i].needUpload) {
                    curSize += shareParams.mShareItems[i].mEstimatedSize;
                }
            }
            // The item at the current index is counted even when it is skipped, and the index must
            // point at an existing item. Multiplying before dividing keeps precision in long
            // arithmetic.
            curSize += (shareParams.mShareItems[shareParams.mUploadIndex].mEstimatedSize)
                    * progress / 100;
        } else {
            for (int i = 0; i < shareParams.mExportIndex; i++) {
                if (shareParams.mShareItems[i].needExport) {
                    curSize += shareParams.mShareItems[i].mEstimatedSize;
                }
            }
            curSize += (shareParams.mShareItems[shareParams.mExportIndex].mEstimatedSize)
                    * progress / 100;
        }
        return curSize;
    }

    /**
     * Sums the estimates of only the items that count under the same mode as getCurSize(), so 250
     * over a total of 400 gives 0.625.
     */
    private long getTotalSize(ShareParams shareParams) {
        long totalSize = 0;
        if (shareParams.mUploadToInstaServer) {
            for (int i = 0; i < shareParams.mShareItems.length; i++) {
                if (shareParams.mShareItems[i].needUpload) {
                    totalSize += shareParams.mShareItems[i].mEstimatedSize;
                }
            }
        } else {
            for (int i = 0; i < shareParams.mShareItems.length; i++) {
                if (shareParams.mShareItems[i].needExport) {
                    totalSize += shareParams.mShareItems[i].mEstimatedSize;
                }
            }
        }
        return totalSize;
    }

    /**
     * 启动第三方分享平台应用
     */
    public void openShareTargetApp() {
        // A ShareTarget_Facebook target goes through FBGraphAPIManager. Any other target is opened
        // by its app package name.
        if (mShareTarget instanceof ShareTarget_Facebook) {
            FBGraphAPIManager.openFbAPP(mActivity);
        } else {
            SystemUtils.openApp(mActivity, mShareTarget.getAppPackageName());
        }
    }

    /**
     * 发送快速分享固定显示进度条事件
     */
    private void sendAirShareSingleOverAllProgressEvent(int eventId, float progress) {
        AirShareSingleOverAllProgressEvent event = new AirShareSingleOverAllProgressEvent(eventId);
        event.setErrorCode(0);
        event.setProgress(progress);
        EventBus.getDefault().post(event);
    }

    /**
     * 发送快速分享结束事件
     */
    private void sendAirShareSingleOverAllResultEvent(int eventId, int errorCode, int error,
                                                      ShareUtils.ShareResult shareResult) {
        // Any nonzero code stops every stage before the event goes out. stop() sets mEventId to
        // -2, but the event still carries the id passed in, so listeners can match it.
        if (errorCode != 0) {//结束事件，终止所有正在进行流程
            stop();
        }
        AirShareSingleOverAllResultEvent event = new AirShareSingleOverAllResultEvent(eventId);
        event.setErrorCode(errorCode);
        event.setError(error);
        event.setShareResult(shareResult);
        EventBus.getDefault().post(event);
    }

    private void sendAirShareSingleUploadToInstaServerOptionalResultEvent(int eventId, int errorCode, int error) {
        // Once the optional server path fails, isNeedUploadToInstaServer() returns false for the
        // rest of this share, so later steps skip the upload-key, upload and create-post work.
        if (errorCode != 0) {//上传服务器失败，之后都不需重复尝试
            mShareParams.mUploadToInstaServerOptionalAndFail = true;
        }
        // Fake progress stops here and restarts only from startShare(). The timers are cleared so
        // analytics timing starts again for the remaining work.
        stopOverAllFakeProgressRunnable();
        mStartExportTime = -1;
        mStartUploadTime = -1;
        mEndExportTime = -1;
        mEndUploadTime = -1;
        AirShareSingleUploadToInstaServerOptionalResultEvent event = new
                AirShareSingleUploadToInstaServerOptionalResultEvent(eventId);
        event.setErrorCode(errorCode);
        event.setError(error);
        EventBus.getDefault().post(event);
    }

    private void sendAirShareSingleExportSuccessEvent(int eventId) {
        AirShareSingleExportSuccessEvent event = new AirShareSingleExportSuccessEvent(eventId);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * When the server upload is optional, it is attempted until the first failure sets the flag.
     * Otherwise the fixed mUploadToInstaServer setting decides.
     */
    private boolean isNeedUploadToInstaServer() {
        if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
            return !mShareParams.mUploadToInstaServerOptionalAndFail;
        } else {
            return mShareParams.mUploadToInstaServer;
        }
    }

}
