/*
 * A DialogFragment that builds its dialog with the R.style.AirDialog theme and turns off dismissal
 * by outside touches; subclasses supply the content view.
 */
package com.melsatra.insta360air.ui.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.melsatra.insta360air.R;

public class AirDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AirDialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }



}
