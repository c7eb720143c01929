package com.melsatra.insta360air.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException.
     */
    public static void hideKeyboard(Context context) {
        // a freshly created View is not attached and has no window token; use the activity's decor view
        View view = ((Activity) context).getWindow().getDecorView();
        IBinder windowToken = view.getWindowToken();
        InputMethodManager imm = (InputMethodManager) ((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the decor view is not attached yet, the token is null and nothing is hidden.
        imm.hideSoftInputFromWindow(windowToken, 0);
    }
}
