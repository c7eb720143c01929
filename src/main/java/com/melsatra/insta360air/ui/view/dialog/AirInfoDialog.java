/*
 * Shows a dark confirm dialog with an optional close icon, an icon, stacked lines of white text
 * and confirm/cancel buttons. Callers configure it through chained setters and addText before it
 * is shown, because every stored value is applied to the views only in onCreateView. addText
 * builds the TextViews ahead of time and keeps them in a list, and onCreateView attaches them to
 * the container in the order they were added. The confirm and cancel buttons report to an optional
 * AirInfoDialogButtonClickListener and then close the dialog, while the close icon only closes it.
 */
package com.melsatra.insta360air.ui.view.dialog;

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

public class AirInfoDialog extends AirBaseDialog {

    private LinearLayout mDialogContent;
    private ImageView mImageViewClose;
    private ImageView mImageViewIcon;
    private Button mButtonConfirm;
    private Button mButtonCancel;
    private int mIconResId;
    /**
     * Button labels default to the shared sure and cancel strings, resolved when the dialog object
     * is constructed; setButtonConfirm and setButtonCancel replace them by resource id.
     */
    private String mButtonConfirmText = StrKit.getString(R.string.sure);
    private String mButtonCancelText = StrKit.getString(R.string.cancel);
    /**
     * The close icon starts hidden and the cancel button starts shown; hiding uses INVISIBLE
     * rather than GONE, so each keeps its place in the layout.
     */
    private boolean isCloseVisible = false;
    private boolean mCancelBtnVisible = true;

    private AirInfoDialogButtonClickListener mAirInfoDialogButtonClickListener;
    private LinearLayout mLlContainer;
    /**
     * Text lines queued by addText in call order; the list outlives any one view and is
     * re-attached each time onCreateView runs.
     */
    private List<TextView> mTextViewList = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_air_info_confirm, container, false);
        mImageViewClose = (ImageView) mDialogContent.findViewById(R.id.dialog_air_confirm_close);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_air_confirm_icon);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_air_confirm_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_air_confirm_cancel);
        mLlContainer = (LinearLayout) mDialogContent.findViewById(R.id.dialog_air_confirm_container);

        mImageViewClose.setVisibility(isCloseVisible ? View.VISIBLE : View.INVISIBLE);
        mButtonCancel.setVisibility(mCancelBtnVisible ? View.VISIBLE : View.INVISIBLE);
        // Text views are created in addText and only attached here, so each one joins the
        // container once per created view; a view still held by an earlier container is first
        // removed from it.
        for (int i = 0; i < mTextViewList.size(); i++) {
            TextView textView = mTextViewList.get(i);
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

        // Reads the id stored by setIcon; no setter here touches a view, so a change made after
        // the view exists shows only in the next created view.
        mImageViewIcon.setImageResource(mIconResId);

        mButtonConfirm.setText(mButtonConfirmText);
        mButtonCancel.setText(mButtonCancelText);

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm and cancel both notify the optional listener first and then dismiss, so
                // the listener runs while the dialog is still showing.
                if (mAirInfoDialogButtonClickListener != null) {
                    mAirInfoDialogButtonClickListener.onConfirmClicked();
                }
                dismiss();
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAirInfoDialogButtonClickListener != null) {
                    mAirInfoDialogButtonClickListener.onCancelClicked();
                }
                dismiss();
            }
        });

        return mDialogContent;
    }

    /**
     * Each setter stores its value and returns this for chaining, so the calls are meant to come
     * before show.
     */
    public AirInfoDialog setCloseVisible(boolean closeVisible) {
        isCloseVisible = closeVisible;
        return this;
    }

    public AirInfoDialog setIcon(int resId) {
        mIconResId = resId;
        return this;
    }

    public AirInfoDialog setButtonConfirm(int resId) {
        mButtonConfirmText = StrKit.getString(resId);
        return this;
    }

    public AirInfoDialog setButtonCancel(int resId) {
        mButtonCancelText = StrKit.getString(resId);
        return this;
    }

    public AirInfoDialog setAirInfoButtonClickListener(AirInfoDialogButtonClickListener listener) {
        mAirInfoDialogButtonClickListener = listener;
        return this;
    }

    public AirInfoDialog setCancelBtnVisible(boolean visible) {
        mCancelBtnVisible = visible;
        return this;
    }

    /**
     * Builds one TextView on the application context, white at 14sp with wrap-content size, and
     * queues it; null text still adds an empty line rather than being skipped.
     */
    public AirInfoDialog addText(String text) {
        TextView textView = new TextView(AirApplication.getInstance());
        textView.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        Log.i("weibo dialog", "addText zzz: " + textView.getTextSize());
        if (text != null) {
            textView.setText(text);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        mTextViewList.add(textView);
        return this;
    }

    /**
     * Callback for the two bottom buttons; tapping the close icon calls neither method.
     */
    public interface AirInfoDialogButtonClickListener {
        void onConfirmClicked();

        void onCancelClicked();
    }
}
