package com.melsatra.insta360air.analytics.param.share;

/**
 * 广角视频导出
 */
public class WideAngleVideoExportParam extends BaseShareParam{

    // 广角视频时长
    public int duration;

    // 比例
    public String ratio;

    // 广角视频导出耗时
    public int exportTime;
}
