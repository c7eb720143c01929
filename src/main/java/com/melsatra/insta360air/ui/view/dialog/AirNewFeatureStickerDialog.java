/*
 * Shows a one-time notice about the sticker feature in a dialog that neither outside touches nor
 * the Back key can close. The sure button sets the "new_feature_sticker" flag through AppValue and
 * then dismisses. Back presses are passed to an optional IOnBackPressedListener.
 */
package com.melsatra.insta360air.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;

public class AirNewFeatureStickerDialog extends DialogFragment {

    private FrameLayout mDialogContent;
    private Button mButtonSure;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AirDialogNewFeatureSticker);
        // Touches outside never close it, and the key listener below consumes Back, so neither
        // closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handle = false;
                // Back is passed to the listener if one is set and is always reported as handled,
                // so the default cancel does not run; other keys return false and keep their
                // normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mOnBackPressedListener != null) {
                        mOnBackPressedListener.onBackPressed();
                    }
                    handle = true;
                }
                return handle;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDialogContent = (FrameLayout) inflater.inflate(R.layout.dialog_new_feature_sticker, container, false);
        mButtonSure = (Button) mDialogContent.findViewById(R.id.dialog_new_feature_sticker_sure);
        mButtonSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before dismiss, so it is set whenever the user leaves
                // through this button.
                AppValue.setAsBoolean("new_feature_sticker", true);
                dismiss();
            }
        });
        return mDialogContent;
    }

    private IOnBackPressedListener mOnBackPressedListener;

    public interface IOnBackPressedListener {
        void onBackPressed();
    }

    public void setOnBackPressedListener(IOnBackPressedListener onBackPressedListener) {
        mOnBackPressedListener = onBackPressedListener;
    }
}
