package com.melsatra.insta360air.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * String key-value settings kept in the "insta360_air" private SharedPreferences. Needs
 * AirApplication's instance to be set.
 */
public class AppValue {

//     *** General
//     type: string, {'SET'}
//     key: KEY.INIT_ON_INSTALL, Initialize app settings on the first installation

    /**
     * SET APP VALUE
     *
     * @param key
     */
    public static void setNotEmpty(String key) {
        set(key, "SET");
    }

    /**
     * Check APP Value(KEY) is empty, If it is null then return true
     *
     * @param key
     */
    public static boolean isEmpty(String key) {
        String value = get(key);
        // A stored empty string counts as not empty. Only an absent key is empty.
        return value == null;
    }

    /**
     * Check APP Value(KEY) is empty, if it is null then return false
     *
     * @param key
     */
    public static boolean notEmpty(String key) {
        String value = get(key);
        return value != null;
    }

    public static Long getAsLong(String key) {
        return getAsLong(key, null);
    }

    /**
     * Get App KEY Value from SharedPreferences from type Long
     *
     * @param key   {KEY}
     * @param defaultValue
     */
    public static Long getAsLong(String key, Long defaultValue) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        String v = sharedPreferences.getString(key, null);
        // Numeric values are stored as strings. A non-numeric stored value throws
        // NumberFormatException instead of returning the default.
        return v != null ? Long.valueOf(v) : defaultValue;
    }

    /**
     * Get App KEY Value from SharedPreferences from type Float
     *
     * @param key   {KEY}
     * @param defaultValue
     */
    public static float getAsFloat(String key, float defaultValue) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        String v = sharedPreferences.getString(key, null);
        return v != null ? Float.valueOf(v) : defaultValue;
    }

    /**
     * Set App KEY & Value to SharedPreferences from type Long
     *
     * @param key   {KEY}
     * @param value
     */
    public static void setAsLong(String key, long value) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, String.valueOf(value));
        // commit() writes synchronously and blocks the caller until the write finishes.
        editor.commit();
    }

    /**
     * Set App KEY & Value to SharedPreferences from type Float
     *
     * @param key   {KEY}
     * @param value
     */
    public static void setAsFloat(String key, float value) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, String.valueOf(value));
        editor.commit();
    }

    /**
     * Get App KEY Value from SharedPreferences from type Integer
     *
     * @param key {KEY}
     */
    public static Integer getAsInt(String key) {
        return getAsInt(key, null);
    }

    /**
     * Get App KEY Value from SharedPreferences from type Integer
     *
     * @param key   {KEY}
     * @param defaultValue
     */
    public static Integer getAsInt(String key, Integer defaultValue) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        String s = sharedPreferences.getString(key, null);
        return s != null ? Integer.valueOf(s) : defaultValue;
    }

    /**
     * Set App KEY & Value to SharedPreferences from type Integer
     *
     * @param key   {KEY}
     * @param value
     */
    public static void setAsInt(String key, int value) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, String.valueOf(value));
        editor.commit();
    }

    /**
     * Set App KEY & Value to SharedPreferences from type Boolean
     *
     * @param key   {KEY}
     * @param value
     */
    public static void setAsBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Booleans are stored natively, unlike numbers, so getString on a key written here would
        // throw ClassCastException.
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Get App KEY Value from SharedPreferences from type Boolean
     *
     * @param key {KEY}
     */
    public static boolean getAsBoolean(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        boolean booleanValue = sharedPreferences.getBoolean(key, false);
        return booleanValue;
    }

    /**
     * Get App KEY Value from SharedPreferences from type Boolean
     *
     * @param key {KEY}
     * @param defaultValue
     */
    public static boolean getAsBoolean(String key, boolean defaultValue) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        boolean booleanValue = sharedPreferences.getBoolean(key, defaultValue);
        return booleanValue;
    }

    /**
     * GET App KEY Value from SharedPreferences
     *
     * @param key   {KEY}
     */
    public static String get(String key) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getString(key, null);
    }

    /**
     * Set App KEY Value to SharedPreferences
     *
     * @param key   {KEY}
     * @param value <string>
     */
    public static void set(String key, String value) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);
        // A null value removes the key, so isEmpty then returns true.
        editor.commit();
    }

    /**
     * Remove KEY from SharePreferences
     *
     * @param key {KEY}
     */
    public static void remove(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(key);
        editor.commit();
    }

    /**
     * Get the SharedPreferences
     */
    private static SharedPreferences getSharedPreferences() {

        String s;
        s = "insta360_air";
        return getContext()
                .getSharedPreferences(s, Context.MODE_PRIVATE);
    }

    /**
     * Get the current application context
     */
    private static Application getContext() {
        return AirApplication.getInstance();
    }

    /**
     * AppValue KEY
     */
    public interface KEY {

        String APP_LANGUAGE = "APP_LANGUAGE";
        String APP_LOCATION = "APP_LOCATION";
        String APP_UPDATE_PROMPT = "APP_UPDATE_PROMPT";
        String APP_LAUNCH_TIME = "APP_LAUNCH_TIME";
        String APP_SERVER_VERSION_CODE = "APP_SERVER_VERSION_CODE";
        String APP_SERVER_VERSION_NAME = "APP_SERVER_VERSION_NAME";
        String IS_SHOWN_TIPS_FOR_PLAYER_DIALOG = "IS_SHOWN_TIPS_FOR_PLAYER_DIALOG";
        String WEBPAGE_UPDATE = "WEBPAGE_UPDATE";
        String USER_LOCATION = "USER_LOCATION";
        String FEATURES_REMINDED = "FEATURES_REMINDED";
        String INIT_ON_INSTALL = "INIT_ON_INSTALL";
        String INIT_SAMPLE = "INIT_SAMPLE";
        String IS_HAS_RECOVERY = "IS_HAS_RECOVERY";
        String LAST_CAMERA_SERIAL = "LAST_CAMERA_SERIAL";

        // 上次使用中的滤镜origin_id
        String FILTER_USE_TIME_ = "FILTER_USE_TIME_";

        // 最近的作品创建
        String LASTWORKS = "LASTWORKS";
        // 用户登录相关
        String LOGIN_USER_TOKEN = "LOGIN_USER_TOKEN";
        String LOGIN_USER_UID = "LOGIN_USER_UID";
        String LOGIN_USER_AVATAR_URL = "LOGIN_USER_AVATAR_URL";
        String LOGIN_USER_ACCOUNT = "LOGIN_USER_ACCOUNT";
        String LOGIN_USER_PASSWORD_TAG = "LOGIN_PASSWORD_TAG";

        // 集合页关闭header描述
        String CLOSE_HEADER_DESC = "CLOSE_HEADER_DESC";

        //推荐作品界面 蓝色点显示.第一次进入
        String RECOMMEND_FIRST_READ = "RECOMMEND_FIRST_READ";

        //服务协议确认码
        String SERVICE_AGREEMENT_CONFIRM_CODE = "SERVICE_AGREEMENT_CONFIRM_CODE";
        String SERVICE_AGREEMENT = "SERVICE_AGREEMENT";
        String FB_SHARE_ACCESSIBILITY = "FB_SHARE_ACCESSIBILITY";
        String COMMUNITY_MESSAGE_IN_NOTIFICATION_TAB = "COMMUNITY_MESSAGE_IN_NOTIFICATION_TAB";


        /*
         * SETTING
         */

        String SETTING_AUTO_STOP = "SETTING_AUTO_STOP";
        String SETTING_ORIENTATION_FIX = "SETTING_ORIENTATION_FIX";
        String SETTING_SCREEN_REVERSE = "SETTING_SCREEN_REVERSE";
        String SETTING_PHOTO_SHARE_QUALITY = "SETTING_PHOTO_SHARE_QUALITY";
        String SETTING_FB_YOUTUBE_SHARE_QUALITY = "SETTING_FB_YOUTUBE_SHARE_QUALITY";
        String SETTING_STORAGE_LOCATION = "SETTING_STORAGE_LOCATION";
        String SETTING_SHUTTER_VOICE = "SETTING_SHUTTER_VOICE";
        String SETTING_SEAMLESS = "SETTING_SEAMLESS";
        String VIDEO_EDIT_UPLOAD_ONLINE = "VIDEO_EDIT_UPLOAD_ONLINE";

        String SUPPORT_3K = "SUPPORT_3K";
        // 是否需要显示支持3K的手机列表
        String SUPPORT_3K_DIALOG_INVISABLE = "SUPPORT_3K_DIALOG_INVISABLE";
    }

}
