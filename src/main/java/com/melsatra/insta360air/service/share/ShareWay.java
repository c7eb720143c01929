/*
 * The routes a share can take.
 */
package com.melsatra.insta360air.service.share;

@SuppressWarnings("unused")
public enum ShareWay {
    INSTA360,
    THIRD_PART_API,
    LOCAL_TO_SHARE,
    CUSTOM
}
