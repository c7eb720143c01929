package com.melsatra.insta360air.util;

/**
 * Cooperative stop: subclasses must poll running themselves, since close does not interrupt the
 * thread.
 */
public class ClosableThread extends Thread {

    /**
     * Volatile, so a loop in another thread sees close().
     */
    protected volatile boolean running = true;

    public void close() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

}
