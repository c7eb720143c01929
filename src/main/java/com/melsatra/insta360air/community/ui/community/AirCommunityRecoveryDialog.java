/*
 * Shows a modal dialog that walks the user through recovering community posts linked to the
 * connected camera's serial number. The mStatus field drives updateUI, which redraws the icon,
 * texts and buttons for each Status. Button clicks and two EventBus subscriptions move the dialog
 * between states. Confirming sends a recover request through AirCommunityController with a fresh
 * event id, and only the recovery event carrying that id is applied. The dialog registers on the
 * event bus when its view is created and unregisters when the view is destroyed.
 */
package com.melsatra.insta360air.community.ui.community;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.community.event.AirCommunityRecoveryEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.user.LoginUser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirCommunityRecoveryDialog extends DialogFragment {

    private static final Logger sLogger = Logger.getLogger(AirCommunityRecoveryDialog.class);

    ImageView mIcon;
    Button mBtnConfirm;
    TextView mTvDescription;
    Button mBtnCancel;
    TextView mTvTitle;

    /**
     * Id of the pending recover request; onAirCommunityRecoveryEvent ignores replies with any
     * other id, and dismiss sets it to -1.
     */
    private int mRecoveryEventId;
    private Status mStatus;
    /**
     * Camera serial sent with the recover request; it stays null until the camera reports ready,
     * and onAirCameraStatusChangeEvent uses its emptiness to tell whether the serial was ever
     * read.
     */
    private String mSerial;
    /**
     * Number of posts restored, set only on a successful reply with a nonzero count and shown in
     * the success text.
     */
    private int mCount;
    /**
     * Error value from a failed reply, appended to the failure title.
     */
    private int mErrorCode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);   // 设置点击屏幕Dialog不消失
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_air_recovery, null);
        // confirm and cancel are the same views later bound to mBtnConfirm and mBtnCancel, so
        // updateUI overwrites this confirm text in every state that shows the button.
        TextView confirm = (TextView) view.findViewById(R.id.dialog_air_recovery_confirm);
        confirm.setText(AirApplication.getInstance().getString(R.string.sure));
        TextView cancel = (TextView) view.findViewById(R.id.dialog_air_recovery_cancel);
        cancel.setText(AirApplication.getInstance().getString(R.string.cancel));
        mIcon = (ImageView) view.findViewById(R.id.dialog_air_recovery_icon);
        mBtnConfirm = (Button) view.findViewById(R.id.dialog_air_recovery_confirm);
        mTvDescription = (TextView) view.findViewById(R.id.dialog_air_recovery_description);
        mBtnCancel = (Button) view.findViewById(R.id.dialog_air_recovery_cancel);
        mTvTitle = (TextView) view.findViewById(R.id.dialog_air_recovery_title);

        // The check keeps the fragment from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // If the camera is already ready, the serial is read now and the waiting step is skipped;
        // otherwise the dialog waits for a camera status event.
        if (AirCamera.getInstance().isReady()) {
            mSerial = AirCamera.getInstance().getCameraInfo().mSerial;
            mStatus = Status.WAITING_TO_RECOVERY;
            updateUI();
        } else {
            mStatus = Status.WAITING_CAMERA;
            updateUI();
        }
        // Cancel only closes the dialog, and a request already sent is not stopped; its reply is
        // dropped because dismiss resets mRecoveryEventId.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Each state sets its own button visibility and, where confirm is shown, replaces its click
     * listener, so a tap always acts for the state currently on screen.
     */
    private void updateUI() {
        switch (mStatus) {
            case WAITING_CAMERA: {
                mIcon.setImageResource(R.mipmap.active_icon);
                mTvTitle.setText(AirApplication.getInstance().getString(R.string.recovery_insert_camera_title));
                mTvDescription.setText(AirApplication.getInstance().getString(R.string.recovery_insert_camera_description));
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.GONE);
                break;
            }
            case WAITING_TO_RECOVERY: {
                mIcon.setImageResource(R.mipmap.all_ic_problem);
                mTvTitle.setText(AirApplication.getInstance().getString(R.string.recovery_share));

                String format = AirApplication.getInstance().getString(R.string.recovery_share_description);
                // The logged-in account fills the placeholder in the description format.
                String string = String.format(format, LoginUser.getInstance().getAccount());
                mTvDescription.setText(string);
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(AirApplication.getInstance().getString(R.string.recovery));
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state switches to RECOVERING and the UI redraws before the request
                        // is sent, which hides confirm so the request cannot be sent twice.
                        mStatus = Status.RECOVERING;
                        updateUI();
                        recovery();
                    }
                });
                break;
            }
            case RECOVERING: {
                mIcon.setImageResource(R.mipmap.all_ic_success);
                mTvTitle.setText(AirApplication.getInstance().getString(R.string.recovering));
                mTvDescription.setText("");
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.GONE);
                break;
            }
            case RECOVER_SUCCESS: {
                mIcon.setImageResource(R.mipmap.all_ic_success);
                mTvTitle.setText(AirApplication.getInstance().getString(R.string.recovery_success_title));
                String format = AirApplication.getInstance()
                        .getString(R.string.recovery_success_des);
                // The restored count and the published-content label fill the two placeholders in
                // the format.
                String description = String.format(format, mCount, AirApplication.getInstance()
                        .getString(R.string.community_content_published));
                mTvDescription.setText(description);
                mBtnCancel.setVisibility(View.GONE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(AirApplication.getInstance().getString(R.string.sure));
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
            }
            case RECOVER_FAIL: {
                mIcon.setImageResource(R.mipmap.all_ic_error);
                // The error value is appended in brackets; for example, error 5 gives the fail
                // text followed by "(5)".
                mTvTitle.setText(AirApplication.getInstance().getString(R.string.recovery_fail) + "(" + mErrorCode + ")");
                mTvDescription.setText("");
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(AirApplication.getInstance().getString(R.string.dgts__try_again));
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying runs the same path as the first confirm, so recovery() takes a
                        // new event id for the new request.
                        mStatus = Status.RECOVERING;
                        updateUI();
                        recovery();
                    }
                });
                break;
            }
            case RECOVER_EMPTY: {
                mIcon.setImageResource(R.mipmap.all_ic_problem);
                mTvTitle.setText(AirApplication.getInstance().getString(R.string.recovery_share));
                mTvDescription.setText(AirApplication.getInstance().getString(R.string.recovery_share_empty_description));
                mBtnCancel.setVisibility(View.GONE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText(AirApplication.getInstance().getString(R.string.sure));
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
            }
        }
    }

    @Override
    public void dismiss() {
        // Resetting the id makes onAirCommunityRecoveryEvent drop any reply that arrives after the
        // dialog closes, unless that event carries -1 itself.
        mRecoveryEventId = -1;
        super.dismiss();
    }

    private void recovery() {
        // Each attempt takes a new id from the application, so a reply to an earlier attempt
        // cannot match.
        mRecoveryEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().recover(mRecoveryEventId, mSerial);
    }

    /**
     * Runs on the main thread because it may touch views. It acts only while mSerial is still
     * empty, so later camera status changes do not reset a dialog that is already past the waiting
     * step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        if (AirCamera.getInstance().isReady()) {
            if (TextUtils.isEmpty(mSerial)) {
                mSerial = AirCamera.getInstance().getCameraInfo().mSerial;
                mStatus = Status.WAITING_TO_RECOVERY;
                updateUI();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityRecoveryEvent(AirCommunityRecoveryEvent event) {
        // The reply is matched by event id; mismatched events belong to another request or arrive
        // after dismiss.
        if (mRecoveryEventId != event.getEventId()) {
            return;
        }
        // Error code 0 with a count of 0 shows the empty state. A nonzero count shows success and
        // saves the IS_HAS_RECOVERY flag. Any nonzero error code shows the failure state.
        if (event.getErrorCode() == 0) {
            if (event.getCount() == 0) {
                mStatus = Status.RECOVER_EMPTY;
            } else {
                mCount = event.getCount();
                mStatus = Status.RECOVER_SUCCESS;
                AppValue.setAsBoolean("IS_HAS_RECOVERY", true);
            }
        } else {
            mErrorCode = event.getError();
            mStatus = Status.RECOVER_FAIL;
        }
        updateUI();
    }

    /**
     * States are shown in flow order: waiting for the camera, ready to recover, request in
     * progress, then one of three results.
     */
    private enum Status {
        WAITING_CAMERA,
        WAITING_TO_RECOVERY,
        RECOVERING,
        RECOVER_SUCCESS,
        RECOVER_FAIL,
        RECOVER_EMPTY
    }
}
