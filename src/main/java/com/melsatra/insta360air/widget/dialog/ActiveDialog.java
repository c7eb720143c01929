/*
 * Runs a camera activation prompt as a dialog fragment. The user taps the activate button, the
 * dialog switches to a progress state and tells its listener, and the caller later reports the
 * outcome through activeSucess, activeFail or activeFailDisable. While shown, it publishes itself
 * in the static instance and listens on the default EventBus, so it closes when the camera is
 * destroyed. The isActiveing flag ties the back key to this flow: back is always consumed, but it
 * calls quit on the application only when no activation is in progress.
 */
package com.melsatra.insta360air.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.camera.event.AirCameraDidDestroyEvent;
import com.melsatra.insta360air.ui.base.LayoutId;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@LayoutId(R.layout.dialog_active)
public class ActiveDialog extends InstaDialog {
    /**
     * Set by show and cleared by dismiss, so it points at the dialog currently showing or is null;
     * a second shown dialog replaces the first here.
     */
    public static ActiveDialog instance = null;
    private ActiveDialogListener activeDialogListener;
    private boolean isActiveing = false;

    @Bind(R.id.active_text)
    TextView activeText;
    @Bind(R.id.status_btn)
    ImageView statusBtn;
    @Bind(R.id.pro_bar)
    ProgressBar progressBar;
    @Bind(R.id.active_btn)
    Button activeBtn;
    @Bind(R.id.active_title_text)
    TextView activeTitleText;
    @Bind(R.id.dialog_icon)
    ImageView dialogIcon;

    private String serialNumber;

    @Override
    protected void initDialogView(View dialogView) {
    }

    @Subscribe
    public void onCameraDidDestroy(AirCameraDidDestroyEvent event) {
        dismiss();
    }

    @Override
    public void show(FragmentManager manager) {
        // Guarded because registering the same subscriber twice makes EventBus throw, which
        // repeated show calls would otherwise cause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        instance = this;
        super.show(manager);

    }

    @Override
    public void dismiss() {
        // Unregistering before dismiss stops later camera-destroy events from reaching a closed
        // dialog.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        instance = null;
        super.dismiss();
    }

    public void initActiveData() {
        this.serialNumber = serialNumber;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean needConsume = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    logger.d("KeyEvent.KEYCODE_BACK");
                    if (!isActiveing) {
                        AirApplication application = (AirApplication) Singleton.get(AirApplication.class);
                        application.quit();
                    }
                    // Back is consumed in both cases, so the dialog itself never closes on back.
                    needConsume = true;
                }
                return needConsume;
            }
        });
        return dialog;
    }

    @OnClick({R.id.active_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.active_btn:
                // The flag is raised before the listener runs, so a back press during activation
                // does not quit the app.
                isActiveing = true;
                setOnClickActive();
                activeDialogListener.onActiveClick();
                break;
        }
    }

    private void setOnClickActive() {
        activeText.setText(R.string.activeing);
        activeBtn.setVisibility(View.INVISIBLE);
        statusBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void activeSucess() {
        isActiveing = false;
        progressBar.setVisibility(View.GONE);
        activeText.setText(R.string.active_sucess);
        statusBtn.setVisibility(View.VISIBLE);
        statusBtn.setImageResource(R.mipmap.active_sucess);
        dismiss();
    }

    public void activeFail(int event) {
        // This overload clears the progress flag; the two-argument form and activeFailDisable
        // leave it as it is.
        isActiveing = false;
        activeFail(R.string.active_faile, event);
    }

    public void activeFail(Integer title, int event) {
        activeTitleText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        dialogIcon.setImageResource(R.mipmap.all_ic_error);
        // Appends the event code to the message; for example, event 5 gives the failure text
        // followed by " (5)".
        activeText.setText(getString(title) + " (" + event + ")");
        statusBtn.setVisibility(View.VISIBLE);
        statusBtn.setImageResource(R.mipmap.active_fail);
        activeBtn.setVisibility(View.VISIBLE);
        activeBtn.setText(R.string.retry);
    }

    /**
     * Reuses the failure layout with the region-error text, then hides the retry button and status
     * icon and shows the title again, so no retry is offered.
     */
    public void activeFailDisable(int event) {
        activeFail(R.string.active_region_error, event);
        activeTitleText.setVisibility(View.VISIBLE);
        activeBtn.setVisibility(View.INVISIBLE);
        statusBtn.setVisibility(View.GONE);
    }

    public interface ActiveDialogListener {
        void onActiveClick();
    }

    public void setActiveDialogListener(ActiveDialogListener activeDialogListener) {
        this.activeDialogListener = activeDialogListener;
    }

    /**
     * Carries a cancel flag and a message; as a non-static inner class, each instance holds a
     * reference to its dialog.
     */
    public class CancelActiveEvent {
        private boolean isCancel;
        private String msg;

        public CancelActiveEvent(boolean isCancel, String msg) {
            this.isCancel = isCancel;
            this.msg = msg;
        }

        public boolean isCancel() {
            return isCancel;
        }

        public String getMsg() {
            return msg;
        }
    }
}
