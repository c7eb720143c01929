package com.melsatra.insta360air.event;

/**
 * 分享链接成功
 */

public class OnShareLinkSuccessEvent {
}
