package com.melsatra.insta360.export.services;

/**
 * A unit of work held by ExportService in its task map, keyed by request id.
 */
public interface ITask {

    void cancel();

    /**
     * For Task, this is true from the start of run until its first terminal broadcast.
     */
    boolean isRunning();
}
