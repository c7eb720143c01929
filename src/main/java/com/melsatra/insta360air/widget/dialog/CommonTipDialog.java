/*
 * Shows a one-button tip with an optional icon, a title and a message. Callers store the icon,
 * title and message with configureDialog. initDialogView reads those fields and copies them into
 * the bound views, so values configured after it has run are not shown. Tapping OK dismisses the
 * dialog and then notifies the optional listener.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.dialog_common_tip)
public class CommonTipDialog extends InstaDialog {

    @Bind(R.id.iconImageView)
    ImageView iconImageView;
    @Bind(R.id.titleTextView)
    TextView titleTextView;
    @Bind(R.id.messageTextView)
    TextView messageTextView;

    /**
     * Boxed so that null can mean no icon: the two-argument configureDialog passes null, and the
     * layout's own image stays.
     */
    private Integer iconResId;
    private String title;
    private String message;

    private CommonTipListener commonTipListener;

    public void configureDialog(Integer iconResId, String title, String message) {
        this.iconResId = iconResId;
        this.title = title;
        this.message = message;
    }

    public void configureDialog(String title, String message) {
        configureDialog(null, title, message);
    }

    @Override
    protected void initDialogView(View rootView) {
        if (iconResId != null) {
            iconImageView.setImageResource(iconResId);
        }
        // A null title or message goes straight to setText, which shows empty text rather than the
        // layout's default.
        titleTextView.setText(title);
        messageTextView.setText(message);
    }

    @OnClick(R.id.okBtn)
    public void onOkButtonClick(View view) {
        // Dismissal is requested before the listener runs, and a missing listener simply means OK
        // only closes the dialog.
        dismiss();
        if (commonTipListener != null) {
            commonTipListener.onCommonTipDialogConfirm();
        }
    }

    public void setCommonTipListener(CommonTipListener commonTipListener) {
        this.commonTipListener = commonTipListener;
    }

    public interface CommonTipListener {
        void onCommonTipDialogConfirm();
    }
}
