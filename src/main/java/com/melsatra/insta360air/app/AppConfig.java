/*
 * Holds app-wide constants: storage paths under external storage, the preference name, contact and
 * link strings, default crop offsets, and share presets for video height, bitrate and photo
 * quality. Interface fields are implicitly public static final, so callers read them as
 * AppConfig.X.
 */
package com.melsatra.insta360air.app;

import android.os.Environment;

public interface AppConfig {
    String APP_NAME = "Insta360Air";
    String APP_MAIN_DIR = "/Insta360Air/";
    String APP_TMP_DIR = APP_MAIN_DIR + "tmp/";
    String APP_USER_SHARE_CACHE_DIR = APP_MAIN_DIR + "cache/user";
    /**
     * Built once, when the interface is initialised, from the external storage directory at that
     * moment. The path ends in cache/user/userShare.json under that root.
     */
    String APP_USER_SHARE_CACHE_FILE = Environment.getExternalStorageDirectory() + APP_USER_SHARE_CACHE_DIR + "/userShare.json";
    String APP_SHARED_PREFRENCE_NAME = "insta360_air";
    //取景自动停止时间(s)
    int AUTO_STOP_TIME = 15 * 60;
    //广告页链接
    String DEFAULT_SPLASH_PAGE_URL = "file:///android_asset/splash/index.html";
    //裁切默认配置
    String DEFAULT_OFFSET = "2_736.744_764.261_760.257_0.000_0.000_90.000_738.790_2282.643_738.050_2.360_-1.200_90.080_3008_1504_1034";

    /**
     * Matches a scheme among https, http, ftp, rtmp or mms, then "://", then at least one
     * non-whitespace character. The ? after the scheme group makes the scheme optional, so a bare
     * "://x" also matches.
     */
    String URL_REGEX = "^((https|http|ftp|rtmp|mms)?:\\/\\/)[^\\s]+";
    String CONTACT_WECHAT = "vendor_official";
    String CONTACT_EMAIL_CN = "support@camera-maker.example";
    String CONTACT_EMAIL_EN = "service@camera-maker.example";
    String CONTACT_WEBSITE = "http://www.camera-maker.example/";
    String CONTACT_WEIBO = "http://weibo.com/vendor_official?refer_flag=1001030101_";
    String CONTACT_FACEBOOK = "https://www.facebook.com/VendorCamera/";
    String CONTACT_PHONE = "4000000000";
    String ABOUT_PURCHASE_LINK = "http://www.camera-maker.example/mobile/product/camera";

    /**
     * Separate bits for where a flow was entered from.
     */
    int FORM_CAMERA = 0x01;
    int FORM_ALBUM = 0x02;

    /**
     * Distinct bits, so rate and resolution changes can be combined in one int mask.
     */
    int LIVE_PARAM_RATE = 1 << 0;
    int LIVE_PARAM_RESOLUTION = 1 << 1;

    int SHARE_VIDEO_QUALITY_NORMAL_HEIGHT = 960;
    int SHARE_VIDEO_QUALITY_HIGH_HEIGHT = 1504;
    int SHARE_VIDEO_QUALITY_MIDDLE_HEIGHT = 1280;
    int SHARE_VIDEO_QUALITY_LOW_HEIGHT = 960;
    /**
     * 2 * 1024 * 1024 = 2,097,152; the high preset is 15 * 1024 * 1024 = 15,728,640.
     */
    int SHARE_VIDEO_QUALITY_NORMAL_RATE = 2 * 1024 * 1024;
    int SHARE_VIDEO_QUALITY_HIGH_RATE = 15 * 1024 * 1024;
    int SHARE_VIDEO_QUALITY_MIDDLE_RATE = 10 * 1024 * 1024;
    int SHARE_VIDEO_QUALITY_LOW_RATE = 6 * 1024 * 1024;
    int SHARE_PHOTO_QUALITY_HIGH = 100;
    int SHARE_PHOTO_QUALITY_LOW = 80;

    int SHARE_ALBUM_MIN_ITEM = 2;
    int SHARE_ALBUM_MAX_ITEM = 9;

    String CHOOSE_LOGO_SAMPLE_IMG = "Assets://meta/choose_logo_sample.jpg";
}
