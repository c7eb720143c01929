/*
 * Dialog showing a tip message with an optional single button, whose clicks go to a
 * TipDialogListener. Texts given to initTexts before the view exists are applied in
 * initDialogView. updateTexts changes them once the views are bound.
 */
package com.melsatra.insta360air.widget.check_dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.widget.dialog.InstaDialog;

@LayoutId(R.layout.dialog_tip)
public class TipDialog extends InstaDialog {

    @Bind(R.id.tipTextView)
    TextView tipTextView;
    @Bind(R.id.button)
    Button button;

    private String initTip;
    private String initButtonStr;

    /**
     * Only stores the strings. It must be called before the dialog's view is built so that
     * initDialogView can apply them. A null buttonStr hides the button.
     */
    public void initTexts(String tip, String buttonStr) {
        initTip = tip;
        initButtonStr = buttonStr;
    }

    @Override
    protected void initDialogView(View rootView) {
        tipTextView.setText(initTip);

        if (initButtonStr == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(initButtonStr);
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes straight to the views, so they must already be bound. A null buttonStr hides the
     * button; otherwise the button is relabelled and shown again.
     */
    public void updateTexts(String tip, String buttonStr) {
        tipTextView.setText(tip);

        if (buttonStr == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(buttonStr);
            button.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.button)
    public void onButtonClick(View view) {
        // With no listener set, a click does nothing, and the dialog is not dismissed here in
        // either case.
        if (listener != null) {
            listener.onTipButtonClick();
        }
    }

    private TipDialogListener listener;

    public void setListener(TipDialogListener listener) {
        this.listener = listener;
    }

    public interface TipDialogListener {
        void onTipButtonClick();
    }

}
