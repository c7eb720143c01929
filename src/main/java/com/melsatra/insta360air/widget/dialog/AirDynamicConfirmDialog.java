/*
 * Builds a confirm dialog whose body is a list of text lines added at run time. The chained
 * setters and addText only record values and views in fields. onCreateView later inflates the
 * layout, moves the stored TextViews into the container and applies the recorded icon, labels and
 * visibility flags. A setting changed after the view is created is not shown until the view is
 * built again. The confirm and cancel buttons each report to the listener and then dismiss, while
 * the close icon only dismisses.
 */
package com.melsatra.insta360air.widget.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.util.StrKit;

import java.util.ArrayList;
import java.util.List;

public class AirDynamicConfirmDialog extends AirDialog {

    private LinearLayout mDialogContent;

    private ImageView mImageViewClose, mImageViewIcon;
    private Button mButtonConfirm, mButtonCancel;
    private AirDynamicConfirmDialogButtonClickListener mAirConfirmDialogButtonClickListener;

    /**
     * TextViews queued by addText, in the order they will be stacked in the container. The list
     * outlives any single created view, so the same TextViews are reused each time the view is
     * built.
     */
    private List<TextView> mTextViewList;
    private boolean isCloseVisible = false;
    private LinearLayout mLlContainer;

    /**
     * Default labels, replaced by setButtonConfirm and setButtonCancel. Both setters resolve the
     * string resource at the moment they are called, not when the view is built.
     */
    private String mButtonConfirmText = StrKit.getString(R.string.sure);
    private String mButtonCancelText = StrKit.getString(R.string.cancel);
    private boolean mCancelBtnVisible = true;
    private int mIconResId;

    public AirDynamicConfirmDialog() {
        mTextViewList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_air_dynamic_confirm, container, false);
        mImageViewClose = (ImageView) mDialogContent.findViewById(R.id.dialog_air_confirm_close);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_air_confirm_icon);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_air_confirm_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_air_confirm_cancel);
        mLlContainer = (LinearLayout) mDialogContent.findViewById(R.id.dialog_air_confirm_container);

        // INVISIBLE rather than GONE, so a hidden close icon or cancel button still takes up its
        // space in the layout.
        mImageViewClose.setVisibility(isCloseVisible ? View.VISIBLE : View.INVISIBLE);
        mButtonCancel.setVisibility(mCancelBtnVisible ? View.VISIBLE : View.INVISIBLE);

        for (int i = 0; i < mTextViewList.size(); i++) {
            TextView textView = mTextViewList.get(i);
            // A View can have only one parent. A TextView still attached to the container of an
            // earlier created view is detached first, because adding it directly would throw
            // IllegalStateException when the view is built again.
            if (textView.getParent() != null) {
                ((ViewGroup) textView.getParent()).removeView(textView);
            }
            mLlContainer.addView(textView);
        }

        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Uses whatever resource id setIcon stored. If setIcon was never called, the field still
        // holds its default of 0.
        mImageViewIcon.setImageResource(mIconResId);
        mButtonConfirm.setText(mButtonConfirmText);
        mButtonCancel.setText(mButtonCancelText);
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, the button still dismisses the dialog.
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

    public AirDynamicConfirmDialog setCloseVisible(boolean closeVisible) {
        isCloseVisible = closeVisible;
        return this;
    }

    public AirDynamicConfirmDialog setIcon(int resId) {
        mIconResId = resId;
        return this;
    }

    public AirDynamicConfirmDialog setButtonConfirm(int strId) {
        mButtonConfirmText = StrKit.getString(strId);
        return this;
    }

    public AirDynamicConfirmDialog setButtonCancel(int strId) {
        mButtonCancelText = StrKit.getString(strId);
        return this;
    }

    public AirDynamicConfirmDialog setAirConfirmDialogButtonClickListener(AirDynamicConfirmDialogButtonClickListener airConfirmDialogButtonClickListener) {
        mAirConfirmDialogButtonClickListener = airConfirmDialogButtonClickListener;
        return this;
    }

    public AirDynamicConfirmDialog setCancelBtnVisible(boolean cancelBtnVisible) {
        mCancelBtnVisible = cancelBtnVisible;
        return this;
    }

    /**
     * Each call appends one white, 14sp, wrap-content line built on the application context, so
     * lines appear top to bottom in call order. For example, addText(a).addText(b) shows a above
     * b. A null text leaves that TextView empty but still adds it to the list.
     */
    public AirDynamicConfirmDialog addText(String text) {
        TextView textView = new TextView(AirApplication.getInstance());
        textView.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        Log.i("weibo dialog", "addText zzz: " + textView.getTextSize());
        if (text != null) {
            textView.setText(text);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        mTextViewList.add(textView);
        return this;
    }

    /**
     * Callback for the two buttons. Each method is called before the dialog dismisses itself.
     */
    public interface AirDynamicConfirmDialogButtonClickListener {

        /**
         * Called when confirm was clicked.
         */
        void onConfirmClicked();

        /**
         * Called when cancel was clicked.
         */
        void onCancelClicked();
    }
}
