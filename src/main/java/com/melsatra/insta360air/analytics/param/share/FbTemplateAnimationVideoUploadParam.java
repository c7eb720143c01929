package com.melsatra.insta360air.analytics.param.share;

/**
 * FB_动画模板视频导出分享上传
 */
public class FbTemplateAnimationVideoUploadParam extends BaseShareParam {

    // 视频时长
    public int duration;

    // 比例
    public String ratio;

    // 上传耗时
    public int uploadTime;
}
