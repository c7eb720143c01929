/*
 * Runs a three-shot calibration. When the camera is READY it opens a 960p preview and captures a
 * photo two seconds after preview starts, then again two seconds after each capture until three
 * paths exist. It then closes preview and, three seconds later, passes the images and the camera's
 * offset to AutoStitcher. A result is written to the camera and renderer; three seconds after
 * that, a success dialog shows and preview restarts, while an error offers retry or quit. Events
 * arrive through both the EventBus subscriber and the registered AirCamera callback. The flags
 * interruptStitch and isWriteCamera gate captures and leaving, and photo files are deleted on
 * background threads.
 */
package com.melsatra.insta360air.ui.setting;

import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360.arutils.stitcher.AutoStitcher;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.camera.AirCameraInfo;
import com.melsatra.insta360air.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.camera.setting.CameraStreamResolution;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.capture.components.CaptureFlash;
import com.melsatra.insta360air.ui.fragment.BasicPreviewFragment;
import com.melsatra.insta360air.ui.fragment.CaptureFragment;
import com.melsatra.insta360air.widget.dialog.StitchStateDialog;
import com.xiaoleilu.hutool.FileUtil;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

@LayoutId(R.layout.activity_stitch)
public class StitchActivity extends BaseActivity implements AirCamera.IAirCameraCallback {

    private static final String TAG = "StitchActivity";

