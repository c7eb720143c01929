/*
 * Resolves a color resource id through the application instance from Singleton. An unknown id
 * throws Resources.NotFoundException.
 */
package com.melsatra.insta360air.util;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;

public class ColorKit {

    public static int getColor(int res) {
        AirApplication context = Singleton.get(AirApplication.class);
        return context.getResources().getColor(res);
    }

}
