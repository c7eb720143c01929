package com.melsatra.insta360.message.analytics;

/**
 * Values of the "entry" and "type" keys of the message events.
 */
public class MessageAnalyticsUtil {
    /**
     * A chat opened from the session list.
     */
    public static final String SESSION_ENTRY = "session";
    /**
     * A chat opened from a community user page.
     */
    public static final String PROFILE_ENTRY = "profile";

    /**
     * A chat is official when CommonUtils.isOffical accepts its account, user otherwise.
     */
    public static final String TYPE_OFFICIAL = "official";
    public static final String TYPE_USER = "user";
}
