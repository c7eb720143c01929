/*
 * Non-cancelable dialog that walks the user through camera activation as a small state machine.
 * The confirm button starts or retries activation by moving UNACTIVATED or ACTIVATE_FAIL to
 * ACTIVATING and starting a camera check, or it closes the dialog after success. Results arrive as
 * EventBus events on the main thread and move mStatus to success, a region error or a general
 * failure. Each state change goes through updateUI, which shows the matching text, icon, progress
 * bar and button. The dialog subscribes in show, unsubscribes in dismiss or onDestroy, and closes
 * itself when the camera is reported absent.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.camera.AirCameraCheck;
import com.melsatra.insta360air.camera.AirCameraCheckActivation;
import com.melsatra.insta360air.event.AirCameraCheckStatusChangeEvent;
import com.melsatra.insta360air.event.AirCameraStatusChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirCameraCheckActivationDialog extends AirBaseDialog {

    private LinearLayout mDialogContent;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private ImageView mImageViewStatus;
    private ProgressBar mProgressBar;
    private Button mButtonConfirm;
    private Button mButtonCancel;

    /**
     * The current activation step. It is set to UNACTIVATED when the view is created and changed
     * only by the confirm click and the check-status event.
     */
    private Status mStatus;

    private enum Status {
        UNACTIVATED,           // 未激活
        ACTIVATING,            // 正在激活		点击激活后显示

        ACTIVATE_SUCCESS,      // 激活成功
        ACTIVATE_FAIL,         // 激活失败，需重试
        ACTIVATE_ERROR_REGION  // 激活失败，地区限制
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_camera_check_activation, container, false);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_icon);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_description);
        mImageViewStatus = (ImageView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_status);
        mProgressBar = (ProgressBar) mDialogContent.findViewById(R.id.dialog_camera_check_activation_progress);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_camera_check_activation_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_camera_check_activation_cancel);

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTIVATING and ACTIVATE_ERROR_REGION fall to default: the button is hidden in
                // both states, and a click in them would change nothing.
                switch (mStatus) {
                    case UNACTIVATED:
                    case ACTIVATE_FAIL: {
                        // State and UI change before the check is started, so the progress bar is
                        // showing while the check runs.
                        mStatus = Status.ACTIVATING;
                        updateUI();
                        AirCamera.getInstance().doCameraCheck(true);
                        break;
                    }
                    case ACTIVATE_SUCCESS:
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        // The cancel button is hidden and setCancelable(false) blocks back-press dismissal. The
        // dialog therefore closes through the confirm button after success or through the
        // camera-absent event.
        mButtonCancel.setVisibility(View.GONE);

        setCancelable(false);

        mStatus = Status.UNACTIVATED;
        updateUI();

        return mDialogContent;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The isRegistered checks keep registration paired with show, since show may run more than
        // once and EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        // Unregistering here stops later results from reaching a closed dialog; onDestroy repeats
        // the guarded call for teardown that happens without dismiss.
        super.dismiss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 根据激活状态更新视图
     */
    private void updateUI() {
        // Each case sets the title, description, status icon, progress bar and confirm button for
        // one state. The two error cases append the camera's error code and sub-code, so codes 5
        // and 7 read as "<message> 5(7)".
        switch (mStatus) {
            case UNACTIVATED:
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewTitle.setText("");
                mTextViewDescription.setText(R.string.please_active);
                mImageViewStatus.setVisibility(View.GONE);
                mImageViewStatus.setImageResource(R.mipmap.active_sucess);
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(R.string.active_text);
                break;
            case ACTIVATE_FAIL:
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewTitle.setText("");
                mTextViewDescription.setText(getString(R.string.active_faile)
                        + " " + AirCamera.getInstance().getCameraCheckErrorCode()
                        + "(" + AirCamera.getInstance().getCameraCheckSubErrorCode() + ")");
                mImageViewStatus.setVisibility(View.VISIBLE);
                mImageViewStatus.setImageResource(R.mipmap.active_fail);
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(R.string.retry);
                break;
            case ACTIVATE_SUCCESS:
                mTextViewTitle.setVisibility(View.VISIBLE);
                mTextViewTitle.setText(R.string.active_sucess);
                mTextViewDescription.setText("");
                mTextViewDescription.setVisibility(View.GONE);
                mImageViewStatus.setVisibility(View.VISIBLE);
                mImageViewStatus.setImageResource(R.mipmap.active_sucess);
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(R.string.sure);
                break;
            case ACTIVATING:
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewTitle.setText("");
                mTextViewDescription.setText(R.string.activeing);
                mImageViewStatus.setVisibility(View.GONE);
                mImageViewStatus.setImageResource(R.mipmap.active_sucess);
                mProgressBar.setVisibility(View.VISIBLE);
                mButtonConfirm.setVisibility(View.GONE);
                mButtonConfirm.setText("");
                break;
            case ACTIVATE_ERROR_REGION:
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewTitle.setText("");
                mTextViewDescription.setText(getString(R.string.active_region_error)
                        + " " + AirCamera.getInstance().getCameraCheckErrorCode()
                        + "(" + AirCamera.getInstance().getCameraCheckSubErrorCode()
                        + ")");
                mImageViewStatus.setVisibility(View.GONE);
                mImageViewStatus.setImageResource(R.mipmap.active_fail);
                mProgressBar.setVisibility(View.GONE);
                // Neither button is visible in the region-error state, so the user has no retry
                // from here.
                mButtonConfirm.setVisibility(View.GONE);
                mButtonConfirm.setText(R.string.active_text);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraCheckStatusChange(AirCameraCheckStatusChangeEvent event) {
        // Only events with id -101 are handled; other check events are ignored.
        if (event.getEventId() == -101) {
            AirCameraCheck airCameraCheck = AirCamera.getInstance().getCameraCheckStep();
            int errorCode = AirCamera.getInstance().getCameraCheckErrorCode();
            int subErrorCode = AirCamera.getInstance().getCameraCheckSubErrorCode();
            // Error code 0 counts as success only when the current check step is the activation
            // step; a zero code from any other step leaves the state unchanged.
            if (errorCode == 0) {
                if (airCameraCheck instanceof AirCameraCheckActivation) {
                    mStatus = Status.ACTIVATE_SUCCESS;
                    updateUI();
                }
            } else {
                // Any non-zero error code is split by sub-code, and every value other than 3003
                // gives the retryable ACTIVATE_FAIL state.
                switch (subErrorCode) {
                    // 地区限制
                    case 3003:
                        mStatus = Status.ACTIVATE_ERROR_REGION;
                        updateUI();
                        break;
                    default:
                        mStatus = Status.ACTIVATE_FAIL;
                        updateUI();
                        break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChange(AirCameraStatusChangeEvent event) {
        // Closes the dialog when an event with id -100 arrives while the camera status is ABSENT,
        // whatever the activation step.
        if (event.getEventId() == -100 && AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
            dismiss();
        }
    }
}
