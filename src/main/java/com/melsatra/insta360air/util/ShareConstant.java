/*
 * Constants for the share feature: integer codes for each share target, app keys for share
 * services, and the Android package names of the target apps.
 */
package com.melsatra.insta360air.util;

public class ShareConstant {
    /**
     * The codes run from 1 to 13 with no gaps. Keep them unique, since an int code can pick a
     * single target only if no two targets share a value.
     */
    public static final int SHARE_TO_FACEBOOK = 1;
    public static final int SHARE_TO_TWITTER = 2;
    public static final int SHARE_TO_WEIXIN = 3;
    public static final int SHARE_TO_CIRCLE = 4;
    public static final int SHARE_TO_SINA = 5;
    public static final int SHARE_TO_QQ = 6;
    public static final int SHARE_TO_QZONE = 7;
    public static final int SHARE_TO_WHATSAPP = 8;
    public static final int SHARE_TO_MESSENGER = 9;
    public static final int SHARE_TO_LINE = 10;
    public static final int SHARE_TO_YOUTUBE = 11;
    public static final int SHARE_TO_KAKAOTALK = 12;
    public static final int SHARE_TO_KAKAOSTORY = 13;

    public static final String WEIXIN_KEY = "YOUR_WEIXIN_APP_ID";
    public static final String SINA_KEY = "YOUR_SINA_APP_KEY";
    public static final String QQ_KEY = "YOUR_QQ_APP_ID";
    public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";


    /**
     * Package names are the application IDs the platform uses to find an installed app, so each
     * must match its target exactly. No entry exists for SHARE_TO_CIRCLE or SHARE_TO_QZONE.
     */
    public static final String PACKAGE_NAME_YOUTUBE = "com.google.android.youtube";
    public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_NAME_WEIXIN = "com.tencent.mm";
    public static final String PACKAGE_NAME_MESSENGER = "com.facebook.orca";
    public static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
    public static final String PACKAGE_NAME_WHATSAPP = "com.whatsapp";
    public static final String PACKAGE_NAME_SINA = "com.sina.weibo";
    public static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";
    public static final String PACKAGE_NAME_LINE = "jp.naver.line.android";
    public static final String PACKAGE_NAME_KAKAOTALK = "com.kakao.talk";
    public static final String PACKAGE_NAME_KAKAOSTORY = "com.kakao.story";

}
