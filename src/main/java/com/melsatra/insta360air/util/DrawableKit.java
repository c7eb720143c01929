/*
 * Loads a drawable resource through the application instance from Singleton, using the getDrawable
 * overload without a theme, hence the deprecation suppression. An unknown id throws
 * Resources.NotFoundException.
 */
package com.melsatra.insta360air.util;

import android.graphics.drawable.Drawable;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;

public class DrawableKit {

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int res) {
        AirApplication context = Singleton.get(AirApplication.class);
        return context.getResources().getDrawable(res);
    }

}
