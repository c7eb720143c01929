/*
 * An elapsed-time display for recording or live streaming. startCounting starts a thread that
 * reads the recorder's elapsed seconds every 500 ms. The thread sends each value through a
 * Handler, which formats it as [HH:]MM:SS on the thread that created the view. The pause and
 * restart methods forward to the camera's live recorder. stopCounting closes the thread.
 */
package com.melsatra.insta360air.ui.capture.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.camera.function.LiveRecorder;
import com.melsatra.insta360air.camera.function.VideoRecorder;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.util.ClosableThread;
import com.melsatra.insta360air.util.UIKit;

@LayoutId(R.layout.widget_record_time_counter)
public class RecordTimeCounter extends LinearLayout {
    @Bind(R.id.timeTextView)
    TextView timeTextView;
    @Bind(R.id.red_point)
    ImageView redPoint;

    private MyCountingThread countingThread;
    /**
     * Last formatted time; setTimeStr can overwrite it, but the next tick replaces it.
     */
    private String timeStr;

    public RecordTimeCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
    }

    /**
     * Only one thread runs at a time; a call made while counting is ignored, including its flag.
     * The red point is shown only when the flag is true.
     */
    public void startCounting(AirCamera cam, boolean isRecordOrLive) {
        if (countingThread == null) {
            UIKit.setVisible(redPoint, isRecordOrLive);
            countingThread = new MyCountingThread(cam, isRecordOrLive);
            countingThread.start();
        }
    }

    public void pauseCount() {
        if (countingThread != null) {
            countingThread.pause();
        }
    }

    public void restartCount() {
        if (countingThread != null) {
            countingThread.reStart();
        }
    }

    public void stopCounting() {
        if (countingThread != null) {
            countingThread.close();
            countingThread = null;
        }
    }

    /**
     * A true flag reads time from the VideoRecorder, and false reads it from the LiveRecorder. The
     * loop ends as soon as the chosen recorder is null, leaving the last time on screen.
     */
    private class MyCountingThread extends ClosableThread {

        private AirCamera airCamera;
        private boolean isRecordOrLive;

        public MyCountingThread(AirCamera airCamera, boolean isRecordORLive) {
            this.airCamera = airCamera;
            this.isRecordOrLive = isRecordORLive;
        }

        @Override
        public void run() {
            while (running) {
                int recordingTimeSeconds = 0;
                if (isRecordOrLive) {
                    VideoRecorder videoRecorder = airCamera.getVideoRecorder();
                    if (videoRecorder == null) {
                        break;
                    } else {
                        recordingTimeSeconds = videoRecorder.getRecordingTimeSeconds();
                    }
                } else {
                    LiveRecorder liveRecorder = airCamera.getLiveRecorder();
                    if (liveRecorder == null) {
                        break;
                    } else {
                        recordingTimeSeconds = liveRecorder.getRecordingTimeSeconds();
                    }
                }
                Message message = new Message();
                message.arg1 = recordingTimeSeconds;
                handler.sendMessage(message);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Both pause and reStart act on the live recorder whatever the flag says.
         */
        public void pause() {
            airCamera.getLiveRecorder().pause();
        }


        public void reStart() {
            airCamera.getLiveRecorder().reStart();
        }
    }


    /**
     * Built with the view, so setTime runs on the thread that created the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int seconds = message.arg1;
            setTime(seconds);

        }
    };

    private void setTime(int seconds) {
        timeStr = formatTime(seconds);
        timeTextView.setText(timeStr);
    }

    /**
     * Negative input is clamped to 0, and the hour part appears only when nonzero. For example,
     * 3725 gives "01:02:05", 65 gives "01:05", and -3 gives "00:00".
     */
    private String formatTime(int seconds) {
        int tmps = Math.max(seconds, 0);
        int secondV = tmps % 60;
        tmps /= 60;
        int minuteV = tmps % 60;
        tmps /= 60;
        int hourV = tmps;

        StringBuilder sb = new StringBuilder();

        if (hourV > 0) {
            sb.append(formatTimePart(hourV)).append(":");
        }

        sb.append(formatTimePart(minuteV)).append(":");
        sb.append(formatTimePart(secondV));

        return sb.toString();
    }

    private String formatTimePart(int value) {
        String part = String.valueOf(value);
        // Pads only single digits, so 100 hours is shown as "100".
        if (value < 10) {
            part = "0" + part;
        }
        return part;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }
}
