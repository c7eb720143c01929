/*
 * Stand-in for the NetEase NIM SDK: messages live in memory (com.netease.nimlib.local.LocalIm).
 */
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    /**
     * The payload that travels with the message; the receiver turns it back with the registered
     * MsgAttachmentParser.
     */
    String toJson(boolean send);
}
