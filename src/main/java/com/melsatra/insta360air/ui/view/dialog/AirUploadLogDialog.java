/*
 * Shows the progress of a log upload in one of two states: uploading, with a spinner, or failed,
 * with an error title and a retry button. The view is built in onCreateView, which always starts
 * in UPLOADING, and setStatus later switches state by redrawing through updateUI. Button taps go
 * only to an optional AirUploadLogDialogButtonClickListener, so the caller decides when to retry
 * or close.
 */
package com.melsatra.insta360air.ui.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.util.StrKit;

public class AirUploadLogDialog extends AirBaseDialog {

    private LinearLayout mDialogContent;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private Button mButtonConfirm;
    private Button mButtonCancel;
    private ProgressBar mProgressBar;

    /**
     * Current state drawn by updateUI; mErrorInfo is read only in the UPLOAD_FAIL case.
     */
    private Status mStatus;
    private String mErrorInfo;

    private AirUploadLogDialogButtonClickListener mAirUploadLogDialogButtonClickListener;

    public enum Status {
        UPLOADING,
        UPLOAD_FAIL
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_upload_log, container, false);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_upload_log_icon);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_upload_log_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_upload_log_description);
        mProgressBar = (ProgressBar) mDialogContent.findViewById(R.id.dialog_upload_log_progress);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_upload_log_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_upload_log_cancel);

        // Labels are fixed here to retry and cancel and are never changed by updateUI.
        mButtonConfirm.setText(R.string.retry);
        mButtonCancel.setText(R.string.cancel);

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog itself; the listener has to close it or
                // change its status.
                if (mAirUploadLogDialogButtonClickListener != null) {
                    mAirUploadLogDialogButtonClickListener.onConfirmClicked();
                }
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAirUploadLogDialogButtonClickListener != null) {
                    mAirUploadLogDialogButtonClickListener.onCancelClicked();
                }
            }
        });

        // Every newly created view starts in UPLOADING, whatever status was set before.
        mStatus = Status.UPLOADING;
        updateUI();

        return mDialogContent;
    }

    /**
     * Call this before setStatus(UPLOAD_FAIL), because the text is read only when updateUI runs; a
     * null value appears as "(null)" in the title.
     */
    public void setErrorInfo(String str) {
        mErrorInfo = str;
    }

    /**
     * Redraws at once through updateUI, so call it only after onCreateView has bound the views.
     */
    public void setStatus(Status status) {
        mStatus = status;
        updateUI();
    }

    private void updateUI() {
        switch (mStatus) {
            case UPLOADING:
                mImageViewIcon.setImageResource(R.mipmap.ic_com);
                mTextViewTitle.setText("");
                mTextViewDescription.setText(R.string.uploadlog_dialog_uploading);
                mProgressBar.setVisibility(View.VISIBLE);
                // The retry button is GONE while uploading and shown on failure; the cancel button
                // stays visible in both states.
                mButtonConfirm.setVisibility(View.GONE);
                break;
            case UPLOAD_FAIL:
                mImageViewIcon.setImageResource(R.mipmap.all_ic_error);
                mTextViewTitle.setText(StrKit.getString(R.string.uploadlog_dialog_uploadfail) + "(" + mErrorInfo + ")");
                mTextViewDescription.setText("");
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setAirUploadLogDialogButtonClickListener(AirUploadLogDialogButtonClickListener listener) {
        mAirUploadLogDialogButtonClickListener = listener;
    }

    public interface AirUploadLogDialogButtonClickListener {
        void onConfirmClicked();

        void onCancelClicked();
    }
}
