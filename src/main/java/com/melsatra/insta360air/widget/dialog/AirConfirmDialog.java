/*
 * Builds a blurred confirm dialog from values stored by chained setters: icon, title, description,
 * link, an optional checkbox, confirm and cancel buttons, and a close icon. The setters only
 * record values, and onCreateView copies them into freshly inflated views. Configuration therefore
 * has to happen before the dialog creates its view, and later calls do not touch a view already
 * built. Confirm and cancel both notify the button listener and then dismiss, while the link only
 * notifies its own listener and leaves the dialog open.
 */
package com.melsatra.insta360air.widget.dialog;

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

public class AirConfirmDialog extends AirDialog {

    private LinearLayout mDialogContent;
    private ImageView mImageViewClose;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private TextView mTextViewLink;
    private CheckBox mCheckbox;
    private Button mButtonConfirm;
    private Button mButtonCancel;

    private boolean isCloseVisible = false;
    /**
     * Stays 0 unless setIcon is called; setImageResource with 0 leaves the icon empty.
     */
    private int mIconResId;
    private String mTitleText = "";
    private String mDescriptionText = "";
    private String mLinkText = "";
    /**
     * These defaults are resolved through StrKit when the dialog object is constructed; the
     * checkbox starts checked but hidden.
     */
    private String mCheckBoxText = StrKit.getString(R.string.not_show_tip);
    private boolean isCheckBoxChecked = true;
    private boolean isCheckBoxVisible = false;
    private String mButtonConfirmText = StrKit.getString(R.string.sure);
    private String mButtonCancelText = StrKit.getString(R.string.cancel);
    private boolean mCancelBtnVisible = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_air_confirm, container, false);
        mImageViewClose = (ImageView) mDialogContent.findViewById(R.id.dialog_air_confirm_close);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_air_confirm_icon);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_air_confirm_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_air_confirm_description);
        mTextViewLink = (TextView) mDialogContent.findViewById(R.id.dialog_air_confirm_link);
        mCheckbox = (CheckBox) mDialogContent.findViewById(R.id.dialog_air_confirm_checkbox);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_air_confirm_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_air_confirm_cancel);

        // INVISIBLE rather than GONE keeps the close icon's space in the layout, and the same
        // holds for the hidden cancel button below.
        mImageViewClose.setVisibility(isCloseVisible ? View.VISIBLE : View.INVISIBLE);

        mButtonCancel.setVisibility(mCancelBtnVisible ? View.VISIBLE : View.INVISIBLE);

        // The close icon dismisses without calling either listener, so neither confirm nor cancel
        // is reported.
        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mImageViewIcon.setImageResource(mIconResId);
        mTextViewTitle.setText(mTitleText);

        // A Resources.NotFoundException here hides the description instead of aborting view
        // creation.
        try {
            mTextViewDescription.setText(mDescriptionText);
            mTextViewDescription.setVisibility(View.VISIBLE);
        } catch (Resources.NotFoundException e) {
            mTextViewDescription.setVisibility(View.INVISIBLE);
        }
        // Lets a long description scroll inside its TextView.
        mTextViewDescription.setMovementMethod(ScrollingMovementMethod.getInstance());

        mTextViewLink.setText(mLinkText);
        mTextViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAirConfirmDialogLinkClickListener != null) {
                    mAirConfirmDialogLinkClickListener.onLinkClicked();
                }
            }
        });
        mCheckbox.setText(mCheckBoxText);
        mCheckbox.setChecked(isCheckBoxChecked);
        // Unlike the close icon and cancel button, GONE removes the checkbox's space when it is
        // hidden.
        mCheckbox.setVisibility(isCheckBoxVisible ? View.VISIBLE : View.GONE);
        mButtonConfirm.setText(mButtonConfirmText);
        mButtonCancel.setText(mButtonCancelText);

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still read isCheckBoxChecked from
                // the live view.
                if (mAirConfirmDialogButtonClickListener != null) {
                    mAirConfirmDialogButtonClickListener.onConfirmClicked();
                }
                dismiss();
            }
        });
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAirConfirmDialogButtonClickListener != null) {
                    mAirConfirmDialogButtonClickListener.onCancelClicked();
                }
                dismiss();
            }
        });

        return mDialogContent;
    }

    /**
     * Each setter returns this for chaining, for example new
     * AirConfirmDialog().setTitle(...).setCancelBtnVisible(false), and affects only views created
     * afterwards.
     */
    public AirConfirmDialog setCloseVisible(boolean isCloseVisible) {
        this.isCloseVisible = isCloseVisible;
        return this;
    }

    public AirConfirmDialog setIcon(int iconResId) {
        mIconResId = iconResId;
        return this;
    }

    /**
     * Resource-id overloads resolve the string at call time, not when the view is built.
     */
    public AirConfirmDialog setTitle(int titleResId) {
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
        mCheckBoxText = StrKit.getString(checkBoxResId);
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

    public AirConfirmDialog setButtonConfirm(int buttonConfirm) {
        mButtonConfirmText = StrKit.getString(buttonConfirm);
        return this;
    }

    public AirConfirmDialog setButtonCancel(int buttonCancel) {
        mButtonCancelText = StrKit.getString(buttonCancel);
        return this;
    }

    /**
     * Optional; when null, a link tap does nothing.
     */
    private AirConfirmDialogLinkClickListener mAirConfirmDialogLinkClickListener;

    public interface AirConfirmDialogLinkClickListener {
        void onLinkClicked();
    }

    public AirConfirmDialog setAirConfirmDialogLinkClickListener(AirConfirmDialogLinkClickListener airConfirmDialogLinkClickListener) {
        mAirConfirmDialogLinkClickListener = airConfirmDialogLinkClickListener;
        return this;
    }

    /**
     * Optional; when null, confirm and cancel just dismiss.
     */
    private AirConfirmDialogButtonClickListener mAirConfirmDialogButtonClickListener;

    public interface AirConfirmDialogButtonClickListener {
        void onConfirmClicked();

        void onCancelClicked();
    }

    public AirConfirmDialog setAirConfirmDialogButtonClickListener(AirConfirmDialogButtonClickListener airConfirmDialogButtonClickListener) {
        mAirConfirmDialogButtonClickListener = airConfirmDialogButtonClickListener;
        return this;
    }

    /**
     * mCheckbox is assigned only in onCreateView, so calling this earlier leaves no view to read.
     */
    public boolean isCheckBoxChecked() {
        return mCheckbox.isChecked();
    }

    public AirConfirmDialog setCancelBtnVisible(boolean cancelBtnVisible) {
        mCancelBtnVisible = cancelBtnVisible;
        return this;
    }
}
