/*
 * Shows a status dialog with an icon, an optional message, up to two optional buttons and an
 * optional progress bar. setStitchUI stores the settings, and initDialogView applies them once the
 * views are bound. Both buttons go to one onClick that calls the matching method of the registered
 * listener.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.dialog_stitch)
public class StitchStateDialog extends InstaDialog {

    private String message;
    private String positiveButton;
    private String otherButton;
    /**
     * Drawable resource id; 0 leaves the layout's icon in place.
     */
    private int imageId;
    /**
     * Set by setStitchUI; when true, initDialogView shows proBar, otherwise it hides it.
     */
    private boolean isPr;

    @Bind(R.id.dialog_icon)
    ImageView dialogIcon;

    @Bind(R.id.active_text)
    TextView activeText;

    @Bind(R.id.desc_text)
    TextView descText;

    @Bind(R.id.cb_is_show_tip)
    CheckBox cbIsShowTip;

    @Bind(R.id.ll_not_show_tip)
    LinearLayout llNotShowTip;

    @Bind(R.id.status_btn)
    ImageView statusBtn;

    @Bind(R.id.pro_bar)
    ProgressBar proBar;

    @Bind(R.id.bottomlayout)
    LinearLayout bottomlayout;

    @Bind(R.id.export_bar)
    ProgressBar exportBar;

    @Bind(R.id.active_btn)
    Button activeBtn;

    @Bind(R.id.sureOrCancel)
    Button sureOrCancel;

    private StitchStateDialogListener stitchStateDialogListener;

    public void setStitchUI(String message, String positiveButton, String otherButton, int imageId, boolean isPr) {
        this.message = message;
        this.positiveButton = positiveButton;
        this.otherButton = otherButton;
        this.imageId = imageId;
        this.isPr = isPr;
    }

    @Override
    protected void initDialogView(View view) {
        if (imageId != 0) {
            dialogIcon.setImageResource(imageId);
        }
        // equalsIgnoreCase("") is simply an emptiness test. A null or empty message removes the
        // text view with GONE, so it takes no space.
        if (message != null&&!message.equalsIgnoreCase("")) {
            activeText.setText(message);
        } else {
            activeText.setVisibility(View.GONE);
        }
        if (positiveButton != null&&!positiveButton.equalsIgnoreCase("")) {
            activeBtn.setText(positiveButton);
        } else {
            // A missing label hides the button with INVISIBLE, so it still keeps its space in the
            // row. For example, passing "" for otherButton leaves a blank slot where sureOrCancel
            // would be.
            activeBtn.setVisibility(View.INVISIBLE);
        }
        if (otherButton != null&&!otherButton.equalsIgnoreCase("")) {
            sureOrCancel.setText(otherButton);
        } else {
            sureOrCancel.setVisibility(View.INVISIBLE);
        }
        if (isPr) {
            proBar.setVisibility(View.VISIBLE);
        } else {
            proBar.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.active_btn, R.id.sureOrCancel})
    public void onClick(View view) {
        // Calls the listener without a null check, so setStitchStateDialogListener is expected to
        // run before the buttons can be clicked. Neither branch dismisses the dialog, so closing
        // it is left to the listener.
        switch (view.getId()) {
            case R.id.active_btn:
                stitchStateDialogListener.onCcdConfirm();
                break;
            case R.id.sureOrCancel:
                stitchStateDialogListener.onCCdCancel();
                break;
            default:
                break;
        }
    }

    public void setStitchStateDialogListener(StitchStateDialogListener stitchStateDialogListener) {
        this.stitchStateDialogListener = stitchStateDialogListener;
    }

    public interface StitchStateDialogListener {
        void onCcdConfirm();

        void onCCdCancel();
    }
}
