package com.melsatra.insta360air.util;

/**
 * Background threads and sleeping without the checked interruption.
 */
public class ThreadKit {

    public static void run(Runnable runnable) {
        // Each call starts a new thread; there is no pool or limit.
        new Thread(runnable).start();
    }

    /**
     * An interrupt ends the sleep early and keeps the thread's interrupted flag set.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The flag is restored so that loops in the caller can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    public static void sleepOneSecond() {
        sleep(1000);
    }
}
