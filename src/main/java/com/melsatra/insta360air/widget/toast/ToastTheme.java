/*
 * Base for toast color schemes: subclasses supply the background, text color and close icon,
 * resolving color ids through ColorKit.
 */
package com.melsatra.insta360air.widget.toast;

import com.melsatra.insta360air.util.ColorKit;

public abstract class ToastTheme {

    protected int getColor(int colorId) {
        return ColorKit.getColor(colorId);
    }

    abstract int getBackgroundColor();

    abstract int getTextColor();

    abstract Integer getCloseButtonDrawableResId();

}
