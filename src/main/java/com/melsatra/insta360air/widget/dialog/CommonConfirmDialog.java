/*
 * Confirmation dialog with a title, message, icon, ok and cancel buttons, and an optional link
 * text whose clicks go to a separate OnLinkClickListener. Settings are stored through
 * configureDialog and the setters and applied when initDialogView runs. The update methods act on
 * the bound views afterwards. Either button dismisses the dialog and then informs the
 * CommonConfirmDialogListener, if one is set.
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
public class CommonConfirmDialog extends KeepInstaDialog {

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
    @Bind(R.id.tv_click_service_agreement)
    TextView tvClickHere;

    private String title;
    private String message;
    private String okBtnStr;// 确认按钮上文字，null则使用默认文字
    private String cancelBtnStr;// 取消按钮上文字，null则使用默认文字
    /**
     * Drawable resource for the icon. 0 leaves the image that the layout itself provides.
     */
    private int id;
    private CommonConfirmDialogListener commonConfirmDialogListener;
    private boolean okBtnVisible = true;
    private boolean cancelBtnVisible = true;
    /**
     * The link text starts hidden and is shown only if setClickHereTvVisible(true) is called
     * before initDialogView.
     */
    private boolean clickHereTvVisible = false;
    private OnLinkClickListener mOnLinkClickListener;

    public void configureDialog(String title, String message) {
        // Sets only title and message. Button texts, icon and visibility flags from earlier calls
        // stay as they were.
        this.title = title;
        this.message = message;
    }

    /**
     * @param Ok_Btn  确认按钮上文字，null则使用默认文字
     * @param Cancel  取消按钮上文字，null则使用默认文字
     */
    public void configureDialog(String title, String message, String Ok_Btn, String Cancel, int id) {
        // A null Ok_Btn or Cancel keeps the layout's button text, and id = 0 keeps its icon.
        this.title = title;
        this.message = message;
        this.okBtnStr = Ok_Btn;
        this.cancelBtnStr = Cancel;
        this.id = id;
    }


    @Override
    protected void initDialogView(View rootView) {

        // Null fields are skipped, so the layout's own text stays in place.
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
        if (okBtnVisible) { // 是否显示okBtn
            okBtn.setVisibility(View.VISIBLE);
        } else {
            okBtn.setVisibility(View.GONE);
        }
        if (cancelBtnVisible) { // 是否显示cancelBtn
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
        // The link text's visibility comes only from clickHereTvVisible. No update method changes
        // it after this point.
        if (clickHereTvVisible) {
            tvClickHere.setVisibility(View.VISIBLE);
        } else {
            tvClickHere.setVisibility(View.GONE);
        }
    }

    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        mOnLinkClickListener = onLinkClickListener;
    }

    public void setClickHereTvVisible(boolean clickHereTvVisible) {
        this.clickHereTvVisible = clickHereTvVisible;
    }

    @OnClick(R.id.okBtn)
    public void onOkButtonClick(View view) {
        // Dismisses before notifying. With no listener set, the button only closes the dialog.
        dismiss();
        if (commonConfirmDialogListener != null) {
            commonConfirmDialogListener.onCommonConfirmDialogConfirm();
        }
    }

    @OnClick(R.id.cancelBtn)
    public void onCancelButtonClick(View view) {
        dismiss();
        if (commonConfirmDialogListener != null) {
            commonConfirmDialogListener.onCommonConfirmDialogCancel();
        }
    }

    @OnClick(R.id.tv_click_service_agreement)
    public void onLinkClick(View view) {
        // There is no null check here, so setOnLinkClickListener must have been called whenever
        // the link text is made visible.
        mOnLinkClickListener.onLinkClickListener();
    }

    public void setCommonConfirmDialogListener(CommonConfirmDialogListener commonConfirmDialogListener) {
        this.commonConfirmDialogListener = commonConfirmDialogListener;
    }

    public interface CommonConfirmDialogListener {

        void onCommonConfirmDialogConfirm();

        void onCommonConfirmDialogCancel();

    }

    /**
     * Only stores the flag, which initDialogView applies. For a dialog that is already shown, use
     * updateOkBtnVisible.
     */
    public void setOkBtnVisible(boolean okBtnVisible) {
        this.okBtnVisible = okBtnVisible;
    }

    public void setCancelBtnVisible(boolean cancelBtnVisible) {
        this.cancelBtnVisible = cancelBtnVisible;
    }


    public void updateTitleText(String newTitle) {
        // Does nothing if the views are not bound yet, and the new text is not kept for
        // initDialogView.
        if (titleTextView != null) {
            titleTextView.setText(newTitle);
        }
    }

    public void updatCancelBtnText(String newText) {
        if (cancelBtn != null) {
            cancelBtn.setText(newText);
        }
    }

    public void updateCancelBtnVisible(boolean cancelBtnVisible) {
        // Changes only the view; cancelBtnVisible keeps its old value for any later run of
        // initDialogView.
        if (cancelBtn != null) {
            if (cancelBtnVisible) {
                cancelBtn.setVisibility(View.VISIBLE);
            } else {
                cancelBtn.setVisibility(View.GONE);
            }
        }
    }

    public void updateOkBtnVisible(boolean okBtnVisible) {
        if (okBtn != null) {
            if (okBtnVisible) {
                okBtn.setVisibility(View.VISIBLE);
            } else {
                okBtn.setVisibility(View.GONE);
            }
        }
    }

    public interface OnLinkClickListener {
        void onLinkClickListener();
    }
}
