/*
 * Keys naming the general extra values attached to a share.
 */
package com.melsatra.insta360air.service.share;

public enum ShareExtraParam {
    TEMPLATE_ANIMATION, // ExtraParams通用字段
    DESCRIPTION, // ExtraParams通用字段
    SHARE_TO, // ExtraParams通用字段，分享到区域
}
