/*
 * Holds the fields of a share analytics event (duration, locale, type, description word count and
 * platform) and passes itself to ParamUtil.toMap to get a string-keyed map.
 */
package com.melsatra.insta360air.analytics.param;

import java.util.HashMap;

/**
 * 分享参数
 */

public class ShareParam {

    /**
     * 分享全景图标识
     */
    public static final String PANO = "pano";

    /**
     * 分享小星球标识
     */
    public static final String LITTLE_PLANET = "little_planet";

    /**
     * 分享拍摄视频标识
     */
    public static final String CAPTURED_VIDEO = "captured_video";

    // 时长
    public float duration;
    public String locale;
    public String type;
    // 字数
    public float descriptionWordCount;
    public String platform;

    public HashMap<String, String> toMap() {
        return ParamUtil.toMap(this);
    }
}
