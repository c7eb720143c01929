package com.melsatra.insta360air.analytics.param.share;

/**
 * 是否选中“推荐到秒拍”栏目
 */
public class RecommendCheckboxParam extends BaseShareParam {

    // 是否选中
    public boolean isCheck;
}
