/*
 * Offset step: a camera with a non-empty offset passes at once. Otherwise a dialog appears with
 * its confirm button hidden, and pressing the remaining button posts the done event marked for
 * fixing and opens StitchActivity. The flag in the event tells listeners whether the user went to
 * fix the offset.
 */
package com.melsatra.insta360air.check;

import android.content.Intent;
import android.text.TextUtils;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.check.event.OnCheckOffsetDoneEvent;
import com.melsatra.insta360air.ui.camera_check.CameraCheckActivity;
import com.melsatra.insta360air.ui.setting.StitchActivity;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.widget.dialog.DeviceCheckDialog;

import org.greenrobot.eventbus.EventBus;

public class CheckOffset extends BaseCameraCheckItem {

    private DeviceCheckDialog mDeviceCheckDialog;
    /**
     * Stays false unless the user chose to fix; it is read when the done event is built.
     */
    private boolean goFix;

    public CheckOffset(CameraCheckActivity activity) {
        super(activity);
    }

    @Override
    public void run() {
        if (isCameraCheckRunning()) {
            String offset = airCamera.getCameraInfo().mOffset;

            if (TextUtils.isEmpty(offset)) {
                mDeviceCheckDialog = new DeviceCheckDialog();
                mDeviceCheckDialog.configureDialog(
                        StrKit.getString(R.string.networking_repair),
                        "",
                        "",
                        StrKit.getString(R.string.sure),
                        R.mipmap.all_ic_problem
                );
                mDeviceCheckDialog.setCommonConfirmDialogListener(new DeviceCheckDialog.CommonConfirmDialogListener() {
                    @Override
                    public void onCommonConfirmDialogConfirm() {

                    }

                    @Override
                    public void onCommonConfirmDialogCancel() {
                        // goFix posts done and starts the stitch screen before the dialog is
                        // dismissed.
                        goFix();
                        mDeviceCheckDialog.dismiss();
                    }
                });
                mDeviceCheckDialog.setOkBtnVisible(false);
                mDeviceCheckDialog.show(activity.getSupportFragmentManager());
            } else {
                // Passing with an offset present posts the event with goFix false.
                onCheckDone();
            }
        }
    }

    private void goFix() {
        // Set before onCheckDone so the posted event carries true.
        goFix = true;
        onCheckDone();
        Intent intent = new Intent(activity, StitchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCheckDone() {
        EventBus.getDefault().post(new OnCheckOffsetDoneEvent(goFix));
    }
}
