/*
 * Activation step: a camera whose stored activation info is non-empty passes at once. Otherwise a
 * dialog asks the user to activate, and its button sends the camera serial to the activation API.
 * A successful reply, or the error reply handled like one, writes the returned creation timestamp
 * back to the camera, marks the dialog as succeeded and posts the done event. Other failures leave
 * the dialog showing an error, so the user can press the button again and repeat the request.
 */
package com.melsatra.insta360air.check;

import android.text.TextUtils;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.device.ActivateResultData;
import com.melsatra.insta360air.api.packapi.DeviceApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.check.event.OnCheckActivationDoneEvent;
import com.melsatra.insta360air.ui.camera_check.CameraCheckActivity;
import com.melsatra.insta360air.widget.dialog.ActiveDialog;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class CheckActivation extends BaseCameraCheckItem {

    public CheckActivation(CameraCheckActivity activity) {
        super(activity);
    }

    @Override
    public void run() {
        if (isCameraCheckRunning()) {

            boolean activated = !TextUtils.isEmpty(airCamera.getCameraInfo().mActivationInfo);

            if (activated) {
                onCheckDone();
            } else {
                doActivation();
            }
        }
    }

    private void doActivation() {
        final ActiveDialog activeDialog = new ActiveDialog();
        activeDialog.setActiveDialogListener(new ActiveDialog.ActiveDialogListener() {
            @Override
            public void onActiveClick() {
                doActivate(activeDialog);
            }
        });
        // Completion is posted only from the API callbacks, so the check waits on the user while
        // this dialog is open.
        activeDialog.show(activity.getSupportFragmentManager());
    }

    @Override
    protected void onCheckDone() {
        EventBus.getDefault().post(new OnCheckActivationDoneEvent());
    }

    private void doActivate(final ActiveDialog activeDialog) {
        String serialNumber = airCamera.getCameraInfo().mSerial;
        DeviceApi
                .activate(serialNumber)
                .subscribe(new InstaApiSubscriber<ActivateResultData>() {
                    @Override
                    public void onApiSuccess(ActivateResultData result) {
                        try {
                            // The timestamp becomes a string by concatenation, so 123 is stored as
                            // "123". If the write fails the error is only printed, and the dialog
                            // still shows success and the step completes.
                            airCamera.updateActivationInfo("" + result.create_timestamp);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        activeDialog.activeSucess();

                        onCheckDone();
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        if (activeDialog != null) {
                            // Code 3002 that carries error data is handled as success: the
                            // activation result is rebuilt from that data and stored the same way.
                            if (error.errorCode == 3002 && error.errorData != null) {
                                ActivateResultData data = new ActivateResultData(error.errorData);
                                try {
                                    airCamera.updateActivationInfo("" + data.create_timestamp);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                activeDialog.activeSucess();
                                onCheckDone();
                            } else if (error.errorCode == 3003) {
                                // Code 3003 gets its own failure view, and any other code goes to
                                // the general one.
                                activeDialog.activeFailDisable(error.errorCode);
                            } else {
                                activeDialog.activeFail(error.errorCode);
                            }
                        }
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        super.onPlainError(e);

                        if (activeDialog != null) {
                            // Here the argument is a string resource id, not an API error code.
                            activeDialog.activeFail(R.string.network_error);
                        }
                    }
                });
    }
}
