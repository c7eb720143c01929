/*
 * Shows a confirm dialog with a title, message, icon, and OK and Cancel buttons, built on
 * KeepInstaDialog. Callers first set the texts, an icon id and the button visibility.
 * initDialogView then applies them, changing only views whose value was given, so anything left
 * null or 0 keeps the layout's default. The update methods change views that already exist and do
 * nothing while the fields are null. Button taps only call the listener; neither handler dismisses
 * the dialog.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.dialog_common_confirm)
public class DeviceCheckDialog extends KeepInstaDialog {

    @Bind(R.id.titleTextView)
    TextView titleTextView;
    @Bind(R.id.messageTextView)
    TextView messageTextView;
    @Bind(R.id.iconImageView)
    ImageView iconImageView;
    @Bind(R.id.okBtn)
    Button okBtn;
    @Bind(R.id.cancelBtn)
    Button cancelBtn;

    /**
     * Optional; when none is set, both buttons do nothing on tap.
     */
    private CommonConfirmDialogListener commonConfirmDialogListener;
    private String title;
    private String message;
    private String okBtnStr;
    private String cancelBtnStr;
    /**
     * Drawable resource id for the icon; 0 keeps the layout's image.
     */
    private int id;
    /**
     * Both buttons start visible. These flags only take effect if they are set before
     * initDialogView runs; afterwards, use the update methods.
     */
    private boolean okBtnVisible = true;
    private boolean cancelBtnVisible = true;

    /**
     * Leaves okBtnStr, cancelBtnStr and id as they were, so values from an earlier five-argument
     * call are kept.
     */
    public void configureDialog(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void configureDialog(String title, String message, String okBtnStr, String cancelBtnStr, int id) {
        this.title = title;
        this.message = message;
        this.okBtnStr = okBtnStr;
        this.cancelBtnStr = cancelBtnStr;
        this.id = id;
    }

    @Override
    protected void initDialogView(View rootView) {
        // Skipping null instead of calling setText(null) keeps the layout's default text for
        // anything that was not configured.
        if (title != null) {
            titleTextView.setText(title);
        }
        if (message != null) {
            messageTextView.setText(message);
        }

        if (okBtnStr != null) {
            okBtn.setText(okBtnStr);
        }

        if (cancelBtnStr != null) {
            cancelBtn.setText(cancelBtnStr);
        }

        // Example: after configureDialog("T", "M"), id is still 0, so the icon stays as the layout
        // defines it.
        if (id != 0) {
            iconImageView.setImageResource(id);
        }

        if (okBtnVisible) {
            okBtn.setVisibility(View.VISIBLE);
        } else {
            okBtn.setVisibility(View.GONE);
        }

        if (cancelBtnVisible) {
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.okBtn)
    public void onOkButtonClick(View view) {
        if (commonConfirmDialogListener != null) {
            commonConfirmDialogListener.onCommonConfirmDialogConfirm();
        }
    }

    @OnClick(R.id.cancelBtn)
    public void onCancelButtonClick(View view) {
        if (commonConfirmDialogListener != null) {
            commonConfirmDialogListener.onCommonConfirmDialogCancel();
        }
    }

    public void setCommonConfirmDialogListener(CommonConfirmDialogListener commonConfirmDialogListener) {
        this.commonConfirmDialogListener = commonConfirmDialogListener;
    }

    public interface CommonConfirmDialogListener {
         void onCommonConfirmDialogConfirm();
         void onCommonConfirmDialogCancel();
    }

    public void setOkBtnVisible(boolean okBtnVisible) {
        this.okBtnVisible = okBtnVisible;
    }

    public void setCancelBtnVisible(boolean cancelBtnVisible) {
        this.cancelBtnVisible = cancelBtnVisible;
    }

    /**
     * The guard drops calls made before binding or after unbind. The new text is not stored in
     * title, so if initDialogView runs again the configured title comes back.
     */
    public void updateTitleText(String titleStr) {
        if (titleTextView != null) {
            titleTextView.setText(titleStr);
        }
    }

    /**
     * Same guard as updateTitleText; cancelBtnStr is left unchanged.
     */
    public void updatCancelBtnText(String cancelStr) {
        if (cancelBtn != null) {
            cancelBtn.setText(cancelStr);
        }
    }
    /**
     * A hidden button uses GONE and frees its space. The cancelBtnVisible flag is not updated.
     */
    public void updateCancelBtnVisible(boolean updateCancelBtnVisible) {
        if (cancelBtn != null) {
            if (updateCancelBtnVisible){
                cancelBtn.setVisibility(View.VISIBLE);
            }else{
                cancelBtn.setVisibility(View.GONE);
            }
        }
    }

    public void updateOkBtnVisible(boolean updateOkBtnVisible) {
        if (okBtn != null) {
            if (updateOkBtnVisible){
                okBtn.setVisibility(View.VISIBLE);
            }else{
                okBtn.setVisibility(View.GONE);
            }
        }
    }

}
