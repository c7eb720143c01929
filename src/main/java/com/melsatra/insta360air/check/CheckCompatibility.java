/*
 * Compatibility step: if the local compatibility data already accepts the camera, the step
 * completes at once. Otherwise it shows a dialog with both buttons hidden and fetches current data
 * from the server. On success that data is stored locally and the camera is checked again, which
 * can complete the step, request server firmware info, or call the activity's force with the
 * stored upgrade data. On failure the cancel button is revealed and relabelled as retry, and
 * pressing it repeats the request. Most steps first confirm that the check is still running, so
 * late callbacks do nothing.
 */
package com.melsatra.insta360air.check;

import android.util.Log;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.device.GetCompatibilityResultData;
import com.melsatra.insta360air.api.packapi.DeviceApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.check.event.OnCheckCompatibilityDoneEvent;
import com.melsatra.insta360air.check.helper.CompatibilityChecker;
import com.melsatra.insta360air.service.AirNetworkManager;
import com.melsatra.insta360air.ui.camera_check.CameraCheckActivity;
import com.melsatra.insta360air.util.LatencyRun;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.widget.dialog.DeviceCheckDialog;

import org.greenrobot.eventbus.EventBus;

public class CheckCompatibility extends BaseCameraCheckItem {

    /**
     * Shared by the loading, retry and re-check stages; it is created in loadCompatibilityInfo, so
     * getRemoteCompatibility relies on that having run first.
     */
    private DeviceCheckDialog commonConfirmDialog;

    public CheckCompatibility(CameraCheckActivity activity) {
        super(activity);
    }

    @Override
    public void run() {
        if (isCameraCheckRunning()) {

            boolean isCompatible = CompatibilityChecker.isCompatible(airCamera);

            if (isCompatible) {
                onCheckDone();
            } else {
                loadCompatibilityInfo();
            }
        }
    }

    private void loadCompatibilityInfo() {
        if (isCameraCheckRunning()) {
            commonConfirmDialog = new DeviceCheckDialog();
            commonConfirmDialog.configureDialog(
                    application.getString(R.string.request_camerainfo),
                    "",
                    "",
                    "",
                    R.mipmap.all_ic_problem
            );
            // The cancel button doubles as retry, so its listener sends the request again instead
            // of closing; the confirm button stays hidden and its listener is empty.
            commonConfirmDialog.setCommonConfirmDialogListener(new DeviceCheckDialog.CommonConfirmDialogListener() {

                @Override
                public void onCommonConfirmDialogConfirm() {
                }

                @Override
                public void onCommonConfirmDialogCancel() {
                    getRemoteCompatibility();
                }
            });
            commonConfirmDialog.setOkBtnVisible(false);
            commonConfirmDialog.setCancelBtnVisible(false);
            commonConfirmDialog.show(activity.getSupportFragmentManager());

            // The first request starts as soon as the dialog is shown, without waiting for a
            // button.
            getRemoteCompatibility();
        }
    }

    private void getRemoteCompatibility() {
        if (isCameraCheckRunning()) {
            // Taken before the request so the success path can pad the wait up to one second.
            final long startTime = System.currentTimeMillis();

            // Each attempt hides the retry button and restores the loading title, undoing what an
            // earlier failure set.
            commonConfirmDialog.updateCancelBtnVisible(false);
            commonConfirmDialog.updateTitleText(StrKit.getString(R.string.request_camerainfo));

            DeviceApi
                    .getCompatibility()
                    .subscribe(new InstaApiSubscriber<GetCompatibilityResultData>() {
                        @Override
                        public void onApiSuccess(final GetCompatibilityResultData resultData) {

                            if (isCameraCheckRunning()) {
                                long currentTime = System.currentTimeMillis();
                                // keep the loading dialog visible for at least one second
                                long time = Math.max(1000L - (currentTime - startTime), 0);

                                // A reply after 300 ms waits 700 ms more; a reply after 1500 ms
                                // gives max(-500, 0) = 0 and runs at once.
                                new LatencyRun(activity, (int) time).start(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server data is saved before the re-check so that
                                        // isCompatible reads the new values.
                                        CompatibilityChecker.updateLocalCompatibility(resultData.firmwareVersions);
                                        checkNewCompatibility();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            super.onApiError(error);
                            Log.i("zxz", "onError zzz: getCompatibility onError----");
                            if (isCameraCheckRunning()) {
                                commonConfirmDialog.updateCancelBtnVisible(true);
                                // API errors add their code to the title, while the network error
                                // path below shows the failure text alone.
                                commonConfirmDialog.updateTitleText(StrKit.getString(R.string.repair_fail) + " (" + error.errorCode + ")");
                                commonConfirmDialog.updatCancelBtnText(StrKit.getString(R.string.retry));
                            }
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            super.onPlainError(e);
                            // A network failure shows a toast and offers the retry button.
                            activity.toast(-1000, activity.getString(R.string.network_error));
                            if (isCameraCheckRunning()) {
                                commonConfirmDialog.updateCancelBtnVisible(true);
                                commonConfirmDialog.updateTitleText(StrKit.getString(R.string.repair_fail));
                                commonConfirmDialog.updatCancelBtnText(StrKit.getString(R.string.retry));
                            }
                        }
                    });
        }
    }

    private void checkNewCompatibility() {
        if (isCameraCheckRunning()) {
            // The loading dialog closes before any outcome, including those that post nothing.
            commonConfirmDialog.dismiss();

            boolean isCompatible = CompatibilityChecker.isCompatible(airCamera);

            if (isCompatible) {
                onCheckDone();
            } else {
                int uncompatibleSituation = CompatibilityChecker.getUncompatibleSituation(airCamera);

                // -1 still completes the step. 0 asks the network manager for server firmware info
                // for the camera's firmware version and posts no done event here. 1 calls force
                // with the application's upgrade data. Any other value does nothing.
                switch (uncompatibleSituation) {
                    case -1:
                        onCheckDone();
                        break;
                    case 0:
                        AirCamera camera = AirCamera.getInstance();
                        if (camera != null && camera.getCameraInfo() != null) {
                            AirNetworkManager.getInstance().getServerFirmwareInfo(camera.getCameraInfo().mFirmwareVersionName);
                        }
                        break;
                    case 1:
                        activity.force(application.mUpgradeResultData);
                        break;
                }
            }
        }
    }

    @Override
    protected void onCheckDone() {
        EventBus.getDefault().post(new OnCheckCompatibilityDoneEvent());
    }
}