    /**
     * Capture paths in arrival order; startStitching reads indexes 0 to 2 once the size reaches 3.
     * Only the error dialog's retry clears it, so delFile deletes every path collected so far.
     */
    private ArrayList<String> pathList = new ArrayList<>();
    /**
     * Cached in tryStartPreview; its mOffset is the starting offset for stitching.
     */
    private AirCameraInfo mAirCameraInfo;
    private CaptureFragment mCaptureFragment;
    private Handler mHandler;
    /**
     * Kept so cancelStitching can stop a run from the dialog, the back controls or after a result;
     * it is null until the first stitch starts.
     */
    private AutoStitcher mAutoStitcher;
    private StitchStateDialog mStitchingDialog, mStitchErrorDialog, mStitchSuccessDialog;
    private String newOffset;
    /**
     * True from a stitch result until the delayed success block runs; while it is set, a preview
     * that starts schedules no capture.
     */
    private boolean isStitchSucess = false;
    /**
     * True while the new offset is written and for the three-second wait after; the back key and
     * back controls do nothing while it is set.
     */
    private boolean isWriteCamera = false;
    /**
     * Set when the user leaves or the camera goes ABSENT and never reset here; doTakePhoto checks
     * it so captures still queued in the handler do nothing.
     */
    private boolean interruptStitch = false;
    @Bind(R.id.capture_fragment_container)
    FrameLayout mCaptureFragmentContainer;
    @Bind(R.id.captureFlash)
    CaptureFlash mCaptureFlash;
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.tv_back)
    TextView mTvBack;
    @Bind(R.id.pb_stitch)
    SmoothProgressBar mPbStitch;
    @Bind(R.id.iv_stitch_icon)
    ImageView mIvStitchIcon;
    @Bind(R.id.tv_stitch_result)
    TextView mTvStitchResult;
    @Bind(R.id.tv_stitching)
    TextView mTvStitching;
    @Bind(R.id.stitch_view)
    RelativeLayout mStitchView;

    @Override
    protected void initData() {
    }

    @Override
    protected void initUI() {
        // Runs the delayed capture, stitch and success steps on the main thread; onDestroy removes
        // whatever is still pending.
        mHandler = new Handler();

        // Routes preview and capture changes to onAirCameraStatusChange(); onDestroy clears it so
        // the singleton stops calling this activity.
        AirCamera.getInstance().setAirCameraCallback(this);

        mCaptureFragment = new CaptureFragment();
        // The fragment may become ready after preview has already opened, so in that case it
        // starts playback itself; otherwise the preview callback does.
        mCaptureFragment.setBasicPreviewFragmentReadyListener(new BasicPreviewFragment.IBasicPreviewFragmentReadyListener() {
            @Override
            public void onFragmentReady() {
                switch (AirCamera.getInstance().getCameraStatus()) {
                case READY:
                    if (AirCamera.getInstance().isPreviewing()) {
                        mCaptureFragment.playSource();
                    }
                    break;
                }
            }
        });

        getSupportFragmentManager().beginTransaction().replace(R.id.capture_fragment_container, mCaptureFragment).commit();

        // With isStitchSucess still false, this shows the sampling text and progress bar.
        updateUI();
    }

    /**
     * EventBus status events: READY opens preview, while ABSENT stops further captures, deletes
     * the files taken so far and shows a toast. The null check skips this before initUI has
     * created the fragment.
     */
    @Subscribe
    @Override
    public void onAirCameraStatusChange(AirCameraStatusChangeEvent event) {
        super.onAirCameraStatusChange(event);

        switch (AirCamera.getInstance().getCameraStatus()) {
        case READY:
            tryStartPreview();

            break;
        case ABSENT:
            if (mCaptureFragment != null) {
                interruptStitch = true;
                delFile();
                toast(getString(R.string.usb_disconnect));
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the screen on while visible, since the capture sequence runs on timers with no
        // user input.
        setScreenAlwaysWaked(true);

        // Preview must be reopened here because onStop closes it.
        switch (AirCamera.getInstance().getCameraStatus()) {
        case READY:
            tryStartPreview();
            break;
        }
    }

    @Override
    protected void onPause() {
        setScreenAlwaysWaked(false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (AirCamera.getInstance().isPreviewing()) {
            AirCamera.getInstance().closePreviewStream();
        }

    }

    @Override
    protected void onDestroy() {
        // The callback is cleared before teardown, and all handler messages are dropped so no
        // pending capture, stitch or success step runs afterwards.
        AirCamera.getInstance().setAirCameraCallback(null);
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void tryStartPreview() {
        // Does nothing unless the camera is ready; the info is cached before preview opens so its
        // offset is at hand for the later stitch.
        if (AirCamera.getInstance().isReady()) {
            mAirCameraInfo = AirCamera.getInstance().getCameraInfo();
            AirCamera.getInstance().openPreviewStream(CameraStreamResolution.CAMERA_STREAM_960P);
        }
    }

    private void doTakePhoto(){
        // Without this check, delayed captures would keep firing after the user leaves or the
        // camera disconnects.
        if (!interruptStitch){
            String output = AirFileManager.getInstance().getStitchFixPath();

            // The finished shot's path comes back later through getCapturePath in
            // onAirCameraStatusChange().
            AirCamera.getInstance().takeCapture(output);
        }
    }

    /**
     * AirCamera callback that handles two things in one call: a preview state change and a
     * finished capture. A preview that has just started begins playback and, unless a result is
     * pending, schedules the first capture two seconds out. Each capture path is counted. Counts 1
     * and 2 schedule the next capture, and count 3 closes preview and schedules the stitch.
     * Example: three captures give toasts ending in 1, 2 and 3, then startStitching(p0, p1, p2,
     * offset) runs three seconds later.
     */
    @Override
    public void onAirCameraStatusChange() {

        AirCamera airCamera = AirCamera.getInstance();

        if (airCamera.onPreviewStatusChanged()) {
            if (airCamera.isPreviewing()) {
                if (mCaptureFragment != null) {
                    // start player on preview ready
                    mCaptureFragment.playSource();
                    // wait for frame update
                    if(!isStitchSucess){
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doTakePhoto();
                            }
                        }, 2000);

                    }
                }
            }
        }

        String photoPath = airCamera.getCapturePath();
        if (photoPath != null) {
            pathList.add(photoPath);
            Toast.makeText(this, getString(R.string.take_photo) + pathList.size(), Toast.LENGTH_SHORT).show();

            // Only the third path starts stitching; a larger count matches neither branch, so no
            // further capture is scheduled.
            if(pathList.size() == 3){
                if (airCamera.isPreviewing()) {
                    airCamera.closePreviewStream();
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startStitching(pathList.get(0), pathList.get(1), pathList.get(2), mAirCameraInfo.mOffset);
                    }
                },3000);

            }else if(pathList.size() <3){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doTakePhoto();
                    }
                }, 2000);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. While the offset is being written it is ignored; otherwise
        // captures stop, files are deleted and the activity finishes. Unlike the back controls,
        // this does not cancel a running stitch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!isWriteCamera){
                interruptStitch = true;
                delFile();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds an AutoStitcher from the three images in capture order plus an offset string, shows a
     * cancellable progress dialog and starts it. onError switches to the UI thread to replace the
     * progress dialog with the error dialog. onResult records the offset and cancels the stitcher.
     * If the camera is still present, it writes the offset to the camera and renderer, then after
     * three seconds restores the UI and shows success.
     */
    private void startStitching(String outName1, String outName2, String outName3, String originalOffset) {

        String stitchOffset = originalOffset;
        // A null camera offset falls back to this fixed string so stitching can still run.
        if (stitchOffset == null) {
            stitchOffset = "2_736.744_764.261_760.257_0.000_0.000_90.000_738.790_2282.643_738.050_2.360_-1.200_90.080_3008_1504_1034";
        }

        showStitchingDialog();

        mAutoStitcher = new AutoStitcher.Builder().setOffset(stitchOffset).setLensType(LENSTYPE.AIR2).addImage(outName1).addImage(outName2).addImage(outName3).build();

        mAutoStitcher.start(this, new AutoStitcher.Callback() {
            @Override
            public void onError(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while the stitcher ran; in that case no
                        // dialog is shown.
                        if (!isDestroyed() && !isFinishing()) {
                            dismissStitchingDialog();
                            showErrorStitchdialog();
                            Log.i(TAG, "force: error:---->" + msg);
                        }
                    }
                });

            }

            @Override
            public void onResult(String offset, double matcherTime, float score) {
                if (!isDestroyed() && !isFinishing()) {
                    isStitchSucess = true;
                    newOffset = offset;
                    Log.i(TAG, "force: success ----> offset:" + offset + " matcherTime:" + matcherTime + " score:" + score);

                    cancelStitching();

                    // With the camera absent, the offset is only kept in newOffset and the write
                    // and success steps are skipped.
                    if (AirCamera.getInstance().getCameraStatus() != AirCamera.CameraStatus.ABSENT) {
                        isWriteCamera = true;
                        try {
                            AirCamera.getInstance().updateOffset(newOffset);
                        } catch (IOException e) {
                            // A failed write shows this fixed code as a toast, and the renderer
                            // update and success steps still follow.
                            StitchActivity.this.toast("-14007");
                        }

                        mCaptureFragment.updateRendererOffset(newOffset);
                        // isWriteCamera stays true for these three seconds and blocks back; the UI
                        // steps are then posted to the main thread.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isWriteCamera = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This runs while isStitchSucess is still true, so the
                                        // stitch view is hidden and the text back control replaces
                                        // the icon.
                                        updateUI();
                                        dismissStitchingDialog();
                                        showSuccessStitchdialog();
                                        tryStartPreview();
                                        isStitchSucess = false;
                                        AirCamera.getInstance().onCheckSuccess();
                                    }
                                });

                            }
                        }, 3000);
                    }
                    // Counted for any result on a live activity, even when the camera was absent
                    // and nothing was written.
                    ARVAnalytics.count(application, AnalyticsEvent.SETTING_PAGE_CALIBRATION_SUCCESS);
                }

            }
        });

    }

    private void showStitchingDialog() {
        mStitchingDialog = new StitchStateDialog();
        // The single cancel button calls cancelStitching through onCcdConfirm; onCCdCancel does
        // nothing.
        mStitchingDialog.setStitchUI(getResources().getString(R.string.stitching), getResources().getString(R.string.cancel), null, R.mipmap.all_ic_check, true);
        mStitchingDialog.setStitchStateDialogListener(new StitchStateDialog.StitchStateDialogListener() {
            @Override
            public void onCcdConfirm() {
                cancelStitching();
            }

            @Override
            public void onCCdCancel() {

            }
        });
        mStitchingDialog.show(getSupportFragmentManager());
    }

    private void showErrorStitchdialog() {
        mStitchErrorDialog = new StitchStateDialog();
        mStitchErrorDialog.setStitchUI(getResources().getString(R.string.stitch_fail), getString(R.string.stitch_retry), getResources().getString(R.string.sure), R.mipmap.all_ic_check, false);
        mStitchErrorDialog.setStitchStateDialogListener(new StitchStateDialog.StitchStateDialogListener() {
            @Override
            public void onCcdConfirm() {

                // delFile copies pathList before its thread runs, so clearing the list right after
                // still deletes the old files; the cycle then restarts from the first capture.
                dismissStitchErrorDialog();
                pathList.clear();
                tryStartPreview();
            }

            @Override
            public void onCCdCancel() {
                dismissStitchErrorDialog();
                // Quitting after an error leaves with no retry.
                StitchActivity.this.finish();
            }
        });

        mStitchErrorDialog.show(getSupportFragmentManager());
    }

    private void showSuccessStitchdialog() {
        mStitchSuccessDialog = new StitchStateDialog();
        mStitchSuccessDialog.setStitchUI(getResources().getString(R.string.stitch_success), getResources().getString(R.string.stitch_check), getString(R.string.stitch_finish), R.mipmap.all_ic_check, false);
        mStitchSuccessDialog.setStitchStateDialogListener(new StitchStateDialog.StitchStateDialogListener() {
            @Override
            public void onCcdConfirm() {
                // Check only closes the dialog and stays on the screen; finish also leaves.
                dismissStitchSuccessDialog();

            }

            @Override
            public void onCCdCancel() {
                dismissStitchSuccessDialog();
                StitchActivity.this.finish();
            }
        });

        mStitchSuccessDialog.show(getSupportFragmentManager());

    }


    /**
     * Each dismiss helper deletes the captured files before closing its dialog, so every dialog
     * exit removes the photos; with a null dialog it only deletes.
     */
    private void dismissStitchErrorDialog() {
        Log.i(TAG, "dismissStitchErrorDialog: ----->");
        delFile();
        if (mStitchErrorDialog != null) {
            mStitchErrorDialog.dismiss();
            mStitchErrorDialog = null;
        }
    }

    private void dismissStitchSuccessDialog() {
        delFile();
        if (mStitchSuccessDialog != null) {
            mStitchSuccessDialog.dismiss();
            mStitchSuccessDialog = null;
        }
    }

    private void dismissStitchingDialog() {
        delFile();
        if (mStitchingDialog != null) {
            mStitchingDialog.dismiss();
            mStitchingDialog = null;
        }
    }


    /**
     * Does nothing before the first stitch has been built.
     */
    private void cancelStitching() {
        if (mAutoStitcher != null) {
            mAutoStitcher.cancel();
        }
    }

    /**
     * Copies the list first so the background thread works on a snapshot that later add or clear
     * calls cannot change. Each file is deleted on its own, and an IOException only prints, so the
     * remaining files are still tried. An empty list starts a thread that does nothing.
     */
    private void delFile() {
        final ArrayList<String> paths = new ArrayList<>(pathList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        FileUtil.del(paths.get(i));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Always resets to the sampling state first, with progress and text shown and the result icon
     * and text hidden. Only when isStitchSucess is set does it then hide the whole stitch view and
     * swap the back icon for the text back control.
     */
    private void updateUI() {

        mStitchView.setVisibility(View.VISIBLE);
        mIvStitchIcon.setVisibility(View.GONE);
        mTvStitchResult.setVisibility(View.GONE);

        mPbStitch.setVisibility(View.VISIBLE);
        mTvStitching.setVisibility(View.VISIBLE);
        mTvStitching.setText(getResources().getString(R.string.stitch_take_sample));

        if (isStitchSucess) {
            mStitchView.setVisibility(View.GONE);
            mTvBack.setVisibility(View.VISIBLE);
            mIvBack.setVisibility(View.GONE);
        }


    }


    /**
     * Works like the back key, but also cancels a running stitch; it is ignored while
     * isWriteCamera is set.
     */
    @OnClick({R.id.iv_back, R.id.tv_back})
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.iv_back:
        case R.id.tv_back:
            if (!isWriteCamera) {
                interruptStitch = true;
                cancelStitching();
                delFile();
                finish();
            }
            break;
        }

    }
}
