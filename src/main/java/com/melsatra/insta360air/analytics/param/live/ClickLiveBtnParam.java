/*
 * Live-start button settings: platform and resolution as strings, frame rate and bitrate as ints,
 * plus an anti-shake flag.
 */
package com.melsatra.insta360air.analytics.param.live;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class ClickLiveBtnParam extends BaseParam {

    public String platform; // 直播平台
    public String resolution; // 分辨率
    public int framerate;  // 帧率
    public int bitrate;  // 码率
    public boolean openAntiShake;
}
