/*
 * Shows the progress and outcome of one share or export run, and lets the user retry it, cancel it
 * or open the target app. initData reads the share type and params from the intent, takes the
 * current target from AirShareManager, and starts a ShareExportController under a fresh event id.
 * Progress, export, optional community-upload and final result events arrive on the main thread.
 * Each handler drops events whose id differs from mEventId and updates the state fields. Most
 * handlers then redraw through updateUI, which rebuilds the screen from mStatus and those fields.
 * The rest close the activity through finishActivity with result 1000 or 1001 and an optional
 * toast text.
 */
package com.melsatra.insta360air.ui.share.single;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.event.AirShareSingleExportSuccessEvent;
import com.melsatra.insta360air.event.AirShareSingleOverAllProgressEvent;
import com.melsatra.insta360air.event.AirShareSingleOverAllResultEvent;
import com.melsatra.insta360air.event.AirShareSingleUploadToInstaServerOptionalResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirShareManager;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_Facebook;
import com.melsatra.insta360air.service.share.target.ShareTarget_InstaCommunity;
import com.melsatra.insta360air.service.share.target.ShareTarget_Local;
import com.melsatra.insta360air.service.share.target.ShareTarget_QQ;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.util.StrKit;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The layout comes from the LayoutId annotation. initUI is empty, so all setup happens in
 * initData.
 */
@LayoutId(R.layout.activity_share_export)
public class ShareExportActivity extends BaseActivity {

    private static Logger sLogger = Logger.getLogger(ShareExportActivity.class);

    @Bind(R.id.activity_share_export_icon)
    ImageView mImageViewIcon;
    @Bind(R.id.activity_share_export_title_one)
    TextView mTextViewTitleOne;
    @Bind(R.id.activity_share_export_title_two)
    TextView mTextViewTitleTwo;
    @Bind(R.id.activity_share_export_progress_bar)
    ProgressBar mProgressBar;
    @Bind(R.id.activity_share_export_description)
    TextView mTextViewDescription;
    @Bind(R.id.activity_share_export_retry)
    Button mButtonRetry;
    @Bind(R.id.activity_share_export_cancel)
    Button mButtonCancel;
    @Bind(R.id.activity_share_export_title_icon_two)
    ImageView mImageIconTwo;
    @Bind(R.id.activity_share_export_title_icon_one)
    ImageView mImageIconOne;
    @Bind(R.id.activity_share_export_title_three)
    TextView mTextViewTitleThree;

    /**
     * Selects which of three screens updateUI draws. It is set to SHARING by start, by retry and
     * by progress events, and to SHARE_SUCCESS or SHARE_FAIL only by the overall result event.
     */
    private ExportStatus mStatus;
    private ShareType mShareType;
    private ShareParams mShareParams;
    /**
     * Holds the id of the current run. It is taken from AirApplication on start and on retry, and
     * set to -2 on a confirmed cancel. Every event handler ignores events that carry any other id,
     * so events from an earlier or cancelled run leave the screen alone.
     */
    private int mEventId;
    /**
     * Holds the latest percentage from the progress event. It is shown as text and scaled by ten
     * for the bar: 42.5 shows "42.5%" and sets bar value 425. Retry resets it to 0.
     */
    private float mProgress;
    private ShareExportController mShareExportController;
    private ShareTarget mShareTarget;
    /**
     * Set only by a successful overall result. updateUI reads it under SHARE_SUCCESS to choose the
     * texts and button labels.
     */
    private ShareUtils.ShareResult mShareResult;
    /**
     * Records the outcome of the optional community upload step. It starts as UNKNOWN and is
     * changed only by the optional-result event, which decides whether step one still shows
     * progress or shows a success or failure icon.
     */
    private UploadInstaServerState mUploadToInstaServerOptionalState;
    /**
     * Both codes are stored from a failed overall result. updateUI puts mErrorCode in the failure
     * title and appends mError in parentheses unless mError equals -9999.
     */
    private int mErrorCode;
    private int mError;
    /**
     * Set once the export-success event arrives with error 0. For non-photo output sent to a third
     * server, it switches the SHARING title from exporting to uploading.
     */
    private boolean mExportSuccess;

