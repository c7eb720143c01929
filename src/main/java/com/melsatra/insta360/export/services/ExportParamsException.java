package com.melsatra.insta360.export.services;

/**
 * Thrown when a request lacks a parameter the export needs (input, output, size, bitrate).
 */
public class ExportParamsException extends Exception {

    /**
     * The exception is checked, so each caller has to handle or declare a request the export
     * cannot use.
     */
    public ExportParamsException(String message) {
        super(message);
    }
}
