/*
 * Static string constants naming media kinds for analytics values; the class has no behaviour, so
 * callers use the fields directly without creating an instance.
 */
package com.melsatra.insta360air.analytics.param;

public class ParamConstants {

    public static final String TEMPLATE_ANIMATION = "template_animation";

    /** 广角视频 */
    public static final String WIDEANGLE_VIDEO = "wideangle_video";
    /** 720度视频 */
    public static final String PANO_VIDEO = "pano_video";
    /** 720度照片 */
    public static final String PANO_IMAGE = "pano_image";
    /** 小行星照片 */
    public static final String LITTLE_STAR_IMAGE = "little_star_image";

}
