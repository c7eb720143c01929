/*
 * Shows a two-button dialog with fixed title and message text. OK shows a short toast and leaves
 * the dialog open, while cancel dismisses it.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.dialog_signout)
public class SignoutDialog extends InstaDialog {

    @Bind(R.id.titleTextView)
    TextView titleTextView;

    @Bind(R.id.messageTextView)
    TextView messageTextView;

    @Override
    protected void initDialogView(View view) {
        // Fixed strings replace whatever the layout defines each time the view is initialised.
        titleTextView.setText("标题");
        messageTextView.setText("消息啊");
    }

    @OnClick(R.id.okBtn)
    public void onOkButtonClick(View view) {
        Toast.makeText(getActivity(), "OK", Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.cancelBtn)
    public void onCancelButtonClick(View view) {
        dismiss();
    }
}
