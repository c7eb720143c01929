package com.melsatra.insta360air.util;

import com.xiaoleilu.hutool.SecureUtil;

/**
 * MD5 of text, as lower-case hex.
 */
public class MD5Util {

    public static String getMD5String(String text) {
        // Text is hashed as UTF-8, so non-ASCII text gives the same digest on every device.
        return SecureUtil.md5(text, "UTF-8");
    }
}
