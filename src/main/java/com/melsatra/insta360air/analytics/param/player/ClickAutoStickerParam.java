package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class ClickAutoStickerParam extends BaseParam {

    //自动贴纸     检测成功     开启自动贴纸
    //自动贴纸     检测失败    去处理
    public boolean isDetectSuccess;
}
