/*
 * A configurable confirm dialog: callers chain setters that store title, description, link,
 * checkbox, button texts, icon, visibility flags and listeners in fields, then show it.
 * onCreateView copies those fields into the inflated views and wires the clicks, so values set
 * after the view is built do not appear until it is created again. Confirm and cancel each report
 * to one shared button listener and then dismiss. The close icon dismisses first and then reports,
 * while the link only reports. The checkbox state is read back from the live view through
 * isCheckBoxChecked.
 */
package com.melsatra.insta360air.ui.view.dialog;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.util.StrKit;

public class AirConfirmDialog extends AirBaseDialog {

    /**
     * Each listener is optional, and every call site checks it for null before invoking it.
     */
    private AirConfirmDialogLinkClickListener mAirConfirmDialogLinkClickListener;
    private AirConfirmDialogButtonClickListener mAirConfirmDialogButtonClickListener;
    private AirConfirmDialogBackCancelClickListener mAirConfirmDialogBackCancelClickListener;
    private AirConfirmDialogCloseButtonClickListener mAirConfirmDialogCloseButtonClickListener;

    /**
     * Defaults apply when the matching setter is never called: no close icon, empty title,
     * description and link, a hidden but pre-checked checkbox, and a visible cancel button.
     */
    private boolean isCloseVisible = false;
    private String mTitleText = "";
    private String mDescriptionText = "";
    private String mLinkText = "";
    /**
     * Field initializers run when the dialog object is constructed, so the checkbox, confirm and
     * cancel labels are resolved through StrKit then, unless a setter replaces them.
     */
    private String mCheckBoxText = StrKit.getString(R.string.not_show_tip);
    private boolean isCheckBoxChecked = true;
    private boolean isCheckBoxVisible = false;
    private String mButtonConfirmText = StrKit.getString(R.string.sure);
    private String mButtonCancelText = StrKit.getString(R.string.cancel);
    private boolean isCancelBtnVisible = true;
    /**
     * Stays 0 unless setIcon is called; onCreateView passes it to setImageResource as it is.
     */
    private int mIconResId;

    /**
     * Calls super first, then notifies the back-cancel listener if one is set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mAirConfirmDialogBackCancelClickListener != null) {
            mAirConfirmDialogBackCancelClickListener.onBackCancelClicked();
        }
    }

    /**************************************************  Show Part  **************************************************/

    private LinearLayout mDialogContent;

