package com.melsatra.insta360air.analytics.param.share;

/**
 * FB_全景视频分享上传
 */
public class FbPanoVideoUploadParam extends BaseShareParam {

    // 全景视频时长（根据秒区间上传）
    public int duration;

    // 比例
    public String ratio;

    // 全景视频上传耗时
    public int uploadTime;
}
