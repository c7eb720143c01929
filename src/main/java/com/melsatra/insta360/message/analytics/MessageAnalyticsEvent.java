/*
 * Lists the message module's analytics events, each carrying the string id that
 * UmengAnalytics.count sends to the backend; every id shown equals its constant's name.
 */
package com.melsatra.insta360.message.analytics;

/**
 * Events of the message module, each with the id sent to the analytics backend.
 */
public enum MessageAnalyticsEvent {

    Message_PrivateMessageListDelete("Message_PrivateMessageListDelete"),
    Click_Notification("Click_Notification"),
    Message_EnterPrivateMessageListTab("Message_EnterPrivateMessageListTab"),
    Message_EnterPrivateMessage("Message_EnterPrivateMessage"),
    Message_EnterProfilepage("Message_EnterProfilepage"),
    Message_EnterPrivateMessageMore("Message_EnterPrivateMessageMore"),
    Message_PrivateMessageBlock("Message_PrivateMessageBlock"),
    Message_PrivateMessageUnblock("Message_PrivateMessageUnblock"),
    Message_PrivateMessageDeleteChat("Message_PrivateMessageDeleteChat"),
    Message_PrivateMessageSend("Message_PrivateMessageSend"),
    Message_EnterOfficalPrivateMessage("Message_EnterOfficalPrivateMessage"),
    Message_ClickOfficalMessage("Message_ClickOfficalMessage"),
    ;

    /**
     * Set once by the constructor and read through getEventId; renaming a constant does not change
     * the id sent, because the id is a separate literal.
     */
    private String eventId;

    MessageAnalyticsEvent(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }
}
