package com.melsatra.insta360air.widget.dialog;

import android.view.View;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;

/**
 * One-time guide to the live animation feature of the capture screen; OK closes it and tells the
 * listener, which records that the guide was seen.
 */
@LayoutId(R.layout.dialog_live_animition_guide)
public class LiveAnimitionGuideDialog extends InstaDialog {

    /**
     * Optional. With no listener, OK only closes the dialog.
     */
    private LiveAnimitionGuideDialogListener listener;

    public void setLiveAnimitionGuideDialogListener(LiveAnimitionGuideDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initDialogView(View view) {
        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told, so the listener sees it
                // already closing.
                dismiss();
                if (listener != null) {
                    listener.onLiveAnimitionGuideDialogConfirm();
                }
            }
        });
    }

    /**
     * Called once for each press of OK.
     */
    public interface LiveAnimitionGuideDialogListener {
        void onLiveAnimitionGuideDialogConfirm();
    }
}
