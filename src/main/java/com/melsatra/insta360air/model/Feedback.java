/*
 * Plain field holder for a feedback submission; field names match the keys in the JSON sample of
 * the class comment.
 */
package com.melsatra.insta360air.model;

/**
 * {"source":"android","email":"user@example.com","serial":"IAIR00000000","app_version":"1.5.9",
 * "firmware_version":"v1.1.0_build20180312","description":"XXXXXXXXXXXXXXXXXXXXXXXXXXXX"}
 */
public class Feedback {
    public String source;
    public String email;
    public String serial;
    public String app_version;
    public String firmware_version;
    public String description;
}
