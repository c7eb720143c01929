package com.melsatra.insta360.export.services;

/**
 * What the service needs to know about a request besides its payload: the id it reports under and
 * how it presents itself while running in the foreground.
 */
public interface IRequest {

    /**
     * ExportService keys its task map by this id, so it must be unique.
     */
    String getId();

    boolean isForegroundTask();

    String notificationTitle();

    String notificationContent();
}
