/*
 * Times a video recording and warns as two cut-off points approach: start launches a counter
 * thread that zeroes the elapsed time, adds 500 ms per tick and, while still running, posts
 * countdown events on the EventBus. stop closes the thread, and the save path is only stored for
 * callers to read.
 */
package com.melsatra.insta360air.camera.function;

import com.melsatra.insta360air.camera.event.VideoRecordAutoStopEvent;
import com.melsatra.insta360air.camera.event.VideoRecordDeStopEvent;
import com.melsatra.insta360air.util.ClosableThread;
import com.melsatra.insta360air.util.ThreadKit;

import org.greenrobot.eventbus.EventBus;

public class VideoRecorder {

    public static final int AUTO_STOP_TIME = 900;
    /**
     * 900 * 2 - 60 = 1740 seconds.
     */
    public static final int DE_STOP_TIME = AUTO_STOP_TIME * 2 - 60;
    public static final long TIME_COUNTER_INTERVAL = 500;

    private long recordingTimeMillis;
    private String savePath;
    private ClosableThread timeCounter = new ClosableThread() {

        @Override
        public void run() {
            // The reset runs on the counter thread, so the count begins at zero when that thread
            // starts.
            recordingTimeMillis = 0;

            while (running) {
                ThreadKit.sleep(TIME_COUNTER_INTERVAL);
                recordingTimeMillis += TIME_COUNTER_INTERVAL;
                // Checked again after the sleep so that no countdown event is posted when stop was
                // called during the wait.
                if (running) {
                    checkAutoStop();
                    checkDeStopTime();
                }
            }
        }
    };

    public VideoRecorder(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void start() {
        timeCounter.start();
    }

    public void stop() {
        timeCounter.close();
    }

    public boolean isRecording() {
        return timeCounter != null && timeCounter.isRunning();
    }

    public long getRecordingTimeMillis() {
        return recordingTimeMillis;
    }

    public int getRecordingTimeSeconds() {
        return (int)(recordingTimeMillis / 1000);
    }

    private void checkAutoStop() {
        int recordedSeconds = getRecordingTimeSeconds();
        // Fires on every tick past 890 s, so twice per second: at 891 s it posts 9 remaining
        // seconds. The value reaches 0 at 900 s and goes negative if recording continues; the
        // second check works the same way from 1730 s.
        if (recordedSeconds > AUTO_STOP_TIME - 10) {
            int remainSeconds = AUTO_STOP_TIME - recordedSeconds;
            EventBus.getDefault().post(new VideoRecordAutoStopEvent(remainSeconds));
        }
    }

    private void checkDeStopTime() {
        int recordedSeconds = getRecordingTimeSeconds();
        if (recordedSeconds > DE_STOP_TIME - 10) {
            int remainSeconds = DE_STOP_TIME - recordedSeconds;
            EventBus.getDefault().post(new VideoRecordDeStopEvent(remainSeconds));
        }
    }
}