    /**
     * Bound in onCreateView, and null before the view has been created.
     */
    private ImageView mImageViewClose;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private TextView mTextViewLink;
    private CheckBox mCheckbox;
    private Button mButtonConfirm;
    private Button mButtonCancel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // init views
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_air_confirm, container, false);

        mImageViewClose = (ImageView) mDialogContent.findViewById(R.id.dialog_air_confirm_close);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_air_confirm_icon);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_air_confirm_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_air_confirm_description);
        mTextViewLink = (TextView) mDialogContent.findViewById(R.id.dialog_air_confirm_link);
        mCheckbox = (CheckBox) mDialogContent.findViewById(R.id.dialog_air_confirm_checkbox);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_air_confirm_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_air_confirm_cancel);

        // visibility
        mImageViewClose.setVisibility(isCloseVisible ? View.VISIBLE : View.INVISIBLE);
        // The close icon above and this cancel button use INVISIBLE when hidden, so they keep
        // their space in the layout; the checkbox below uses GONE and collapses instead.
        mButtonCancel.setVisibility(isCancelBtnVisible?View.VISIBLE:View.INVISIBLE);

        //关闭按钮的点击事件
        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dismisses before notifying its listener, the reverse of the order used by
                // confirm and cancel.
                dismiss();
                if (mAirConfirmDialogCloseButtonClickListener != null) {
                    mAirConfirmDialogCloseButtonClickListener.onCloseClicked();
                }
            }
        });

        // set text & icon
        mImageViewIcon.setImageResource(mIconResId);
        mTextViewTitle.setText(mTitleText);
        // If setting the description throws Resources.NotFoundException, it is hidden with
        // INVISIBLE and keeps its space. Otherwise it is forced visible, even when the text is
        // empty.
        try {
            mTextViewDescription.setText(mDescriptionText);
            mTextViewDescription.setVisibility(View.VISIBLE);
        } catch (Resources.NotFoundException exception) {
            mTextViewDescription.setVisibility(View.INVISIBLE);
        }
        //设置TextView可滑动
        mTextViewDescription.setMovementMethod(ScrollingMovementMethod.getInstance());

        mTextViewLink.setText(mLinkText);
        // The link never dismisses the dialog; a tap reaches the link listener only if one was
        // set.
        mTextViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAirConfirmDialogLinkClickListener != null) {
                    mAirConfirmDialogLinkClickListener.onLinkClicked();
                }
            }
        });

        mCheckbox.setText(mCheckBoxText);
        // The checked state is applied even while the checkbox is hidden, so with the defaults a
        // hidden checkbox still reads as checked.
        mCheckbox.setChecked(isCheckBoxChecked);
        mCheckbox.setVisibility(isCheckBoxVisible ? View.VISIBLE : View.GONE);

        mButtonConfirm.setText(mButtonConfirmText);
        mButtonCancel.setText(mButtonCancelText);

        // The listener runs before dismiss, so it can still read isCheckBoxChecked from the live
        // view.
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAirConfirmDialogButtonClickListener != null) {
                    mAirConfirmDialogButtonClickListener.onConfirmClicked();
                }
                dismiss();
            }
        });

        // Same order as confirm, but it calls onCancelClicked on the same shared listener.
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAirConfirmDialogButtonClickListener != null) {
                    mAirConfirmDialogButtonClickListener.onCancelClicked();
                }
                dismiss();
            }
        });

        // Back press and outside touches cannot close this dialog; it closes through the dismiss
        // calls on the buttons and the close icon.
        setCancelable(false);

        return mDialogContent;

    }

    /**************************************************  Set Part  **************************************************/

    public AirConfirmDialog setCloseVisible(boolean isCloseVisible) {
        // Like every setter here, this only stores a field and returns this for chaining. Call it
        // before the view is created, because onCreateView is where the fields reach the views.
        this.isCloseVisible = isCloseVisible;
        return this;

    }

    public AirConfirmDialog setIcon(int iconResId){
        mIconResId = iconResId;
        return this;
    }

    public AirConfirmDialog setTitle(int titleResId) {
        // The int overloads resolve the string through StrKit at call time, not when the view is
        // built.
        mTitleText = StrKit.getString(titleResId);
        return this;
    }

    public AirConfirmDialog setTitle(String title) {
        mTitleText = title;
        return this;
    }

    public AirConfirmDialog setDescription(int descriptionResId) {
        mDescriptionText = StrKit.getString(descriptionResId);
        return this;
    }

    public AirConfirmDialog setDescription(String description) {
        mDescriptionText = description;
        return this;
    }

    public AirConfirmDialog setLink(int linkResId) {
        mLinkText = StrKit.getString(linkResId);
        return this;
    }

    public AirConfirmDialog setLink(String link) {
        mLinkText = link;
        return this;
    }

    public AirConfirmDialog setCheckBoxText(int checkBoxResId) {
        this.mCheckBoxText = StrKit.getString(checkBoxResId);
        return this;
    }

    public AirConfirmDialog setButtonConfirm(String buttonConfirm) {
        this.mButtonConfirmText = buttonConfirm;
        return this;
    }

    public AirConfirmDialog setButtonCancel(String buttonCancel) {
        this.mButtonCancelText = buttonCancel;
        return this;
    }

    public AirConfirmDialog setCheckBoxChecked(boolean isCheckBoxChecked) {
        this.isCheckBoxChecked = isCheckBoxChecked;
        return this;
    }

    public AirConfirmDialog setCheckBoxVisible(boolean isCheckBoxVisible) {
        this.isCheckBoxVisible = isCheckBoxVisible;
        return this;
    }

    /**
     * Reads the live CheckBox, not the isCheckBoxChecked field, so mCheckbox must already be bound
     * by onCreateView. The setter only supplies the starting state, which the user may then
     * change.
     */
    public boolean isCheckBoxChecked() {
        return mCheckbox.isChecked();
    }

    public AirConfirmDialog setButtonConfirm(int buttonConfirm) {
        mButtonConfirmText = StrKit.getString(buttonConfirm);
        return this;
    }

    public AirConfirmDialog setButtonCancel(int buttonCancel) {
        mButtonCancelText = StrKit.getString(buttonCancel);
        return this;
    }

    public AirConfirmDialog setAirConfirmDialogLinkClickListener(AirConfirmDialogLinkClickListener listener) {
        mAirConfirmDialogLinkClickListener = listener;
        return this;
    }

    /**
     * One listener receives both confirm and cancel taps.
     */
    public AirConfirmDialog setAirConfirmDialogButtonClickListener(AirConfirmDialogButtonClickListener listener) {
        mAirConfirmDialogButtonClickListener = listener;
        return this;
    }

    public AirConfirmDialog setAirConfirmDialogBackCancelClickListener(AirConfirmDialogBackCancelClickListener listener) {
        mAirConfirmDialogBackCancelClickListener = listener;
        return this;
    }
    public AirConfirmDialog setAirConfirmDialogCloseButtonClickListener(AirConfirmDialogCloseButtonClickListener listener) {
        mAirConfirmDialogCloseButtonClickListener = listener;
        return this;
    }
    /**
     * Passing false hides the cancel button with INVISIBLE, so it keeps its space in the layout.
     */
    public AirConfirmDialog setCancelBtnVisible(boolean  isCancelBtnVisible){
        this.isCancelBtnVisible = isCancelBtnVisible;
        return this;
    }

    /**************************************************  Listener Part  **************************************************/

    public interface AirConfirmDialogLinkClickListener {
        void onLinkClicked();
    }

    public interface  AirConfirmDialogCloseButtonClickListener {
        void onCloseClicked();
    }

    /**
     * Implementers must provide both callbacks; each runs just before the dialog dismisses.
     */
    public interface AirConfirmDialogButtonClickListener {
        void onCancelClicked();
        void onConfirmClicked();
    }

    /**
     * Invoked from onCancel after the superclass handling.
     */
    public interface AirConfirmDialogBackCancelClickListener{
        void onBackCancelClicked();
    }

}
