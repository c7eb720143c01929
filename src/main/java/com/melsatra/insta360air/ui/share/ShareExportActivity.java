/*
 * Runs one export-and-share job for a local work and shows its progress, success or failure on a
 * single screen. onCreate reads the work and parameters from the intent and the target from
 * SharePostManager. start then either requests an upload key or begins export at once. Results
 * come back as EventBus events on the main thread, in the order key, server check, export, upload
 * (skipped if already uploaded), share. Each handler drops events whose id differs from mEventId.
 * Each step draws a fresh id before it starts the next one. The handlers update mStatus, mProgress
 * and the error codes, and updateUI redraws from those fields.
 */
package com.melsatra.insta360air.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360air.R;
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
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirShareCheckAliyunResultEvent;
import com.melsatra.insta360air.event.AirShareRequestUploadKeyResultEvent;
import com.melsatra.insta360air.event.AirShareTargetExportResultEvent;
import com.melsatra.insta360air.event.AirShareTargetOverAllProgressEvent;
import com.melsatra.insta360air.event.AirShareTargetShareResultEvent;
import com.melsatra.insta360air.event.AirShareTargetUploadResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.AirShareManager;
import com.melsatra.insta360air.service.AirUploadManager;
import com.melsatra.insta360air.service.share.ExportParams;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.SharePostManager;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareWay;
import com.melsatra.insta360air.service.share.platform.FBGraphAPIManager;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_Facebook;
import com.melsatra.insta360air.service.share.target.ShareTarget_Local;
import com.melsatra.insta360air.service.share.target.ShareTarget_QQ;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The layout comes from the LayoutId annotation rather than an explicit setContentView call here.
 * mStatus decides both what the screen shows and what its two buttons do.
 */
@LayoutId(R.layout.activity_share_export)
public class ShareExportActivity extends BaseActivity {

    private static Logger sLogger = Logger.getLogger(ShareExportActivity.class);

    @Bind(R.id.activity_share_export_icon)
    ImageView mImageViewIcon;
    @Bind(R.id.activity_share_export_title)
    TextView mTextViewTitle;
    @Bind(R.id.activity_share_export_progress_bar)
    ProgressBar mProgressBar;
    @Bind(R.id.activity_share_export_description)
    TextView mTextViewDescription;
    @Bind(R.id.activity_share_export_retry)
    Button mButtonRetry;
    @Bind(R.id.activity_share_export_cancel)
    Button mButtonCancel;

    /**
     * Id of the request currently awaited. Every event handler compares it with the event's id and
     * returns on a mismatch, so a late event from an earlier or cancelled step cannot move the
     * flow forward.
     */
    private int mEventId;
    /**
     * Set when the server check returns an upload item. After export succeeds, the flow then calls
     * share directly and skips upload.
     */
    private boolean mIsUploaded;

    /**
     * SHARING, SHARE_SUCCESS or SHARE_FAIL. updateUI switches on it, and the retry and cancel
     * handlers branch on it.
     */
    private ExportStatus mStatus;
    /**
     * Set to false in initData and to true on export success; nothing here clears it again. It
     * lets retry repeat only the upload instead of exporting again.
     */
    private boolean isExportFinished;

    /**
     * Primary failure code of the step that failed. updateUI shows it after the failure text.
     */
    private int mErrorCode;
    /**
     * Secondary failure code. updateUI adds it in parentheses after mErrorCode unless it equals
     * -9999.
     */
    private int mError;

    /**
     * Percentage shown in the title and progress bar. Progress events only ever raise it; retry
     * resets it to 1.
     */
    private int mProgress;

    private LocalWork mLocalWork;
    private ShareTarget mShareTarget;

    /**
     * Both parameter objects come from intent extras. The handlers later write the upload storage
     * and upload item into mShareParams before export and share use it.
     */
    private ExportParams mExportParams;
    private ShareParams mShareParams;

