/*
 * Plain data holder for one live-video comment, filled field by field through its setters. Of its
 * values, only the message text and the author's name can be read back.
 */
package com.melsatra.insta360air.model.fb;

/**
 * A comment on a Facebook live video, shown in the live comment list.
 */
public class Comment {

    private String messageId;
    private String message;
    private String createdTime;
    private String userId;
    private String userName;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
