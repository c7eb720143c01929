package com.melsatra.insta360air.analytics.param.share;

/**
 * 分享页面（全景图片、全景视频、动画模板视频、小星球图片、广角视频）分享按钮点击
 */
public class MultiTypeShareParam extends BaseShareParam {

    // 分享类型，取值如下：
    // ShareKey.SHARE_TYPE_PANO_PICTURE ：全景图片
    // ShareKey.SHARE_TYPE_PANO_VIDEO ：全景视频
    // ShareKey.SHARE_TYPE_COVER_VIDEO ：动画模板视频
    // ShareKey.SHARE_TYPE_LITTLE_PLANET_PICTURE ：小星球图片
    // ShareKey.SHARE_TYPE_WIDEANGEL_VIDEO ：广角视频
    public String shareType;
    // 是否选中“同步到秒拍动态”
    public boolean checkboxState;
}
