/*
 * Serial step: a camera that has a serial passes at once, with a background lookup that fills in a
 * missing UUID from that serial. A camera without a serial is repaired from the server: the serial
 * is looked up from its UUID or, if there is no UUID either, a backup serial is requested. A
 * recovered serial is written to the camera. On failure a repair dialog shows the error code, and
 * its button retries while the serial is still empty or, once a serial is present, closes the
 * dialog and posts the done event.
 */
package com.melsatra.insta360air.check;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.device.FindSerialByUUIDResultData;
import com.melsatra.insta360air.api.apiresult.device.FindUUIDBySerialResultData;
import com.melsatra.insta360air.api.apiresult.device.RequestBackupSerialResultData;
import com.melsatra.insta360air.api.packapi.DeviceApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.check.event.OnCheckSerialDoneEvent;
import com.melsatra.insta360air.ui.camera_check.CameraCheckActivity;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.widget.check_dialog.TipDialog;
import com.melsatra.insta360air.widget.dialog.DeviceCheckDialog;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class CheckSerial extends BaseCameraCheckItem implements TipDialog.TipDialogListener {

    /**
     * Null until the first failure; whether it exists decides if a later result completes directly
     * or updates the open dialog.
     */
    private DeviceCheckDialog mCommonConfirmDialog;

    public CheckSerial(CameraCheckActivity activity) {
        super(activity);
    }

    @Override
    public void run() {
        if (isCameraCheckRunning()) {
            String serial = airCamera.getCameraInfo().mSerial;

            if (TextUtils.isEmpty(serial)) {
                onLostSerial();
            } else {
                // The UUID lookup is not awaited, and the done event below is posted whether or
                // not it succeeds.
                if (TextUtils.isEmpty(airCamera.getCameraInfo().mUuid)) {
                    onLostUUID(serial);
                }

                onCheckDone();
            }
        }
    }

    /**
     * Required by TipDialog.TipDialogListener and does nothing here.
     */
    @Override
    public void onTipButtonClick() {
    }

    private void onLostSerial() {
        // With no UUID there is nothing to look up, so a new serial is requested; otherwise the
        // serial tied to the UUID is fetched.
        if (TextUtils.isEmpty(airCamera.getCameraInfo().mUuid)) {
            getNewSerial();
        } else {
            getOriginSerial();
        }
    }

    private void onLostUUID(String serial) {
        DeviceApi
                .findUUIDBySerial(serial)
                .subscribe(new InstaApiSubscriber<FindUUIDBySerialResultData>() {
                    @Override
                    public void onApiSuccess(FindUUIDBySerialResultData resultData) {
                        // An empty UUID from the server is ignored and a failed write is only
                        // printed, so the check goes on either way.
                        if (isCameraCheckRunning() && !TextUtils.isEmpty(resultData.uuid)) {
                            try {
                                airCamera.updateUUID(resultData.uuid);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void getNewSerial() {
        DeviceApi
                .requestBackupSerial()
                .subscribe(new InstaApiSubscriber<RequestBackupSerialResultData>() {
                    @Override
                    public void onApiSuccess(final RequestBackupSerialResultData resultData) {
                        if (isCameraCheckRunning()) {
                            onGetSerialSuccess(resultData.serial);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        super.onApiError(error);
                        if (isCameraCheckRunning()) {
                            Log.i("zxz", "onError zzz: requestBackupSerial onError----");
                            onGetSerialFail(error.errorCode);
                        }
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        super.onPlainError(e);
                        // Network errors only show a toast: no dialog is created or updated and no
                        // done event is posted. The same holds in getOriginSerial.
                        activity.toast(-1000, activity.getString(R.string.network_error));
                    }
                });
    }

    private void getOriginSerial() {
        String uuid = airCamera.getCameraInfo().mUuid;
        DeviceApi
                .findSerialByUUID(uuid)
                .subscribe(new InstaApiSubscriber<FindSerialByUUIDResultData>() {
                    @Override
                    public void onApiSuccess(final FindSerialByUUIDResultData resultData) {
                        if (isCameraCheckRunning()) {
                            onGetSerialSuccess(resultData.serial);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        super.onApiError(error);
                        if (isCameraCheckRunning()) {
                            Log.i("zxz", "onError zzz: requestBackupSerial onError----");
                            onGetSerialFail(error.errorCode);
                        }
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        super.onPlainError(e);
                        activity.toast(-1000, activity.getString(R.string.network_error));
                    }
                });
    }

    private void onGetSerialSuccess(String serial) {
        try {
            airCamera.updateSerial(serial);
        } catch (IOException e) {
            // The serial could not be written to the camera: the step fails as it does in
            // AirCameraCheckSerial.
            e.printStackTrace();
            onGetSerialFail(-14005);
            return;
        }

        // Before any failure the step completes at once. After a failure the dialog switches to a
        // success message and a confirm label, and pressing it completes the step through the
        // cancel listener because the serial is no longer empty.
        if (mCommonConfirmDialog == null) {
            onCheckDone();
        } else {
            mCommonConfirmDialog.updateTitleText(StrKit.getString(R.string.repair_sucess));
            mCommonConfirmDialog.updatCancelBtnText(StrKit.getString(R.string.sure));
        }
    }

    private void onGetSerialFail(int errorCode) {
        // The first failure builds the dialog; later failures only rewrite its title with the new
        // code and relabel the button as retry, so code 42 shows the failure text followed by "
        // (42)".
        if (mCommonConfirmDialog == null) {
            showGetSerialFailDialog(errorCode);
        } else {
            mCommonConfirmDialog.updateTitleText(StrKit.getString(R.string.repair_fail) + " (" + errorCode + ")");
            mCommonConfirmDialog.updatCancelBtnText(StrKit.getString(R.string.retry));
        }
    }

    private void showGetSerialFailDialog(int errorCode) {
        mCommonConfirmDialog = new DeviceCheckDialog();
        mCommonConfirmDialog.configureDialog(
                StrKit.getString(R.string.networking_repair) + " (" + errorCode + ")",
                "",
                "",
                StrKit.getString(R.string.repair),
                R.mipmap.all_ic_problem
        );
        mCommonConfirmDialog.setCommonConfirmDialogListener(new DeviceCheckDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
            }

            @Override
            public void onCommonConfirmDialogCancel() {
                // The button retries only while the camera still has no serial; once a serial is
                // stored it closes the dialog and completes.
                if (TextUtils.isEmpty(airCamera.getCameraInfo().mSerial)) {
                    onLostSerial();
                    Log.i("zxz", "onCommonConfirmDialogCancel zzz: onLostSerial");
                } else {
                    mCommonConfirmDialog.dismiss();
                    Log.i("zxz", "onCommonConfirmDialogCancel zzz: onCheckDone");
                    onCheckDone();
                }
            }
        });
        mCommonConfirmDialog.setOkBtnVisible(false);
        mCommonConfirmDialog.setCancelBtnVisible(true);

        // The dialog appears on whichever activity is on top of the activity stack, cast to
        // FragmentActivity to reach its fragment manager.
        ActivityStack activityStack = (ActivityStack) Singleton.get(ActivityStack.class);
        Activity topActivity = activityStack.getTopActivity();
        mCommonConfirmDialog.show(((FragmentActivity) topActivity).getSupportFragmentManager());

    }

    @Override
    protected void onCheckDone() {
        EventBus.getDefault().post(new OnCheckSerialDoneEvent());
    }
}
