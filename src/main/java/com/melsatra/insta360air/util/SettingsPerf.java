/*
 * Static getters and setters over the private SettingsPref.xml preferences file, which SettingPref
 * also uses, for live-streaming choices, update prompts and other settings. Each pair works on one
 * key constant. The setter writes with a synchronous commit() whose result is ignored, and the
 * getter reads with a fixed default when the key is absent. A getter must read the same type the
 * setter stored, because reading a key as another type throws ClassCastException.
 */
package com.melsatra.insta360air.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPerf {
    private final static String SETTINGS = "SettingsPref.xml";

    private static final String IS_LIVE_PLATFORM_SET = "IS_LIVE_PLATFORM_SET";
    /**
     * Records whether a live platform has been chosen; it reads back as false until set.
     */
    public static void setIsLivePlatformSet(Context context, boolean b) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putBoolean(IS_LIVE_PLATFORM_SET, b).commit();
    }

    public static boolean getIsLivePlatformSet(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sp.getBoolean(IS_LIVE_PLATFORM_SET, false);
    }

    private static final String LIVE_PLATFORM = "LIVE_PLATFORM";
    public static void setLivePlatform(Context context, int platform) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putInt(LIVE_PLATFORM, platform).commit();
    }

    public static int getLivePlatform(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Returns 0 when no platform has been stored, so 0 is also what a fresh install sees.
        return sp.getInt(LIVE_PLATFORM, 0);
    }

    private static final String YOUTUBE_ACCOUNT = "YOUTUBE_ACCOUNT";
    /**
     * Stores the string under the account key; passing null removes the key, as SharedPreferences
     * treats a null putString as remove.
     */
    public static void setYoutubeAccount(Context context, String platform) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putString(YOUTUBE_ACCOUNT, platform).commit();
    }

    public static String getYoutubeAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Returns null, not an empty string, when no account is stored, so callers need a null
        // check.
        return sp.getString(YOUTUBE_ACCOUNT, null);
    }

    private static final String LIVE_INVITATION = "LIVE_INVITATION";
    public static void setLiveInvitation(Context context, String platform) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putString(LIVE_INVITATION, platform).commit();
    }

    public static String getLiveInvitation(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Also returns null when absent.
        return sp.getString(LIVE_INVITATION, null);
    }

    private static final String FRIST_UPDATE = "FRIST_UPDATE";
    public static void setFristUpdate(Context context, boolean b) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putBoolean(FRIST_UPDATE, b).commit();
    }

    public static boolean getFristUpdate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Defaults to true, so the first read on a fresh install reports true until false is
        // written.
        return sp.getBoolean(FRIST_UPDATE, true);
    }

    private static final String APP_SERVER_VERSION_CODE = "APP_SERVER_VERSION_CODE";
    public static void setAPPServerVersion(Context context, int b) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putInt(APP_SERVER_VERSION_CODE, b).commit();
    }

    public static int getAPPServerVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Returns 0 until a server version code is stored.
        return sp.getInt(APP_SERVER_VERSION_CODE, 0);
    }

    private static final String APP_UPDATE_PROMPT = "APP_UPDATE_PROMPT";
    public static void setAppUpdatePrompt(Context context, boolean b) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putBoolean(APP_UPDATE_PROMPT, b).commit();
    }

    public static boolean getAppUpdatePrompt(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Returns false until set, so no update prompt is flagged by default.
        return sp.getBoolean(APP_UPDATE_PROMPT, false);
    }

    private static final String LOCAL = "LOCAL";
    public static void setLocal(Context context, int b) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putInt(LOCAL, b).commit();
    }

    public static int getLocal(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Defaults to 2, not 0, when nothing is stored.
        return sp.getInt(LOCAL, 2);
    }

    private static final String LIVE_INFO = "LIVE_INFO";

    public static void setLiveInfo(Context context, String liveinfo) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putString(LIVE_INFO, liveinfo).commit();
    }

    public static String getLiveInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Returns null when absent; the stored string comes back exactly as written, with no
        // parsing here.
        return sp.getString(LIVE_INFO, null);
    }

    private static final String LIVE_ANIMATION_INFO = "LIVE_ANIMATION_INFO";
    /**
     * Returns null when absent, like the other info getter.
     */
    public static String getLiveAnimationInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sp.getString(LIVE_ANIMATION_INFO, null);
    }

    public static void setLiveAnimationInfo(Context context, String liveinfo) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putString(LIVE_ANIMATION_INFO, liveinfo).commit();
    }

    private static final String LIVE_RATE = "LIVE_RATE";
    public static void setLiveRate(Context context, String platform) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putString(LIVE_RATE, platform).commit();
    }

    public static String getLiveRate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Rate and resolution default to the empty string, unlike the account, invitation and info
        // getters above, which return null.
        return sp.getString(LIVE_RATE, "");
    }

    private static final String LIVE_RESOLUTION = "LIVE_RESOLUTION";
    public static void setLiveResolution(Context context, String platform) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putString(LIVE_RESOLUTION, platform).commit();
    }

    public static String getLiveResolution(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sp.getString(LIVE_RESOLUTION, "");
    }
}
