/*
 * Confirmation dialog with a title, message, icon, ok and cancel buttons, and an optional "don't
 * ask again" checkbox. The checkbox state is saved through AppValue under a key the caller
 * supplies. Callers store texts, icon id, visibility flags and that key via configureDialog and
 * the setters before the view is built, and initDialogView then applies them. The update methods
 * act on the bound views afterwards. Either button dismisses the dialog first and then notifies
 * the CommonConfirmDialogListener, if one is set.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.dialog_common_confirm)
public class CommonCheckboxDialog extends KeepInstaDialog {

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
    @Bind(R.id.not_prompt_cb)
    CheckBox notPromptCb;

    private String title;
    private String message;
    private String okBtnStr;            // 确认按钮上文字，null则使用默认文字
    private String cancelBtnStr;        // 取消按钮上文字，null则使用默认文字
    /**
     * Drawable resource for the icon. 0 keeps the default problem icon.
     */
    private int id;
    private CommonConfirmDialogListener commonConfirmDialogListener;
    private boolean okBtnVisible = true;
    private boolean cancelBtnVisible = true;
    /**
     * Preference key for the checkbox. When it is null the checkbox is hidden; otherwise the
     * checked state is written under this key.
     */
    private String notPromptCbKey;

    /**
     * Sets the key to null, which hides the checkbox. Button texts, icon and visibility flags set
     * earlier are left as they are.
     */
    public void configureDialog(String title, String message) {
        this.title = title;
        this.message = message;
        this.notPromptCbKey = null;//不显示“不再询问”的checkbox
    }

    public void configureDialog(String title, String message, String notPromptCbKey) {//显示“不再询问”的checkbox
        this.title = title;
        this.message = message;
        this.notPromptCbKey = notPromptCbKey;
    }

    /**
     * @param Ok_Btn  确认按钮上文字，null则使用默认文字
     * @param Cancel  取消按钮上文字，null则使用默认文字
     */
    public void configureDialog(String title, String message, String Ok_Btn, String Cancel, int id, String checkBox) {
        // Replaces every setting in one call. Passing 0 for id keeps the default icon, and null
        // for checkBox hides the checkbox.
        this.title = title;
        this.message = message;
        this.okBtnStr = Ok_Btn;
        this.cancelBtnStr = Cancel;
        this.id = id;
        this.notPromptCbKey = checkBox;
    }


    @Override
    protected void initDialogView(View rootView) {

        // Null title or message are skipped, so the layout's own text remains in place.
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

        // The default icon is always set first and is replaced only when id is non-zero.
        iconImageView.setImageResource(R.mipmap.all_ic_problem);
        if (id != 0) {
            iconImageView.setImageResource(id);
        }
        // The visibility flags are read here only. Changes made through the setters after this
        // point have no effect until initDialogView runs again.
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
        // checkbox， 该变量为null 就不显示该checkbox
        if (notPromptCbKey == null) {
            notPromptCb.setVisibility(View.GONE);
        } else {
            notPromptCb.setVisibility(View.VISIBLE);
            // A CompoundButton holds one checked-change listener, so this replaces the one
            // attached when the views were bound. Both write isChecked under notPromptCbKey, so
            // the stored value is the same either way.
            notPromptCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppValue.setAsBoolean(notPromptCbKey, isChecked);
                }
            });
        }

    }

    @OnCheckedChanged(R.id.not_prompt_cb)
    public void onNotPromptCb(CompoundButton buttonView, boolean isChecked) {
        AppValue.setAsBoolean(notPromptCbKey, isChecked);
    }

    @OnClick(R.id.okBtn)
    public void onOkButtonClick(View view) {
        // Dismisses before notifying, so anything the listener does happens after this dialog has
        // been told to close.
        dismiss();
        if (commonConfirmDialogListener != null) {
            commonConfirmDialogListener.onCommonConfirmDialogConfirm();
        }
    }

    @OnClick(R.id.cancelBtn)
    public void onCancelButtonClick(View view) {
        // Cancel follows the same order: the dialog is dismissed first, then the cancel callback
        // runs if a listener is set.
        dismiss();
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

    /**
     * Only stores the flag, which initDialogView applies. For a dialog that is already built, use
     * updateOkBtnVisible.
     */
    public void setOkBtnVisible(boolean okBtnVisible) {
        this.okBtnVisible = okBtnVisible;
    }

    public void setCancelBtnVisible(boolean cancelBtnVisible) {
        this.cancelBtnVisible = cancelBtnVisible;
    }


    public void updateTitleText(String newTitle) {
        // The null check lets this run before the views are bound. In that case it does nothing,
        // and the text is not kept for later.
        if (titleTextView != null) {
            titleTextView.setText(newTitle);
        }
    }

    public void updatCancelBtnText(String newText) {
        // Same guard as updateTitleText: without a bound button the new text is dropped rather
        // than stored.
        if (cancelBtn != null) {
            cancelBtn.setText(newText);
        }
    }

    public void updateCancelBtnVisible(boolean cancelBtnVisible) {
        // Changes only the view, not cancelBtnVisible, so a later run of initDialogView would
        // apply the stored flag again.
        if (cancelBtn != null) {
            if (cancelBtnVisible) {
                cancelBtn.setVisibility(View.VISIBLE);
            } else {
                cancelBtn.setVisibility(View.GONE);
            }
        }
    }

    public void updateOkBtnVisible(boolean okBtnVisible) {
        // Like updateCancelBtnVisible, this leaves okBtnVisible unchanged and does nothing before
        // binding.
        if (okBtn != null) {
            if (okBtnVisible) {
                okBtn.setVisibility(View.VISIBLE);
            } else {
                okBtn.setVisibility(View.GONE);
            }
        }
    }
}
