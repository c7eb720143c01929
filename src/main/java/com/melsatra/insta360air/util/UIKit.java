/*
 * Small helpers for a View's visibility and enabled state.
 */
package com.melsatra.insta360air.util;

import android.view.View;

public class UIKit {

    /**
     * Both INVISIBLE and GONE return false.
     */
    public static boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    public static void setVisible(View v, boolean b) {
        if (b) {
            v.setVisibility(View.VISIBLE);
        } else {
            // GONE frees the view's layout space; setVisible2 uses INVISIBLE, which keeps that
            // space.
            v.setVisibility(View.GONE);
        }
    }

    public static void setVisible2(View v, boolean b) {
        if (b) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    public static void toggleVisible(View v) {
        int visibility = v.getVisibility();
        // INVISIBLE also counts as hidden here, so toggling an INVISIBLE view makes it VISIBLE.
        if (visibility == View.VISIBLE) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    public static void setEnable(View v, boolean b) {
        v.setEnabled(b);
    }
}
