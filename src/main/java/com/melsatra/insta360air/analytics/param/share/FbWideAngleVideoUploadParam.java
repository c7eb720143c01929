package com.melsatra.insta360air.analytics.param.share;

/**
 * FB_广角视频分享上传
 */
public class FbWideAngleVideoUploadParam extends BaseShareParam {

    // 广角视频时长
    public int duration;

    // 比例
    public String ratio;

    // 广角视频上传耗时
    public int uploadTime;
}
