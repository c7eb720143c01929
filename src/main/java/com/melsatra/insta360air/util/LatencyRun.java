/*
 * Runs a task on an activity's UI thread after a delay in milliseconds. The wait happens on a new
 * background thread, so start() returns at once.
 */
package com.melsatra.insta360air.util;

import android.app.Activity;

public class LatencyRun {

    private Activity activity;
    private int latency;

    public LatencyRun(Activity activity, int latency) {
        this.activity = activity;
        this.latency = latency;
    }

    public void start(final Runnable runnable) {
        // A null task or a negative delay does nothing; a zero delay still runs asynchronously.
        if(runnable == null || latency < 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt cuts the wait short, but the task still runs.
                try {
                    Thread.sleep(latency);
                } catch (InterruptedException e) {
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                    }
                });
            }
        }).start();
    }
}
