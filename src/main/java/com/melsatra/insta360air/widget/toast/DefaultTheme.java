/*
 * Toast scheme with a yellow background, black text and black close icon; InstaToast.show applies
 * it first on each call.
 */
package com.melsatra.insta360air.widget.toast;

import com.melsatra.insta360air.R;

public class DefaultTheme extends ToastTheme {

    @Override
    int getBackgroundColor() {
        return getColor(R.color.yellow);
    }

    @Override
    int getTextColor() {
        return getColor(R.color.black);
    }

    @Override
    Integer getCloseButtonDrawableResId() {
        return R.drawable.close_black_selector;
    }
}
