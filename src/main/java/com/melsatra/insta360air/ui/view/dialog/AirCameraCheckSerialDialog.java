/*
 * Shows a non-cancelable repair prompt for a failed serial camera check and lets the user rerun
 * the check from the same button until it succeeds. mStatus starts at INIT_ERROR in onCreateView.
 * In the error and failure states, the confirm button restarts the check via
 * AirCamera.doCameraCheck(true); in the success state it closes the dialog. The EventBus
 * check-status handler moves mStatus to REPAIR_SUCCESS or REPAIR_FAIL and redraws through
 * updateUI. The fragment registers with EventBus in show, unregisters in dismiss or onDestroy, and
 * also closes when the camera is reported absent.
 */
package com.melsatra.insta360air.ui.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.camera.AirCameraCheck;
import com.melsatra.insta360air.camera.AirCameraCheckSerial;
import com.melsatra.insta360air.event.AirCameraCheckStatusChangeEvent;
import com.melsatra.insta360air.event.AirCameraStatusChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirCameraCheckSerialDialog extends AirBaseDialog {


    private LinearLayout mDialogContent;

    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private Button mButtonConfirm;
    private Button mButtonCancel;

    /**
     * Reset to INIT_ERROR in every onCreateView and changed only by onAirCameraCheckStatusChange;
     * both the click listener and updateUI branch on it.
     */
    private Status mStatus;

    private enum Status {
        INIT_ERROR, // 异常 >> 修复
        REPAIR_SUCCESS, // 修复成功 >> 确认
        REPAIR_FAIL // 修复失败 >> 重试
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Init views
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_camera_check_serial, container, false);

        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_camera_check_serial_icon);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_serial_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_serial_description);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_camera_check_serial_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_camera_check_serial_cancel);

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First repair and retry share one path. After a success the same button only
                // closes, so the dialog stays open showing the success text until the user taps
                // it.
                switch (mStatus) {
                    case INIT_ERROR:
                    case REPAIR_FAIL: {
                        AirCamera.getInstance().doCameraCheck(true);
                        break;
                    }
                    case REPAIR_SUCCESS: {
                        dismiss();
                        break;
                    }
                }
            }
        });
        // GONE removes the cancel button from the layout, so confirm is the only action.
        mButtonCancel.setVisibility(View.GONE);

        // Back press and outside touches cannot close the dialog, leaving the success tap or a
        // camera-absent event as the ways out.
        setCancelable(false);
        mStatus = Status.INIT_ERROR;
        updateUI();

        return mDialogContent;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // EventBus throws on a second registration of the same subscriber, so repeated show calls
        // on this instance need this check; registering first lets events posted during display
        // arrive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Guarded so dismissing twice, or dismissing after onDestroy already unregistered, does
        // not unregister a subscriber the bus no longer holds.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        // Covers the fragment being destroyed without passing through dismiss, so the bus stops
        // delivering events to a dialog whose views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void updateUI() {
        switch (mStatus) {
            case INIT_ERROR: {
                // Appends the current check error code in parentheses; an error code of 7 shows as
                // the networking-repair text followed by " (7)".
                mTextViewTitle.setText(getString(R.string.networking_repair) + " (" + AirCamera.getInstance().getCameraCheckErrorCode() + ")");
                mButtonConfirm.setText(R.string.repair);
                break;
            }
            case REPAIR_FAIL: {
                mTextViewTitle.setText(R.string.repair_fail);
                mButtonConfirm.setText(R.string.retry);
                break;
            }
            case REPAIR_SUCCESS: {
                mTextViewTitle.setText(R.string.repair_sucess);
                mButtonConfirm.setText(R.string.sure);
                break;
            }
        }
    }

    /**
     * Main-thread delivery lets updateUI touch views. Only events with id -101 are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraCheckStatusChange(AirCameraCheckStatusChangeEvent event) {
        if (event.getEventId() == -101) {
            AirCameraCheck airCameraCheck = AirCamera.getInstance().getCameraCheckStep();
            int errorCode = AirCamera.getInstance().getCameraCheckErrorCode();
            // A zero code is success only when the current step is an AirCameraCheckSerial. No
            // dismiss happens here; the user closes the dialog with the confirm button.
            if (errorCode == 0) {
                if (airCameraCheck instanceof AirCameraCheckSerial) {
                    mStatus = Status.REPAIR_SUCCESS;
                    updateUI();
                }
            } else {
                // Any nonzero code marks failure. The button text becomes retry, and the next tap
                // reruns the check.
                mStatus = Status.REPAIR_FAIL;
                updateUI();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChange(AirCameraStatusChangeEvent event) {
        // Only status events with id -100 count, and the dialog closes only when the camera status
        // is ABSENT.
        if (event.getEventId() == -100) {
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
                dismiss();
            }
        }
    }

}
