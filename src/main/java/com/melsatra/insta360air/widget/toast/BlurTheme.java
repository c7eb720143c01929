/*
 * Toast scheme with the connect_bg background, white text and close_selector icon;
 * InstaToast.show3 applies it after show.
 */
package com.melsatra.insta360air.widget.toast;

import com.melsatra.insta360air.R;

public class BlurTheme extends ToastTheme {

    @Override
    int getBackgroundColor() {
        return getColor(R.color.connect_bg);
    }

    @Override
    int getTextColor() {
        return getColor(R.color.white);
    }

    @Override
    Integer getCloseButtonDrawableResId() {
        return R.drawable.close_selector;
    }
}
