/*
 * Shows a login-style prompt whose title, message, button labels and icon can be overridden before
 * it is shown. The configureDialog values are applied in initDialogView once the views are bound.
 * OK and cancel each dismiss the dialog and then notify the optional listener, while the close
 * icon only dismisses. The checkbox state is exposed through hideTip.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.dialog_login)
public class LoginDialog extends InstaDialog {

    private String title;
    private String message;
    /**
     * Drawable resource id for the icon; 0 keeps the layout's own image.
     */
    private int id;
    private String okBtnStr;
    private String cancelBtnStr;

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

    @Bind(R.id.cb_is_show_tip)
    CheckBox cbIsShowTip;

    @Bind(R.id.iv_close)
    ImageView ivClose;

    private LoginDialogListener mLoginDialogListener;

    public void configureDialog(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Unlike the two-argument overload, this also sets the button labels and the icon. The shorter
     * overload leaves any earlier values of these untouched.
     */
    public void configureDialog(String title, String message, String ok, String cancel, int id) {
        this.title = title;
        this.message = message;
        this.okBtnStr = ok;
        this.cancelBtnStr = cancel;
        this.id = id;
    }

    /**
     * Reads the bound checkbox, so it only works while the views are bound. It returns true when
     * the box is ticked.
     */
    public boolean hideTip() {
        return cbIsShowTip.isChecked();
    }

    @Override
    protected void initDialogView(View view) {
        // A null value keeps the text defined in the layout instead of clearing it.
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
        if (id != 0) {
            iconImageView.setImageResource(id);
        }
    }

    @OnClick(R.id.okBtn)
    public void onOkButtonClick(View view) {
        // The dialog is dismissed before the listener runs, so the callback sees it already
        // closing.
        dismiss();
        if (mLoginDialogListener != null) {
            mLoginDialogListener.onCcdConfirm();
        }
    }

    @OnClick(R.id.cancelBtn)
    public void onCancelButtonClick(View view) {
        dismiss();
        if (mLoginDialogListener != null) {
            mLoginDialogListener.onCCdCancel();
        }
    }

    /**
     * Closing through the icon dismisses without calling either listener method.
     */
    @OnClick(R.id.iv_close)
    public void onCloseClick(View view) {
        dismiss();
    }

    public void setLoginDialogListener(LoginDialogListener loginDialogListener) {
        mLoginDialogListener = loginDialogListener;
    }

    public interface LoginDialogListener {
        void onCcdConfirm();

        void onCCdCancel();
    }

}
