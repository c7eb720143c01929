package com.melsatra.insta360.export.services;

/**
 * Thrown inside a task's run() to leave it early, when the task was cancelled or cannot go on.
 */
public class StopExportException extends Exception {

    /**
     * The exception is checked, so every step that can stop a task has to declare it.
     */
    public StopExportException(String message) {
        super(message);
    }
}
