/*
 * Event carrying the new share edit type in a public field.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.share.ShareEditType;

/**
 * 分享编辑类型的变化事件
 */

public class SwitchShareEditTypeEvent {

    public ShareEditType shareEditType;

    public SwitchShareEditTypeEvent(ShareEditType shareEditType) {
        this.shareEditType = shareEditType;
    }
}
