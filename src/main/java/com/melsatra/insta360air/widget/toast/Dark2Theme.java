/*
 * Toast scheme with the black_2 background, white text and close_selector icon; InstaToast.show4
 * and show5 apply it.
 */
package com.melsatra.insta360air.widget.toast;

import com.melsatra.insta360air.R;

public class Dark2Theme extends ToastTheme {

    @Override
    int getBackgroundColor() {
        return getColor(R.color.black_2);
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
