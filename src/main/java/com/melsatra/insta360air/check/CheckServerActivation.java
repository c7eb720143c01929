/*
 * Checks with the server whether the attached camera is activated and, if it is not, takes the
 * user through activation in a dialog. run starts a background thread that reads the camera serial
 * from the inherited airCamera and asks DeviceApi whether it is activated. A negative answer opens
 * an ActiveDialog on the top activity, and its activate button calls DeviceApi.activate. A
 * successful reply, or an API error with code 3002 that carries data, stores the returned creation
 * timestamp on the camera and marks the dialog as succeeded.
 */
package com.melsatra.insta360air.check;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.device.ActivateResultData;
import com.melsatra.insta360air.api.apiresult.device.IsActivatedResultData;
import com.melsatra.insta360air.api.packapi.DeviceApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.widget.dialog.ActiveDialog;

import java.io.IOException;

public class CheckServerActivation extends BaseCameraCheckItem {

    public CheckServerActivation() {
        // Passes null to the base constructor; the camera used below is the inherited airCamera
        // field.
        super(null);
    }

    @Override
    protected boolean isCameraCheckRunning() {
        // The check counts as running only while a camera is attached, and the status callback
        // tests this again before opening any dialog.
        return airCamera != null;
    }

    @Override
    public void run() {
        // The query runs on a new thread so that run returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckServerActivation.this.checkServerActivation();
            }
        }).start();
    }

    private void checkServerActivation() {
        // Without a camera there is nothing to query, so the method exits early.
        if (airCamera == null){
            return;
        }

        String serial = airCamera.getCameraInfo().mSerial;
        DeviceApi.isActivated(serial).subscribe(new InstaApiSubscriber<IsActivatedResultData>() {
            @Override
            public void onApiSuccess(IsActivatedResultData resultData) {
                // Tested again because the camera may be detached while the request is pending; a
                // reply with activated true ends the check with no UI.
                if (isCameraCheckRunning() && !resultData.activated) {
                    doActivation();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void doActivation() {
        final ActiveDialog activeDialog = new ActiveDialog();
        activeDialog.setActiveDialogListener(new ActiveDialog.ActiveDialogListener() {
            @Override
            public void onActiveClick() {
                doActivate(activeDialog);
            }
        });
        ActivityStack activityStack = Singleton.get(ActivityStack.class);
        // The cast requires the top activity to be a BaseActivity, since its fragment manager is
        // needed to show the dialog.
        BaseActivity baseActivity = (BaseActivity) activityStack.getTopActivity();
        activeDialog.show(baseActivity.getSupportFragmentManager());
    }

    private void doActivate(final ActiveDialog activeDialog) {
        // The serial is read again because activation runs later, on the dialog's button click.
        String serialNumber = airCamera.getCameraInfo().mSerial;
        DeviceApi.activate(serialNumber).subscribe(new InstaApiSubscriber<ActivateResultData>() {

            @Override
            public void onApiSuccess(ActivateResultData result) {
                try {
                    // The timestamp is stored as text; an IOException from the camera update is
                    // only printed, and the dialog still reports success.
                    airCamera.updateActivationInfo(result.create_timestamp + "");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                activeDialog.activeSucess();
                onCheckDone();
            }

            @Override
            public void onApiError(InstaApiError error) {
                if (activeDialog != null) {
                    // Code 3002 with error data is handled like success: the data is parsed into
                    // an ActivateResultData, its timestamp stored, and return skips the failure
                    // branches.
                    if (error.errorCode == 3002 && error.errorData != null) {
                        ActivateResultData result = new ActivateResultData(error.errorData);
                        try {
                            airCamera.updateActivationInfo(result.create_timestamp + "");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        activeDialog.activeSucess();
                        onCheckDone();
                        return;
                    }else if(error.errorCode==3003){
                        // Code 3003 uses activeFailDisable; every other code goes to activeFail.
                        activeDialog.activeFailDisable(error.errorCode);
                    } else {
                        activeDialog.activeFail(error.errorCode);
                    }
                }
            }

            @Override
            public void onPlainError(Throwable e) {
                // After the base handling, the dialog shows the network error string as its
                // failure reason.
                super.onPlainError(e);  //网络错误

                if (activeDialog != null) {
                    activeDialog.activeFail(R.string.network_error);
                }

            }
        });

    }

    /**
     * Called after both success paths; it does nothing in this class.
     */
    @Override
    protected void onCheckDone() {
    }
}
