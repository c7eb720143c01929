/*
 * Shows a non-cancelable repair prompt for a failed camera check, whose confirm button opens
 * StitchActivity, and tracks the repair result from EventBus events. show registers the fragment
 * with the default EventBus before display, and dismiss unregisters it after closing, so the two
 * @Subscribe handlers receive events only while the dialog is up. onCreateView binds the views and
 * resets mStatus to INIT_ERROR. The check-status handler then moves mStatus and calls updateUI to
 * redraw the title and button text. The dialog closes itself on a successful offset check or when
 * the camera is reported absent.
 */
package com.melsatra.insta360air.ui.view.dialog;

import android.content.Intent;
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
import com.melsatra.insta360air.camera.AirCameraCheckOffset;
import com.melsatra.insta360air.event.AirCameraCheckStatusChangeEvent;
import com.melsatra.insta360air.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360air.ui.setting.StitchActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirCameraCheckOffsetDialog extends AirDialog {

    private LinearLayout mDialogContent;

    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private Button mButtonConfirm;
    private Button mButtonCancel;

    /**
     * Reset to INIT_ERROR in every onCreateView and otherwise changed only by
     * onAirCameraCheckStatusChange; updateUI reads it to choose the texts.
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

        // init views
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_camera_check_offset, container, false);

        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_camera_check_offset_icon);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_offset_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_offset_description);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_camera_check_offset_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_camera_check_offset_cancel);

        // The click starts StitchActivity whatever mStatus holds, and the listener itself does not
        // dismiss the dialog.
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StitchActivity.class);
                startActivity(intent);
            }
        });
        // GONE removes the cancel button from the layout entirely, leaving confirm as the only
        // action.
        mButtonCancel.setVisibility(View.GONE);

        // Back press and outside touches no longer close the dialog, so it closes only through the
        // dismiss calls in the event handlers.
        setCancelable(false);
        mStatus = Status.INIT_ERROR;
        updateUI();

        return mDialogContent;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The guard matters because EventBus throws when the same subscriber registers twice, as
        // when show is called again on this instance. Registering before super.show means events
        // posted while the dialog is appearing are already delivered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Checked first so a second dismiss does not ask EventBus to unregister a subscriber it no
        // longer holds.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Writes to views bound in onCreateView, so it must run after that method has built them.
     */
    private void updateUI() {
        switch (mStatus) {
            case INIT_ERROR: {
                // The title appends the current check error code in parentheses; an error code of
                // 7 shows as the networking-repair text followed by " (7)".
                mTextViewTitle.setText(getString(R.string.networking_repair) + " (" + AirCamera.getInstance().getCameraCheckErrorCode() + ")");
                mButtonConfirm.setText(R.string.repair);
                break;
            }
            case REPAIR_SUCCESS: {
                mTextViewTitle.setText(R.string.repair_sucess);
                mButtonConfirm.setText(R.string.sure);
                break;
            }
            case REPAIR_FAIL: {
                mTextViewTitle.setText(R.string.repair_fail);
                mButtonConfirm.setText(R.string.retry);
                break;
            }
        }
    }

    /**
     * Runs on the main thread, which updateUI needs because it touches views. Only events with id
     * -101 are acted on; all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraCheckStatusChange(AirCameraCheckStatusChangeEvent event) {
        if (event.getEventId() == -101) {
            AirCameraCheck airCameraCheck = AirCamera.getInstance().getCameraCheckStep();
            int errorCode = AirCamera.getInstance().getCameraCheckErrorCode();
            // A zero code counts as success only when the current check step is an
            // AirCameraCheckOffset; a zero code for any other step leaves status and dialog
            // unchanged.
            if (errorCode == 0) { // 修复成功
                if (airCameraCheck instanceof AirCameraCheckOffset) {
                    mStatus = Status.REPAIR_SUCCESS;
                    updateUI();
                    // Dismissing straight after updateUI means the success text is set on a dialog
                    // that is already closing.
                    dismiss();
                }
            } else { // 修复失败
                // Any nonzero code marks failure, whichever check step produced it.
                mStatus = Status.REPAIR_FAIL;
                updateUI();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChange(AirCameraStatusChangeEvent event) {
        // Only status events with id -100 are considered, and the dialog closes only when the
        // camera status is ABSENT.
        if (event.getEventId() == -100) {
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
                dismiss();
            }
        }
    }

}
