/*
 * Reads strings and string arrays from resources through the application singleton, so callers
 * need no Context.
 */
package com.melsatra.insta360air.util;

import android.content.res.Resources;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;

import com.melsatra.insta360air.app.AirApplication;

public class StrKit {
    /**
     * A missing resource id yields an empty string instead of an exception.
     */
    public static String getString(@StringRes int resId) {
        String value = "";
        try{
            AirApplication app = AirApplication.getInstance();
            value = app.getString(resId);
        }catch (Resources.NotFoundException ignored){}
        return value;
    }

    public static String getString(@StringRes int resId, Object... formatArgs) {
        String value = "";
        try{
            AirApplication app = AirApplication.getInstance();
            // formatArgs follow String.format rules; a bad format still throws, since only
            // NotFoundException is caught.
            value = app.getString(resId, formatArgs);
        }catch (Resources.NotFoundException ignored){}
        return value;
    }

    public static String[] getStringArray(@ArrayRes int resId) {
        // On any failure, the result is a two-element array of nulls, not an empty array.
        String[] value = new String[2] ;
        try{
            AirApplication app = AirApplication.getInstance();
            value = app.getResources().getStringArray(resId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }
}
