/*
 * Reports Google Play availability to a callback. run reports false straight away on the thread
 * running it, with no network access.
 */
package com.melsatra.insta360air.check.helper;

import com.melsatra.insta360air.util.ThreadKit;

public class PingGooglePlay extends Thread {

    public static final int TIMEOUT = 3000;

    public static final boolean GOOGLE_PLAY_ENABLED = false;

    private PingGooglePlayCallback pingGooglePlayCallback;
    private boolean result;
    private boolean notified;

    public PingGooglePlay(PingGooglePlayCallback pingGooglePlayCallback) {
        this.pingGooglePlayCallback = pingGooglePlayCallback;
    }

    @Override
    public void run() {
        pingGooglePlayCallback.onPingGooglePlayResult(false);
    }

    /**
     * The notified flag lets only the first call deliver a result; later calls are ignored.
     * synchronized stops two racing callers from both reporting.
     */
    private synchronized void setResult(boolean result) {
        if (!notified) {
            notified = true;
            this.result = result;
            pingGooglePlayCallback.onPingGooglePlayResult(this.result);
        }
    }

    /**
     * Waits TIMEOUT (3000) through ThreadKit.sleep, then reports unavailable through setResult.
     */
    private class TimeCounter extends Thread {
        @Override
        public void run() {
            ThreadKit.sleep(TIMEOUT);
            setResult(false);
        }
    }


    public interface PingGooglePlayCallback {
        void onPingGooglePlayResult(boolean available);
    }
}
