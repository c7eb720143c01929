package com.melsatra.insta360air.analytics.param.share;

/**
 * 全景视频保存导出
 */
public class PanoVideoExportParam extends BaseShareParam {

    // 全景视频时长
    public int duration;

    // 比例
    public String ratio;

    // 全景视频导出耗时
    public int exportTime;
}
