package com.melsatra.insta360air.service.share;

/**
 * Output kinds offered for sharing.
 */
public enum ShareType {

    TEMPLATE_ANIMATION, // 模板动效
    PANORAMA360, // 生成360度全景视频
    LITTLE_STAR, // 生成小小行星视频
    NORMAL, // 平面分享
}