    /**
     * Wall-clock times in milliseconds. The end-minus-start differences are divided by 1000 to
     * give whole seconds for analytics.
     */
    private long mStartExportTime;
    private long mEndExportTime;
    private long mStartUploadTime;
    private long mEndUploadTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Serializable extras under fixed keys; the launching screen must use the same keys.
        mLocalWork = (LocalWork) intent.getSerializableExtra("export_and_share_local_work");
        // The target comes from the SharePostManager singleton, not the intent, so it must be set
        // there before this screen opens.
        mShareTarget = SharePostManager.getInstance().getShareTarget();
        mExportParams = (ExportParams) intent.getSerializableExtra("export_params");
        mShareParams = (ShareParams) intent.getSerializableExtra("share_params");

        sLogger.d("LocalWork = " + mLocalWork);
        sLogger.d("ShareTarget = " + mShareTarget);
        sLogger.d("ExportParams = " + mExportParams);
        sLogger.d("ShareParams = " + mShareParams);

        // updateUI switches on mStatus, so mStatus must be non-null here; switching on a null enum
        // throws.
        updateUI();
        start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the other app's activity result to the target so it can finish its share step.
        mShareTarget.onShareResult(requestCode, resultCode, data);
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this activity goes to the target the same way as an activity
        // result, with request and result codes of 0.
        mShareTarget.onShareResult(0, 0, intent);
    }

    @Override
    protected void initData() {
        // Starting state: sharing at 1%, which is the lowest value updateUI will draw, with
        // nothing exported yet.
        mStatus = ExportStatus.SHARING;
        mProgress = 1;
        isExportFinished = false;
    }

    private void start() {
        // The share way picks the first step. INSTA360 needs an upload key before anything else;
        // every other way exports at once. Both branches draw a fresh event id, so stale events
        // from a previous attempt are dropped.
        ShareWay shareWay = mShareTarget.getShareWay(mShareParams);
        if (shareWay == ShareWay.INSTA360) {
            mEventId = AirApplication.getInstance().getEventId();
            AirShareManager.getInstance().requestUploadKey(mEventId, mShareParams);
        } else {
            mEventId = AirApplication.getInstance().getEventId();
            mShareTarget.startExport(mEventId, mExportParams);
            // Export timing starts here; the export-success handler reads it.
            mStartExportTime = System.currentTimeMillis();
        }
    }

    /**
     * Redraws icon, title, description and buttons from mStatus. For success it also uses the
     * target id and the photo flag; for failure it uses the two error codes.
     */
    private void updateUI() {
        switch (mStatus) {
            case SHARING:
                mImageViewIcon.setImageResource(R.mipmap.ic_com);
                // Below 1 the title and bar keep their old content. At 45, for example, a local
                // target shows the exporting text followed by "45%".
                if (mProgress >= 1) {
                    if (mShareTarget instanceof ShareTarget_Local) {
                        mTextViewTitle.setText(StrKit.getString(R.string.exporting) + mProgress + "%");
                    } else {
                        mTextViewTitle.setText(StrKit.getString(R.string.sharing) + mProgress + "%");
                    }
                    mProgressBar.setProgress(mProgress);
                }
                mProgressBar.setVisibility(View.VISIBLE);
                mTextViewDescription.setVisibility(View.GONE);
                mButtonRetry.setVisibility(View.INVISIBLE);
                mButtonCancel.setText(StrKit.getString(R.string.cancel));
                mButtonCancel.setVisibility(View.VISIBLE);
                break;
            case SHARE_SUCCESS:
                mImageViewIcon.setImageResource(R.mipmap.all_ic_success);
                mProgressBar.setVisibility(View.GONE);
                // Facebook within its size and duration limit gets the Facebook-specific texts. A
                // Facebook share over the limit falls through to the generic open-the-app branch
                // below.
                if (mShareTarget.getId().equals("facebook") && !mShareTarget.isOverLimit(mShareParams.mFileSize, mShareParams.mFileDuration)) {
                    mTextViewTitle.setText(StrKit.getString(R.string.share_sucess));
                    mTextViewDescription.setText(StrKit.getString(mShareParams.mIsPhoto ? R.string.open_fb_dec : R.string.open_fb_dec_video));
                    mTextViewDescription.setVisibility(View.VISIBLE);
                    // For a photo the cancel button reads as staying in this app and retry opens
                    // Facebook; for a video there is only a confirm button.
                    mButtonCancel.setText(StrKit.getString(mShareParams.mIsPhoto ? R.string.stay_insta : R.string.sure));
                    mButtonCancel.setVisibility(View.VISIBLE);

                    if (mShareParams.mIsPhoto) {
                        mButtonRetry.setText(StrKit.getString(R.string.share_open_app, mShareTarget.getName()));
                        mButtonRetry.setVisibility(View.VISIBLE);
                    } else {
                        mButtonRetry.setVisibility(View.INVISIBLE);
                    }
                } else if (mShareTarget.getId().equals("weibo") && mShareParams.mIsPhoto) {
                    mTextViewTitle.setText(StrKit.getString(R.string.share_sucess));
                    mButtonRetry.setText(StrKit.getString(R.string.share_open_app, mShareTarget.getName()));
                    mButtonCancel.setText(StrKit.getString(R.string.sure));
                    mButtonRetry.setVisibility(View.VISIBLE);
                    mButtonCancel.setVisibility(View.VISIBLE);
                } else {
                    //提示用户找到App
                    mTextViewDescription.setText(StrKit.getString(R.string.share_open_app_title,
                            mShareTarget.getName(), getString(mShareParams.mIsPhoto ? R.string.share_photo : R.string.share_video)));
                    mTextViewTitle.setText(StrKit.getString(R.string.share_open_app_desc,
                            getString(mShareParams.mIsPhoto ? R.string.share_photo : R.string.share_video)));
                    mButtonCancel.setText(StrKit.getString(R.string.stay_insta));
                    mTextViewDescription.setVisibility(View.VISIBLE);

                    mButtonRetry.setText(StrKit.getString(R.string.share_open_app, mShareTarget.getName()));
                    mButtonRetry.setVisibility(View.VISIBLE);
                    mButtonCancel.setVisibility(View.VISIBLE);
                }
                break;
            case SHARE_FAIL:
                mImageViewIcon.setImageResource(R.mipmap.all_ic_error);
                // These three codes are shown as a network error. For example, mErrorCode -12001
                // with mError 5 gives the network-error text followed by "-12001(5)", and with
                // mError -9999 just "-12001".
                if (mErrorCode == -12000 || mErrorCode == -12001 || mErrorCode == -12002) {
                    if (mError == -9999) {
                        mTextViewTitle.setText(StrKit.getString(R.string.network_error) + mErrorCode);
                    } else {
                        mTextViewTitle.setText(StrKit.getString(R.string.network_error) + mErrorCode + "(" + mError + ")");
                    }
                } else {
                    if (mError == -9999) {
                        // Code 998 with no secondary code gets the not-enough-memory text. The
                        // remaining codes get export or share wording depending on whether the
                        // target id is "local".
                        if (mErrorCode == 998) {
                            mTextViewTitle.setText(StrKit.getString(R.string.memory_not_enough) + mErrorCode);
                        } else {
                            if (mShareTarget.getId().equals("local")) {
                                mTextViewTitle.setText(StrKit.getString(R.string.export_fail) + mErrorCode);
                            } else {
                                mTextViewTitle.setText(StrKit.getString(R.string.share_fail) + mErrorCode);
                            }
                        }
                    } else {
                        if (mShareTarget.getId().equals("local")) {
                            mTextViewTitle.setText(StrKit.getString(R.string.export_fail) + mErrorCode + "(" + mError + ")");
                        } else {
                            mTextViewTitle.setText(StrKit.getString(R.string.share_fail) + mErrorCode + "(" + mError + ")");
                        }
                    }
                }
                mProgressBar.setVisibility(View.GONE);
                mTextViewDescription.setVisibility(View.GONE);
                // In the failed state the retry button really retries; in the success state the
                // same button opens the other app.
                mButtonRetry.setText(StrKit.getString(R.string.retry));
                mButtonRetry.setVisibility(View.VISIBLE);
                mButtonCancel.setText(StrKit.getString(R.string.cancel));
                mButtonCancel.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns the result code and a toast text to the caller. The codes used are 1000 for success,
     * 1001 for cancel and -9999 for a share error.
     */
    private void finishActivity(int resultCode, String shareResult) {
        Intent intent = new Intent();
        intent.putExtra("share_result_toast", shareResult);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Picks a string resource for the success toast. A QQ panorama share and a local export have
     * one; every other case gets -1.
     */
    private int getShareSuccessToastRes() {
        if (mShareTarget instanceof ShareTarget_QQ && mExportParams.mShareType.equals(ShareType.PANORAMA360)) {
            return R.string.share_sucess_management;
        } else if (mShareTarget instanceof ShareTarget_Local) {
            return R.string.media_export_finish;
        }
        return -1;
    }

    @OnClick(R.id.activity_share_export_retry)
    public void onRetryClicked(View view) {
        // In the success state this button opens the target app, going through FBGraphAPIManager
        // for Facebook and by package name for the rest. The screen then finishes as a success.
        if (mStatus == ExportStatus.SHARE_SUCCESS) {
            if (mShareTarget instanceof ShareTarget_Facebook) {
                FBGraphAPIManager.openFbAPP(this);
            } else {
                SystemUtils.openApp(this, mShareTarget.getAppPackageName());
            }
            finishActivity(1000, StrKit.getString(getShareSuccessToastRes()));
        } else {
            // After a failure, the screen resets to sharing at 1% before the work restarts.
            mStatus = ExportStatus.SHARING;
            mProgress = 1;
            updateUI();
            // If export already succeeded, only the upload is repeated, under a new id. Otherwise
            // start runs the whole chain again from the key or export step.
            if (isExportFinished) {
                mEventId = AirApplication.getInstance().getEventId();
                mShareTarget.startUpload(mEventId, this, mShareParams);
                mStartUploadTime = System.currentTimeMillis();
            } else {
                start();
            }
        }
    }

    @OnClick(R.id.activity_share_export_cancel)
    public void onCancelClicked(View view) {
        // While work is running, cancelling needs confirmation. Once the work has ended, the
        // screen closes at once with code 1001.
        switch (mStatus) {
            case SHARING:
                new AirConfirmDialog()
                        .setIcon(R.mipmap.camera_update)
                        .setTitle(R.string.cancel_share)
                        .setDescription(-1)
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                // This class does not track whether export or upload is running,
                                // so both are stopped for the current id before finishing as
                                // cancelled.
                                mShareTarget.stopExport(mEventId);
                                mShareTarget.stopUpload(mEventId);
                                finishActivity(1001, null);
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        })
                        .show(getSupportFragmentManager(), "");
                break;
            case SHARE_SUCCESS:
            case SHARE_FAIL:
                finishActivity(1001, null);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareRequestUploadKeyResultEvent(AirShareRequestUploadKeyResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                sLogger.d("request upload key success");
                mShareParams.mUploadStorage = event.getUploadStorage();
                mShareParams.mUploadItem = event.getUploadItem();
                mEventId = AirApplication.getInstance().getEventId();
                AirUploadManager.getInstance().checkAliyunServer(mEventId, mShareParams.mUploadStorage);
                break;
            default:
                sLogger.d("request upload key fail");
                mErrorCode = event.getErrorCode();
                mError = event.getError();
                mStatus = ExportStatus.SHARE_FAIL;
                updateUI();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareCheckAliyunResultEvent(AirShareCheckAliyunResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                sLogger.d("check aliyun success");
                mEventId = AirApplication.getInstance().getEventId();
                if (event.getUploadItem() != null) {
                    mShareParams.mUploadItem = event.getUploadItem();
                    // A returned item makes export success go straight to share instead of
                    // uploading.
                    mIsUploaded = true;
                }
                if (event.getUploadStorage() != null) {
                    mShareParams.mUploadStorage = event.getUploadStorage();
                }
                mShareTarget.startExport(mEventId, mExportParams);
                mStartExportTime = System.currentTimeMillis();
                break;
            default:
                sLogger.d("check aliyun fail");
                mErrorCode = event.getErrorCode();
                mError = event.getError();
                mStatus = ExportStatus.SHARE_FAIL;
                updateUI();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareTargetExportResultEvent(AirShareTargetExportResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                sLogger.d("export success");
                // Marks export as finished so a later retry skips it.
                isExportFinished = true;
                mEventId = AirApplication.getInstance().getEventId();

                if (mIsUploaded) {
                    mShareTarget.share(mEventId, this, mShareParams);
                } else {
                    mShareTarget.startUpload(mEventId, this, mShareParams);
                }
                // The upload timer and the export end time are both taken now.
                mStartUploadTime = System.currentTimeMillis();
                mEndExportTime = System.currentTimeMillis();
                // Analytics
                int exportTime = (int) ((mEndExportTime - mStartExportTime) / 1000);
                // The analytics event is picked by photo or video and by share type. Only the
                // first exported file's size and path are read. A template animation is a photo
                // work whose output is read as video to get its duration. A photo-and-video
                // combination not listed here sends no event.
                if (mLocalWork.isPhoto() && ShareType.PANORAMA360.equals(mShareParams.mShareType)) {
                    PanoImageExportParam panoImageUploadPamra = new PanoImageExportParam();
                    panoImageUploadPamra.exportTime = exportTime;
                    panoImageUploadPamra.platform = mShareTarget.getId();
                    ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_EXPORT_PHOTO_SUCCESS, panoImageUploadPamra.toMap());
                } else if (mLocalWork.isPhoto() && ShareType.LITTLE_STAR.equals(mShareParams.mShareType)) {
                    LittleStarImageExportParam littleStarImageExportParam = new LittleStarImageExportParam();
                    littleStarImageExportParam.platform = mShareTarget.getId();
                    littleStarImageExportParam.exportTime = exportTime;
                    // Ratio is width "x" height of the first exported file, for example
                    // "1920x960".
                    littleStarImageExportParam.ratio = mExportParams.mFileWidths[0] + "x" + mExportParams.mFileHeights[0];
                    ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_EXPORT_LITTLE_PLANET_PHOTO_SUCCESS, littleStarImageExportParam.toMap());
                } else if (mLocalWork.isPhoto() && ShareType.TEMPLATE_ANIMATION.equals(mShareParams.mShareType)) {
                    TemplateAnimationExportParam templateAnimationExportParam = new TemplateAnimationExportParam();
                    templateAnimationExportParam.animationType = mExportParams.mTemplateAnimationType.name();
                    templateAnimationExportParam.ratio = mExportParams.mFileWidths[0] + "x" + mExportParams.mFileHeights[0];
                    templateAnimationExportParam.exportTime = exportTime;
                    templateAnimationExportParam.platform = mShareTarget.getId();
                    long duration = ARMetadataRetriever.getInstance().getARMetadata(mExportParams.mFilePaths[0], SOURCE_TYPE.VIDEO).getDurtation();
                    templateAnimationExportParam.duration = (int) duration;
                    ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_EXPORT_TEMPLATE_ANIMATION_SUCCESS, templateAnimationExportParam.toMap());
                } else if (mLocalWork.isVideo() && ShareType.LITTLE_STAR.equals(mShareParams.mShareType)) {
                    WideAngleVideoExportParam wideAngleVideoExportParam = new WideAngleVideoExportParam();
                    wideAngleVideoExportParam.exportTime = exportTime;
                    wideAngleVideoExportParam.platform = mShareTarget.getId();
                    long duration = ARMetadataRetriever.getInstance().getARMetadata(mExportParams.mFilePaths[0], SOURCE_TYPE.VIDEO).getDurtation();
                    wideAngleVideoExportParam.duration = (int) duration;
                    wideAngleVideoExportParam.ratio = mExportParams.mFileWidths[0] + "x" + mExportParams.mFileHeights[0];
                    ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_EXPORT_CAPTURED_VIDEO_SCCESS, wideAngleVideoExportParam.toMap());
                } else if (mLocalWork.isVideo() && ShareType.PANORAMA360.equals(mShareParams.mShareType)) {
                    PanoVideoExportParam panoVideoExportParam = new PanoVideoExportParam();
                    panoVideoExportParam.platform = mShareTarget.getId();
                    long duration = ARMetadataRetriever.getInstance().getARMetadata(mExportParams.mFilePaths[0], SOURCE_TYPE.VIDEO).getDurtation();
                    panoVideoExportParam.duration = (int) duration;
                    panoVideoExportParam.exportTime = exportTime;
                    ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_EXPORT_PANO_VIDEO_SUCCESS, panoVideoExportParam.toMap());
                }
                break;
            case -11000:
                sLogger.d("export fail");
                mStatus = ExportStatus.SHARE_FAIL;
                mErrorCode = event.getErrorCode();
                mError = event.getError();
                updateUI();
                break;
            case -11001:
                sLogger.d("export cancel");
                finishActivity(1001, null);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareTargetUploadResultEvent(AirShareTargetUploadResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                sLogger.d("upload success");
                mEventId = AirApplication.getInstance().getEventId();
                mShareTarget.share(mEventId, this, mShareParams);
                mEndUploadTime = System.currentTimeMillis();

                // Seconds from upload start to now, truncated. This includes the case where retry
                // restarted the upload.
                int uploadTime = (int) ((mEndUploadTime - mStartUploadTime) / 1000);
                // Only Facebook targets report all five kinds. For other targets, only panorama
                // photos and panorama videos send an event.
                if (mLocalWork.isPhoto() && ShareType.PANORAMA360.equals(mShareParams.mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        FbPanoImageUploadParam fbPanoImageUploadParam = new FbPanoImageUploadParam();
                        fbPanoImageUploadParam.platform = mShareTarget.getId();
                        fbPanoImageUploadParam.uploadTime = uploadTime;
                        ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_FB_PANO_PHOTO_UPLOAD_SUCCESS, fbPanoImageUploadParam.toMap());
                    } else {
                        PanoImageUploadParam panoImageUploadParam = new PanoImageUploadParam();
                        panoImageUploadParam.platform = mShareTarget.getId();
                        panoImageUploadParam.uploadTime = uploadTime;
                        ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_PANO_PHOTO_UPLOAD_SUCCESS, panoImageUploadParam.toMap());
                    }
                } else if (mLocalWork.isPhoto() && ShareType.LITTLE_STAR.equals(mShareParams.mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        FbLittleStarImageUploadParam fbLittleStarImageUploadParam = new FbLittleStarImageUploadParam();
                        fbLittleStarImageUploadParam.platform = mShareTarget.getId();
                        fbLittleStarImageUploadParam.uploadTime = uploadTime;
                        fbLittleStarImageUploadParam.ratio = mExportParams.mFileWidths[0] + "x" + mExportParams.mFileHeights[0];
                        ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_FB_LITTLE_PLANET_PHOTO_UPLOAD_SUCCESS, fbLittleStarImageUploadParam.toMap());
                    }
                } else if (mLocalWork.isPhoto() && ShareType.TEMPLATE_ANIMATION.equals(mShareParams.mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        FbTemplateAnimationVideoUploadParam fbTemplateAnimationVideoUploadParam = new FbTemplateAnimationVideoUploadParam();
                        fbTemplateAnimationVideoUploadParam.platform = mShareTarget.getId();
                        long duration = ARMetadataRetriever.getInstance().getARMetadata(mExportParams.mFilePaths[0], SOURCE_TYPE.VIDEO).getDurtation();
                        fbTemplateAnimationVideoUploadParam.duration = (int) duration;
                        fbTemplateAnimationVideoUploadParam.ratio = mExportParams.mFileWidths[0] + "x" + mExportParams.mFileHeights[0];
                        fbTemplateAnimationVideoUploadParam.uploadTime = uploadTime;
                        ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_FB_TEMPLATE_ANIMATION_UPLOAD_SUCCESS, fbTemplateAnimationVideoUploadParam.toMap());
                    }
                } else if (mLocalWork.isVideo() && ShareType.LITTLE_STAR.equals(mShareParams.mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        FbWideAngleVideoUploadParam fbWideAngleVideoUploadParam = new FbWideAngleVideoUploadParam();
                        fbWideAngleVideoUploadParam.platform = mShareTarget.getId();
                        long duration = ARMetadataRetriever.getInstance().getARMetadata(mExportParams.mFilePaths[0], SOURCE_TYPE.VIDEO).getDurtation();
                        fbWideAngleVideoUploadParam.duration = (int) duration;
                        fbWideAngleVideoUploadParam.ratio = mExportParams.mFileWidths[0] + "x" + mExportParams.mFileHeights[0];
                        fbWideAngleVideoUploadParam.uploadTime = uploadTime;
                        ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_FB_WIDEANGLE_VIDEO_UPLOAD_SUCCESS, fbWideAngleVideoUploadParam.toMap());
                    }
                } else if (mLocalWork.isVideo() && ShareType.PANORAMA360.equals(mShareParams.mShareType)) {
                    if (mShareTarget.getId().equals("facebook")) {
                        FbPanoVideoUploadParam fbPanoVideoUploadParam = new FbPanoVideoUploadParam();
                        fbPanoVideoUploadParam.platform = mShareTarget.getId();
                        long duration = ARMetadataRetriever.getInstance().getARMetadata(mExportParams.mFilePaths[0], SOURCE_TYPE.VIDEO).getDurtation();
                        fbPanoVideoUploadParam.duration = (int) duration;
                        fbPanoVideoUploadParam.uploadTime = uploadTime;
                        ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_FB_PANO_VIDEO_UPLOAD_SUCCESS, fbPanoVideoUploadParam.toMap());
                    } else {
                        PanoVideoUploadParam panoVideoUploadParam = new PanoVideoUploadParam();
                        panoVideoUploadParam.platform = mShareTarget.getId();
                        panoVideoUploadParam.uploadTime = uploadTime;
                        long duration = ARMetadataRetriever.getInstance().getARMetadata(mExportParams.mFilePaths[0], SOURCE_TYPE.VIDEO).getDurtation();
                        panoVideoUploadParam.duration = (int) duration;
                        ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_PANO_VIDEO_UPLOAD_SUCCESS, panoVideoUploadParam.toMap());
                    }
                }
                break;
            default:
                sLogger.d("upload fail");
                mErrorCode = event.getErrorCode();
                mError = event.getError();
                mStatus = ExportStatus.SHARE_FAIL;
                updateUI();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareTargetShareResultEvent(AirShareTargetShareResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                sLogger.d("share success");
                mStatus = ExportStatus.SHARE_SUCCESS;
                ShareWay shareWay = mShareTarget.getShareWay(mShareParams);
                switch (shareWay) {
                    // These ways close right away with the success toast.
                    case INSTA360:
                    case THIRD_PART_API:
                        finishActivity(1000, StrKit.getString(getShareSuccessToastRes()));
                        break;
                    // This way stays open and shows the open-the-app screen from updateUI.
                    case LOCAL_TO_SHARE:
                        updateUI();
                        break;
                    case CUSTOM:
                        // For CUSTOM, Facebook and Weibo show the success screen and local closes.
                        // Any other id sets SHARE_SUCCESS without redrawing, leaving the progress
                        // view on screen.
                        if (mShareTarget.getId().equals("facebook")) {
                            // Analytics
                            Map<String, String> map = new HashMap<>();
                            // Records "true" or "false" for whether the file exceeded Facebook's
                            // limits, which is also what picks the layout in updateUI.
                            map.put("isOverLimit", "" + mShareTarget.isOverLimit(mShareParams.mFileSize, mShareParams.mFileDuration));
                            ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_SHARE_FACEBOOK_PANO_VIDEO, map);
                            updateUI();
                        } else if (mShareTarget.getId().equals("local")) {
                            finishActivity(1000, StrKit.getString(getShareSuccessToastRes()));
                        } else if (mShareTarget.getId().equals("weibo")) {
                            updateUI();
                        }
                        break;

                }
                break;
            case -12005:
                sLogger.d("share cancel");
                // Passes the same toast text as a success, so a cancelled QQ panorama share or
                // local export still returns that text.
                finishActivity(1001, StrKit.getString(getShareSuccessToastRes()));
                break;
            case -9999:
                sLogger.d("share error");
                finishActivity(-9999, StrKit.getString(getShareSuccessToastRes()));
                break;
            default:
                sLogger.d("share fail");
                mErrorCode = event.getErrorCode();
                mError = event.getError();
                mStatus = ExportStatus.SHARE_FAIL;
                updateUI();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareTargetOverAllProgressEvent(AirShareTargetOverAllProgressEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        mStatus = ExportStatus.SHARING;
        if (event.getProgress() > mProgress) {
            mProgress = event.getProgress();
            updateUI();
        }
    }

    /**
     * The three screen states; updateUI has a case for each.
     */
    enum ExportStatus {
        SHARING, SHARE_SUCCESS, SHARE_FAIL
    }
}
