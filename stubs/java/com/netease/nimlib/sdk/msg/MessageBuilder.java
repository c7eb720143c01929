/*
 * Stand-in for the NetEase NIM SDK: messages live in memory (com.netease.nimlib.local.LocalIm).
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.local.LocalIm;
import com.netease.nimlib.local.LocalMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        LocalMessage message = LocalMessage.outgoing(LocalIm.get().getAccount(), sessionId, sessionType, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return LocalMessage.outgoing(LocalIm.get().getAccount(), sessionId, sessionType, MsgTypeEnum.tip);
    }

    /**
     * A query anchor only; time 0 anchors at the newest message.
     */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        LocalMessage message = LocalMessage.outgoing(LocalIm.get().getAccount(), sessionId, sessionType, MsgTypeEnum.text);
        message.setTime(time);
        return message;
    }
}
