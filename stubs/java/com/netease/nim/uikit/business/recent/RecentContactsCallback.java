/*
 * Stand-in for the NetEase NIM UIKit (a source module, never published): only what the message
 * module calls, on the in-memory NIM stand-in.
 */
package com.netease.nim.uikit.business.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public interface RecentContactsCallback {
    void onRecentContactsLoaded();

    void onUnreadCountChange(int unreadCount);

    void onItemClick(RecentContact recent);

    /**
     * The summary shown for a conversation whose last message has this attachment; null for the
     * default.
     */
    String getDigestOfAttachment(RecentContact recent, MsgAttachment attachment);

    /**
     * The summary shown for a conversation whose last message is a tip; null for its content.
     */
    String getDigestOfTipMsg(RecentContact recent);
}
