/*
 * The setters only store values. initDialogView applies the title, description, icon and listener
 * when it builds the view, so setters called after that do not change a view already built.
 * Without a listener, the buttons only close the dialog.
 */
package com.melsatra.insta360air.widget.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;

/**
 * Confirm dialog with an icon, a title, a description and OK / Cancel; both buttons close it and
 * then tell the listener. Used to confirm cancelling an authorization and similar choices.
 */
@LayoutId(R.layout.dialog_fb_unbind)
public class FbUnbindDialog extends InstaDialog {

    /**
     * Kept in fields because the view does not exist yet when the setters are called.
     */
    private String title;
    private String titleDesc;
    private int iconResId;
    private FbUnbindDialogListener listener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTvTitleDesc(String titleDesc) {
        this.titleDesc = titleDesc;
    }

    public void setIvIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    /**
     * Replaces any earlier listener; null makes both buttons only dismiss.
     */
    public void setCommonConfirmDialogListener(FbUnbindDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initDialogView(View view) {
        ((TextView) view.findViewById(R.id.titleTextView)).setText(title);
        TextView descTextView = (TextView) view.findViewById(R.id.messageTextView);
        descTextView.setText(titleDesc);
        // an empty description leaves no gap
        descTextView.setVisibility(TextUtils.isEmpty(titleDesc) ? View.GONE : View.VISIBLE);
        // Zero means no icon was set, leaving the layout's own image in place.
        if (iconResId != 0) {
            ((ImageView) view.findViewById(R.id.iconImageView)).setImageResource(iconResId);
        }
        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss is requested before the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onfbUnbindConfirm();
                }
            }
        });
        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onfbUnbindCancel();
                }
            }
        });
    }

    /**
     * Each button click calls exactly one of these. Closing the dialog any other way calls neither
     * from this class.
     */
    public interface FbUnbindDialogListener {
        void onfbUnbindConfirm();

        void onfbUnbindCancel();
    }
}
