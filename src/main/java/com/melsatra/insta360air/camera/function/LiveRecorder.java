/*
 * Tracks a session's elapsed time: start seeds the total and launches a background counter that
 * adds 500 ms per tick while not paused. pause and reStart only toggle the flag the counter reads,
 * and stop closes the counter thread.
 */
package com.melsatra.insta360air.camera.function;

import com.melsatra.insta360air.util.ClosableThread;
import com.melsatra.insta360air.util.ThreadKit;

public class LiveRecorder {

    public static final long TIME_COUNTER_INTERVAL = 500;

    private long recordingTimeMillis;
    private boolean isPause = false;
    private ClosableThread timeCounter = new ClosableThread() {

        @Override
        public void run() {
            while (running) {
                if (!isPause) {
                    ThreadKit.sleep(TIME_COUNTER_INTERVAL);
                    // Time grows by the fixed interval, not the measured sleep, so the total
                    // counts completed ticks added on top of the value passed to start.
                    recordingTimeMillis += TIME_COUNTER_INTERVAL;
                }
            }
        }
    };

    public void start(long recordingTimeMillis) {
        this.recordingTimeMillis = recordingTimeMillis;
        timeCounter.start();
    }

    public void stop() {
        timeCounter.close();
    }

    public boolean isLiveing() {
        return timeCounter != null && timeCounter.isRunning();
    }

    public long getRecordingTimeMillis() {
        return recordingTimeMillis;
    }

    public int getRecordingTimeSeconds() {
        // Integer division truncates, so 1500 ms reads as 1 second.
        return (int)(recordingTimeMillis / 1000);
    }

    public void pause() {
        isPause = true;
    }

    public void reStart() {
        isPause = false;
    }
}
