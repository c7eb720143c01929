package com.melsatra.insta360air.widget.dialog;

import android.os.Bundle;

/**
 * Dialog that stays until its own buttons close it: neither back nor an outside touch cancels it.
 */
public abstract class KeepInstaDialog extends InstaDialog {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off back as well; dismiss() from the dialog's own buttons still closes it.
        setCancelable(false);
    }
}
