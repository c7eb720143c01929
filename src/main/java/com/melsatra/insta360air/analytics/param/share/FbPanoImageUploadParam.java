package com.melsatra.insta360air.analytics.param.share;

/**
 * FB-全景图片分享上传
 */
public class FbPanoImageUploadParam extends BaseShareParam {

    // 全景图片上传耗时
    public int uploadTime;
}
