package com.melsatra.insta360.arutils.utils;

/**
 * Called once an asynchronous step (a download, a model switch) has finished.
 */
public interface ACallback {
    /**
     * Nothing is passed back; the caller checks the outcome itself, for example whether the file
     * now exists.
     */
    void callback();
}