    @Override
    protected void initUI() {

    }

    /**
     * A new intent delivered to this activity is forwarded to the share target with request and
     * result codes of 0. Like onActivityResult, this relies on initData having already set
     * mShareTarget.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mShareTarget.onShareResult(0, 0, intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mShareTarget.onShareResult(requestCode, resultCode, data);
    }

    /**
     * The target comes from AirShareManager rather than from the intent, so whatever target the
     * manager holds at this moment is the one shared to.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();

        mShareTarget = AirShareManager.getInstance().getShareTarget();
        mShareType = (ShareType) intent.getSerializableExtra("share_type");
        mShareParams = (ShareParams) intent.getSerializableExtra("share_params");

        sLogger.d("share export params==>" + mShareParams);
        // The controller gets this activity and the three inputs. The id passed to start is the
        // one kept in mEventId, which every handler compares against incoming events.
        mShareExportController = new ShareExportController(this, mShareTarget, mShareType, mShareParams);
        mEventId = AirApplication.getInstance().getEventId();
        mShareExportController.start(mEventId);
        mStatus = ExportStatus.SHARING;
        // Status and upload state are given known values before the first updateUI, which switches
        // on both.
        mUploadToInstaServerOptionalState = UploadInstaServerState.UNKNOWN;

        // When the community upload is optional, both step titles and icons are shown in white
        // from the start. updateUI later recolors the active step yellow.
        if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
            mTextViewTitleOne.setVisibility(View.VISIBLE);
            mTextViewTitleTwo.setVisibility(View.VISIBLE);
            mTextViewTitleOne.setText(getString(R.string.post_to_insta_community));
            mTextViewTitleTwo.setText(getString(R.string.upload_to_third_server, mShareTarget.getName()));
            mTextViewTitleOne.setTextColor(getResources().getColor(R.color.white));
            mTextViewTitleTwo.setTextColor(getResources().getColor(R.color.white));
            mImageIconOne.setVisibility(View.VISIBLE);
            mImageIconTwo.setVisibility(View.VISIBLE);

            mImageIconOne.setImageResource(R.mipmap.ic_01_white);
            mImageIconTwo.setImageResource(R.mipmap.ic_02_white);
        }
        updateUI();
    }

    /**
     * Rebuilds the views for the current mStatus from the state fields. Callers change those
     * fields first and then call this method, so it can be run repeatedly for each event.
     */
    private void updateUI() {
        switch (mStatus) {
            case SHARING:
                mImageViewIcon.setImageResource(R.mipmap.ic_com);
                mProgressBar.setVisibility(View.VISIBLE);
                mTextViewDescription.setVisibility(View.GONE);

                mButtonRetry.setVisibility(View.INVISIBLE);
                mButtonCancel.setText(StrKit.getString(R.string.cancel));
                mButtonCancel.setVisibility(View.VISIBLE);
                mTextViewTitleThree.setVisibility(View.GONE);
                // The SHARING title depends on the target. The community target shows posting and
                // the local target shows exporting. Any other target goes by how the share is
                // sent.
                if (mShareTarget instanceof ShareTarget_InstaCommunity) {
                    mTextViewTitleOne.setText(StrKit.getString(R.string.posting) + mProgress + "%");
                    mProgressBar.setProgress((int) ((mProgress) * 10));
                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                    mTextViewTitleTwo.setVisibility(View.GONE);
                } else if (mShareTarget instanceof ShareTarget_Local) {
                    mTextViewTitleOne.setText(StrKit.getString(R.string.exporting) + mProgress + "%");
                    mProgressBar.setProgress((int) ((mProgress) * 10));
                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                    mTextViewTitleTwo.setVisibility(View.GONE);
                } else {
                    // getShareWay decides between sending a link and sending the media itself.
                    // Only RESOURCE can involve separate community and third-server steps.
                    switch (ShareUtils.getShareWay(mShareTarget, mShareType, mShareParams.mSourcePath)) {
                        case LINK:
                            mTextViewTitleOne.setText(StrKit.getString(R.string.sharing) + mProgress + "%");
                            mProgressBar.setProgress((int) ((mProgress) * 10));
                            mTextViewTitleOne.setVisibility(View.VISIBLE);
                            mTextViewTitleTwo.setVisibility(View.GONE);
                            break;
                        case RESOURCE:
                            // With the community upload on, two steps are shown when that upload
                            // is optional. Otherwise only the third-server step text is updated.
                            if (mShareParams.mUploadToInstaServer) {
                                if (ShareUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                                    mTextViewTitleTwo.setVisibility(View.VISIBLE);
                                    mImageIconOne.setVisibility(View.VISIBLE);
                                    mImageIconTwo.setVisibility(View.VISIBLE);
                                    // UNKNOWN means the community step is still running, so step
                                    // one carries the progress in yellow. Once that step has
                                    // succeeded or failed, step one shows the matching icon. If
                                    // the media also goes to a third server, step two then takes
                                    // over the progress in yellow.
                                    switch (mUploadToInstaServerOptionalState) {
                                        case UNKNOWN:
                                            mTextViewTitleOne.setText(getString(R.string.post_to_insta_community) + "..." + mProgress + "%");
                                            mTextViewTitleOne.setTextColor(getResources().getColor(R.color.yellow));
                                            mImageIconOne.setImageResource(R.mipmap.ic_01_yellow);

                                            mProgressBar.setProgress((int) ((mProgress) * 10));
                                            break;
                                        case FAIL:
                                        case SUCCESS:
                                            mTextViewTitleOne.setText(getString(R.string.post_to_insta_community));
                                            mTextViewTitleOne.setTextColor(getResources().getColor(R.color.white));
                                            mImageIconOne.setImageResource(mUploadToInstaServerOptionalState == UploadInstaServerState.SUCCESS ? R.mipmap.ic_success : R.mipmap.ic_failed);
                                            if (ShareUtils.isUploadToThirdServer(mShareTarget, mShareType, mShareParams.mSourcePath)) {
                                                mTextViewTitleTwo.setText(getString(R.string.upload_to_third_server, mShareTarget.getName()) + "..." + mProgress + "%");
                                                mTextViewTitleTwo.setTextColor(getResources().getColor(R.color.yellow));
                                                mImageIconTwo.setImageResource(R.mipmap.ic_02_yellow);

                                                mProgressBar.setProgress((int) ((mProgress) * 10));
                                            }
                                            break;
                                    }
                                } else {
                                    // Only title two's text, color and icon change here. Its
                                    // visibility is left as it already was.
                                    mTextViewTitleTwo.setText(getString(R.string.upload_to_third_server, mShareTarget.getName()) + "..." + mProgress + "%");
                                    mTextViewTitleTwo.setTextColor(getResources().getColor(R.color.yellow));
                                    mImageIconTwo.setImageResource(R.mipmap.ic_02_yellow);

                                    mProgressBar.setProgress((int) ((mProgress) * 10));
                                }
                            } else {
                                // Photo output shows a single sharing title. Non-photo output to a
                                // third server shows exporting until mExportSuccess is set and
                                // uploading after that. Other non-photo output shows exporting.
                                if (ShareUtils.isOutputAsPhoto(mShareType, mShareParams.mSourcePath)) {
                                    mTextViewTitleOne.setText(StrKit.getString(R.string.sharing) + mProgress + "%");
                                    mProgressBar.setProgress((int) ((mProgress) * 10));
                                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                                    mTextViewTitleTwo.setVisibility(View.GONE);
                                } else {
                                    if (ShareUtils.isUploadToThirdServer(mShareTarget, mShareType, mShareParams.mSourcePath)) {
                                        if (!mExportSuccess) {
                                            mTextViewTitleOne.setText(StrKit.getString(R.string.exporting) + mProgress + "%");
                                            mProgressBar.setProgress((int) ((mProgress) * 10));
                                            mTextViewTitleOne.setVisibility(View.VISIBLE);
                                            mTextViewTitleTwo.setVisibility(View.GONE);
                                        } else {
                                            mTextViewTitleOne.setText(StrKit.getString(R.string.share_uploading) + mProgress + "%");
                                            mProgressBar.setProgress((int) ((mProgress) * 10));
                                            mTextViewTitleOne.setVisibility(View.VISIBLE);
                                            mTextViewTitleTwo.setVisibility(View.GONE);
                                        }
                                    } else {
                                        mTextViewTitleOne.setText(StrKit.getString(R.string.exporting) + mProgress + "%");
                                        mProgressBar.setProgress((int) ((mProgress) * 10));
                                        mTextViewTitleOne.setVisibility(View.VISIBLE);
                                        mTextViewTitleTwo.setVisibility(View.GONE);
                                    }
                                }
                            }
                            break;
                    }
                }
                break;
            // Hides the progress parts and picks texts and button labels by mShareResult. Only the
            // four results that keep the activity open reach this switch; the others finish in
            // onAirShareSingleOverAllResultEvent first. Here the retry button acts as open-app or
            // check, as handled in onRetryClicked.
            case SHARE_SUCCESS:
                mImageViewIcon.setImageResource(R.mipmap.all_ic_success);
                mProgressBar.setVisibility(View.GONE);
                mTextViewTitleOne.setVisibility(View.GONE);
                mTextViewTitleTwo.setVisibility(View.GONE);
                mImageIconOne.setVisibility(View.GONE);
                mImageIconTwo.setVisibility(View.GONE);
                mTextViewTitleTwo.setVisibility(View.GONE);
                logger.d("air test ui: UPLOAD_TO_THIRD_PLATFORM_OPEN_APP");
                switch (mShareResult) {
                    case UPLOAD_TO_THIRD_PLATFORM_OPEN_APP:
                        logger.d("air test ui: UPLOAD_TO_THIRD_PLATFORM_OPEN_APP");
                        mTextViewTitleThree.setText(StrKit.getString(R.string.share_sucess));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        mTextViewDescription.setText(StrKit.getString(R.string.open_app_dec, mShareTarget.getName()));
                        mTextViewDescription.setVisibility(View.VISIBLE);
                        mButtonCancel.setText(StrKit.getString(R.string.stay_insta));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        mButtonRetry.setText(StrKit.getString(R.string.share_open_app, mShareTarget.getName()));
                        mButtonRetry.setVisibility(View.VISIBLE);

                        break;
                    case LOCAL_SHARE_OPEN_APP:
                        logger.d("air test ui: LOCAL_SHARE_OPEN_APP");
                        // Both the title and the description name a photo or a video according to
                        // isOutputAsPhoto.
                        mTextViewTitleThree.setText(StrKit.getString(R.string.share_open_app_desc, getString(ShareUtils.isOutputAsPhoto(mShareType, mShareParams.mSourcePath) ? R.string.share_photo : R.string.share_video)));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        mTextViewDescription.setText(StrKit.getString(R.string.share_open_app_title, mShareTarget.getName(), getString(ShareUtils.isOutputAsPhoto(mShareType, mShareParams.mSourcePath) ? R.string.share_photo : R.string.share_video)));
                        mTextViewDescription.setVisibility(View.VISIBLE);

                        mButtonRetry.setText(StrKit.getString(R.string.share_open_app, mShareTarget.getName()));
                        mButtonRetry.setVisibility(View.VISIBLE);

                        mButtonCancel.setText(StrKit.getString(R.string.stay_insta));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        break;
                    case UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA:
                        logger.d("air test ui: UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA");
                        mTextViewTitleThree.setText(StrKit.getString(R.string.share_sucess));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        mTextViewDescription.setText(getString(R.string.open_fb_dec_video));
                        mTextViewDescription.setVisibility(View.VISIBLE);
                        mButtonCancel.setText(StrKit.getString(R.string.sure));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        mButtonRetry.setVisibility(View.INVISIBLE);
                        break;
                    case SHARE_LINK_TO_INSTA_COMMUNITY:
                        logger.d("air test ui: SHARE_LINK_TO_INSTA_COMMUNITY");
                        mTextViewTitleThree.setText(StrKit.getString(R.string.share_insta_community_success_title));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        mTextViewDescription.setVisibility(View.INVISIBLE);
                        mButtonRetry.setText(StrKit.getString(R.string.check));
                        mButtonRetry.setVisibility(View.VISIBLE);
                        mButtonCancel.setText(StrKit.getString(R.string.sure));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        break;

                }

                break;
            // Builds the failure title from the two codes. Codes -17000, -17001 and -17002 use the
            // network error text. Code 998 uses the memory text only when mError is -9999. All
            // other codes use export_fail for the "local" target id and share_fail for any other
            // target. Example: mErrorCode 5 with mError 7 on a non-local target gives share_fail
            // text plus "5(7)"; with mError -9999 it gives just "5".
            case SHARE_FAIL:
                mImageIconOne.setVisibility(View.GONE);
                mImageIconTwo.setVisibility(View.GONE);
                mTextViewTitleTwo.setVisibility(View.GONE);
                mTextViewTitleOne.setVisibility(View.GONE);
                mImageViewIcon.setImageResource(R.mipmap.all_ic_error);
                mTextViewTitleThree.setVisibility(View.VISIBLE);
                if (mErrorCode == -17000 || mErrorCode == -17001 || mErrorCode == -17002) {
                    if (mError == -9999) {
                        mTextViewTitleThree.setText(StrKit.getString(R.string.network_error) + mErrorCode);
                    } else {
                        mTextViewTitleThree.setText(StrKit.getString(R.string.network_error) + mErrorCode + "(" + mError + ")");
                    }
                } else {
                    if (mError == -9999) {
                        if (mErrorCode == 998) {//内存不足
                            mTextViewTitleThree.setText(StrKit.getString(R.string.memory_not_enough) + mErrorCode);
                        } else {
                            if (mShareTarget.getId().equals("local")) {
                                mTextViewTitleThree.setText(StrKit.getString(R.string.export_fail) + mErrorCode);
                            } else {
                                mTextViewTitleThree.setText(StrKit.getString(R.string.share_fail) + mErrorCode);
                            }
                        }
                    } else {
                        if (mShareTarget.getId().equals("local")) {
                            mTextViewTitleThree.setText(StrKit.getString(R.string.export_fail) + mErrorCode + "(" + mError + ")");
                        } else {
                            mTextViewTitleThree.setText(StrKit.getString(R.string.share_fail) + mErrorCode + "(" + mError + ")");
                        }

                    }
                }
                mProgressBar.setVisibility(View.GONE);
                mTextViewDescription.setVisibility(View.GONE);
                // On this screen, retry restarts the run through onRetryClicked and cancel closes
                // with result 1001.
                mButtonRetry.setText(StrKit.getString(R.string.retry));
                mButtonRetry.setVisibility(View.VISIBLE);
                mButtonCancel.setText(StrKit.getString(R.string.cancel));
                mButtonCancel.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * The same button has two meanings. On the success screen it opens either the logged-in user's
     * community home or the target app, then closes with result 1000. Otherwise it restarts the
     * run.
     */
    @OnClick(R.id.activity_share_export_retry)
    public void onRetryClicked(View view) {
        if (mStatus == ExportStatus.SHARE_SUCCESS) {
            if (mShareTarget instanceof ShareTarget_InstaCommunity) {
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.putExtra("user_id", LoginUser.getInstance().getUid());
                startActivity(intent);
                finishActivity(1000, null);
            } else {
                mShareExportController.openShareTargetApp();
                finishActivity(1000, getShareSuccessToastRes());
            }
        } else {
            // The retry button is invisible while SHARING, so this branch runs from the failure
            // screen. A fresh id makes the handlers ignore late events from the failed run, and
            // progress is reset so the title and bar start from 0.
            mEventId = AirApplication.getInstance().getEventId();
            mShareExportController.start(mEventId);
            mStatus = ExportStatus.SHARING;
            mProgress = 0;
            updateUI();
        }
    }

    /**
     * While sharing, asks for confirmation before stopping. On either result screen it closes at
     * once with result 1001.
     */
    @OnClick(R.id.activity_share_export_cancel)
    public void onCancelClicked(View view) {
        switch (mStatus) {
            case SHARING:

                new AirConfirmDialog()
                        .setIcon(R.mipmap.camera_update)
                        .setTitle(R.string.cancel_share)
                        .setDescription(-1)
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                mShareExportController.stop();
                                // Setting the id to -2 before finishing makes every handler drop
                                // events still in flight from the stopped run, as long as no run
                                // is given that id.
                                mEventId = -2;
                                finishActivity(1001, null);
                            }

                            // Dismissing the dialog this way leaves the run going.
                            @Override
                            public void onCancelClicked() {

                            }
                        })
                        .show(getSupportFragmentManager(), "");

                break;
            case SHARE_SUCCESS:
                finishActivity(1001, null);
                break;
            case SHARE_FAIL:
                finishActivity(1001, null);
                break;
        }
    }

    /**
     * Hands the result code and the toast text back to the caller under "share_result_toast".
     * Callers pass null when no toast is wanted, and the extra then carries null.
     */
    private void finishActivity(int resultCode, String shareResult) {
        Intent intent = new Intent();
        intent.putExtra("share_result_toast", shareResult);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Chooses the toast shown after the target app is opened. QQ with PANORAMA360 gets the
     * management hint, the local target gets the gallery message, and every other case gets an
     * empty string.
     */
    private String getShareSuccessToastRes() {
        String res;
        if (mShareTarget instanceof ShareTarget_QQ && mShareType.equals(ShareType.PANORAMA360)) {
            res = AirApplication.getInstance().getString(R.string.share_sucess_management);
        } else if (mShareTarget instanceof ShareTarget_Local) {
            res = AirApplication.getInstance().getString(R.string.media_export_finish, AirApplication.getInstance().getString(R.string.phone_gallery));
        } else {
            res = "";
        }
        return res;
    }

    /**
     * Runs on every exit, including each finishActivity path, so the controller is destroyed
     * however the screen closes.
     */
    @Override
    protected void onDestroy() {
        mShareExportController.destroy();
        super.onDestroy();
    }

    /**
     * A matching progress event puts the screen back in SHARING and redraws it with the new
     * percentage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareSingleOverAllProgressEvent(AirShareSingleOverAllProgressEvent event) {
        if (mEventId == event.getEventId()) {
            mStatus = ExportStatus.SHARING;
            mProgress = event.getProgress();
            sLogger.d("share export activity progress:  " + mProgress);
            updateUI();
        }
    }

    /**
     * Only error 0 counts. The flag switches the third-server title from exporting to uploading on
     * the redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareSingleExportSuccessEvent(AirShareSingleExportSuccessEvent event) {
        if (mEventId == event.getEventId()) {
            if (event.getError() == 0) {//export success
                mStatus = ExportStatus.SHARING;
                mExportSuccess = true;
                updateUI();
            }
        }
    }

    /**
     * Error code 0 means success and any other code means failure. Step one is redrawn here
     * directly and the bar is set to 100 instead of calling updateUI. The next progress event then
     * redraws through updateUI with the new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareSingleUploadToInstaServerOptionalResultEvent(AirShareSingleUploadToInstaServerOptionalResultEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    mUploadToInstaServerOptionalState = UploadInstaServerState.SUCCESS;
                    break;
                default:
                    mUploadToInstaServerOptionalState = UploadInstaServerState.FAIL;
                    break;
            }
            mTextViewTitleOne.setText(getString(R.string.post_to_insta_community));
            mTextViewTitleOne.setTextColor(getResources().getColor(R.color.white));
            mImageIconOne.setImageResource(mUploadToInstaServerOptionalState == UploadInstaServerState.SUCCESS ? R.mipmap.ic_success : R.mipmap.ic_failed);
            mProgressBar.setProgress(100);
        }

    }

    /**
     * An error code of 0 means success. Link, resource and link-with-callback results, and local
     * export, close at once with 1000 and their toast. The four results that need a choice from
     * the user stay open on the success screen. A nonzero code means failure: -12005 closes with
     * 1001 and shows no error screen, while any other code is stored and shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareSingleOverAllResultEvent(AirShareSingleOverAllResultEvent event) {
        if (mEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                mStatus = ExportStatus.SHARE_SUCCESS;
                mShareResult = event.getShareResult();
                mStatus = ExportStatus.SHARE_SUCCESS;
                switch (event.getShareResult()) {
                    case SHARE_LINK:
                        sLogger.d("share as SHARE_LINK");
                        finishActivity(1000, null);
                        break;
                    case SHARE_RESOURCE:
                        sLogger.d("share as SHARE_RESOURCE");
                        finishActivity(1000, null);
                        break;
                    case SHARE_LINK_WITH_CALLBACK:
                        sLogger.d("share as SHARE_LINK_WITH_CALLBACK");
                        finishActivity(1000, getString(R.string.share_sucess_link_tip));
                        break;
                    case UPLOAD_TO_THIRD_PLATFORM_OPEN_APP:
                    case UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA:
                    case SHARE_LINK_TO_INSTA_COMMUNITY:
                    case LOCAL_SHARE_OPEN_APP:
                        mStatus = ExportStatus.SHARE_SUCCESS;
                        updateUI();

                        // For Facebook with non-photo output, an analytics count is recorded, with
                        // isShareOverLimit always false.
                        if (mShareTarget instanceof ShareTarget_Facebook && !ShareUtils.isOutputAsPhoto(mShareType, mShareParams.mSourcePath)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("isShareOverLimit", String.valueOf(false));
                            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SHARE_PAGE_SHARE_FACEBOOK_PANO_VIDEO, map);
                        }

                        break;
                    case LOCAL_EXPORT:
                        finishActivity(1000, getString(R.string.media_export_finish, AirApplication.getInstance().getString(R.string.phone_gallery)));
                        break;

                }
            } else {
                mStatus = ExportStatus.SHARE_FAIL;
                mErrorCode = event.getErrorCode();

                if (mErrorCode == -12005) {
                    finishActivity(1001, null);
                } else {
                    // mError is set only on this path, so it carries meaning only on the failure
                    // screen.
                    mError = event.getError();
                    updateUI();
                }
            }

        }
    }

    /**
     * Lists the three screens updateUI can draw. The retry and cancel buttons change meaning with
     * it.
     */
    private enum ExportStatus {
        SHARING,
        SHARE_SUCCESS,
        SHARE_FAIL;
    }

    /**
     * Tracks the optional community upload step inside a SHARING run. It is reset only in
     * initData.
     */
    private enum UploadInstaServerState {
        UNKNOWN,
        SUCCESS,
        FAIL
    }

}
