/*
 * Keys for the extra options a share can carry.
 */
package com.melsatra.insta360air.service.share;

public enum ExtraParam {

    TEMPLATE_ANIMATION,
    DESCRIPTION,
    SHARE_TO

}
