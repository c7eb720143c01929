/*
 * Persists a reset-password email and a countdown number in the private SettingsPref.xml
 * preferences file. SettingsPerf uses the same file, so keys must stay distinct across both
 * classes or they overwrite each other.
 */
package com.melsatra.insta360air.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPref {
    private final static String SETTINGS = "SettingsPref.xml";
    private static final String RESET_PWD_EMAIL = "RESET_PWD_EMAIL";
    public static void setResetPwdEmail(Context context, String resetPwdEmail) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread, and its success flag is ignored.
        sp.edit().putString(RESET_PWD_EMAIL, resetPwdEmail).commit();
    }

    public static String getResetPwdEmail(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when nothing is stored.
        return sp.getString(RESET_PWD_EMAIL, "");
    }

    private static final String RESET_PWD_COUNT_DOWN_NUM = "RESET_PWD_COUNT_DOWN_NUM";
    public static void setCountDownNum(Context context, int resetPwdEmail) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putInt(RESET_PWD_COUNT_DOWN_NUM, resetPwdEmail).commit();
    }

    public static int getCountDownNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Returns 60 until a value has been stored.
        return sp.getInt(RESET_PWD_COUNT_DOWN_NUM, 60);
    }
}
