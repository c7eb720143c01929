/*
 * Stand-in for the NetEase NIM SDK: an IMMessage kept in memory by LocalIm.
 */
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.UUID;

public class LocalMessage implements IMMessage {
    private String uuid;
    private String sessionId;
    private SessionTypeEnum sessionType;
    private String fromAccount;
    private MsgTypeEnum msgType;
    private MsgDirectionEnum direct;
    private MsgStatusEnum status;
    private String content = "";
    private long time;
    private transient MsgAttachment attachment;
    private CustomMessageConfig config;
    private boolean remoteRead;

    public static LocalMessage outgoing(String from, String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        LocalMessage message = new LocalMessage();
        message.uuid = UUID.randomUUID().toString();
        message.fromAccount = from;
        message.sessionId = sessionId;
        message.sessionType = sessionType;
        message.msgType = msgType;
        message.direct = MsgDirectionEnum.Out;
        message.status = MsgStatusEnum.sending;
        message.time = System.currentTimeMillis();
        return message;
    }

    /**
     * The receiver's copy of a sent message: same uuid and time, the session is the sender.
     */
    LocalMessage incomingCopy(MsgAttachment parsedAttachment) {
        LocalMessage copy = new LocalMessage();
        copy.uuid = uuid;
        copy.fromAccount = fromAccount;
        copy.sessionId = fromAccount;
        copy.sessionType = sessionType;
        copy.msgType = msgType;
        copy.direct = MsgDirectionEnum.In;
        copy.status = MsgStatusEnum.success;
        copy.content = content;
        copy.time = time;
        copy.attachment = parsedAttachment;
        copy.config = config;
        return copy;
    }

    boolean countsAsUnread() {
        return direct == MsgDirectionEnum.In && (config == null || config.enableUnreadCount);
    }

    void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public void setTime(long time) {
        this.time = time;
    }

    void setRemoteRead(boolean remoteRead) {
        this.remoteRead = remoteRead;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    @Override
    public boolean isRemoteRead() {
        return remoteRead;
    }
}
