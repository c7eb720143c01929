/*
 * Shows a one-button guide dialog with a checkbox that records whether the prompt should not
 * appear again. The views and handlers are wired by the layout and the ButterKnife bindings, so
 * initDialogView has nothing to do. The OK button dismisses the dialog and then tells the
 * listener.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.dialog_antishake_guide)
public class AntishakeGuideDialog extends InstaDialog {


    @Bind(R.id.not_prompt_cb)
    CheckBox notPromptCb;
    @Bind(R.id.tv_click_service_agreement)
    TextView tvClickServiceAgreement;
    @Bind(R.id.okBtn)
    Button okBtn;
    @Bind(R.id.ll_bottom_part)
    LinearLayout llBottomPart;
    @Bind(R.id.iconImageView)
    ImageView iconImageView;
    @Bind(R.id.messageTextView)
    TextView messageTextView;
    private AntishakeGuideDialogListener mAntishakeGuideDialogListener;


    @Override
    protected void initDialogView(View contentView) {
    }


    @OnClick(R.id.okBtn)
    public void onViewClicked() {
        // Dismisses before notifying. setAntishakeGuideDialogListener must have been called first,
        // since the listener is used here without a null check.
        dismiss();
        mAntishakeGuideDialogListener.onAntishakeGuideDialogConfirm();
    }


    @OnCheckedChanged(R.id.not_prompt_cb)
    public void onNotPromptCb(CompoundButton buttonView, boolean isChecked) {
        // Stores the checkbox state on every change, so unchecking after checking writes false
        // back under the same key.
        AppValue.setAsBoolean("ANTI_SHAKE_DIALOG", isChecked);
    }

    public void setAntishakeGuideDialogListener(AntishakeGuideDialogListener antishakeGuideDialogListener) {
        mAntishakeGuideDialogListener = antishakeGuideDialogListener;
    }

    public interface AntishakeGuideDialogListener {


        /**
         * Called when confirm was clicked.
         */
        void onAntishakeGuideDialogConfirm();
    }
}
