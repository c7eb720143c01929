/*
 * A widget that shows an estimate of recorded size against the storage usable for recording. start
 * measures free storage minus a 300 MB reserve and starts a thread. Once a second, the thread
 * estimates bytes written from bitrate and recording time. It then posts to the handler, which
 * updates the text on the thread that created the view. When the estimate passes the limit, the
 * thread posts a NoStorageEvent and stops polling. stop hides the view and closes the thread.
 */
package com.melsatra.insta360air.ui.capture.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.camera.function.VideoRecorder;
import com.melsatra.insta360air.event.NoStorageEvent;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.util.ClosableThread;
import com.melsatra.insta360air.util.SystemUtils;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.widget_record_storage_space)
public class RecordStorageSpace extends LinearLayout {

    public static final int KEEP_SPACE = 300; // 预留空间, 单位 MB

    @Bind(R.id.phone_iv)
    ImageView phoneIv;
    @Bind(R.id.record_storage_space_tv)
    TextView recordStorageSpaceTv;

    private MyThread mThread;
    /**
     * Fixed when start runs; it is not re-measured while recording.
     */
    private long totalSize;     // 可录制的存储空间
    private long recordedSize;  // 已录制占用的存储空间
    private long seconds;

    public RecordStorageSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
    }

    /**
     * Repeated calls do nothing while a thread exists, so totalSize is only sampled on the first
     * start.
     */
    public void start() {
        if (mThread == null) {
            totalSize = getTotalSize();
            setVisibility(View.VISIBLE);
            mThread = new MyThread();
            mThread.start();
        }
    }

    public void stop() {
        if (mThread != null) {
            setVisibility(View.GONE);
            mThread.close();
            mThread = null;
        }
    }

    /**
     * Loops while the inherited running flag is set; leaving after NoStorageEvent stops further
     * updates, but the view stays visible until stop.
     */
    private class MyThread extends ClosableThread {

        @Override
        public void run() {
            while (running) {
                recordedSize = getRecordedSize();

                if (recordedSize > totalSize) {
                    // 存储空间满
                    EventBus.getDefault().post(new NoStorageEvent());
                    break;
                }

                updateData();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Created along with the view, so messages are handled on the thread that built the view,
     * which is where the TextView may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String recordedStorageSpace = format(recordedSize) + " / " + format(totalSize);
            recordStorageSpaceTv.setText(recordedStorageSpace);
        }
    };

    private void updateData() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Uses 1024-based units, truncating below a gigabyte and keeping two decimals above it. For
     * example, 1536 bytes gives "1K", and 3221225472 bytes gives "3.00G".
     */
    private String format(long spaceInByte) {
        if (spaceInByte < 1024) { // 1KB = 1024B
            return spaceInByte + "B";
        } else {
            float spaceInKB = spaceInByte / 1024f;
            if (spaceInKB < 1024) { // 1MB = 1024KB
                return (int) spaceInKB + "K";
            } else {
                float spaceInMB = spaceInKB / 1024f;
                if (spaceInMB < 1024) { // 1GB = 1024MB
                    return (int) spaceInMB + "M";
                } else {
                    float spaceInGB = spaceInMB / 1024;
                    DecimalFormat df = new DecimalFormat("#.00");
                    return df.format(spaceInGB) + "G";
                }
            }
        }
    }

    /**
     * 获取已占用的存储空间
     */
    private long getRecordedSize() {
        AirCamera cam = AirCamera.getInstance();
        if (cam == null) {
            return 0;
        }
        VideoRecorder video = cam.getVideoRecorder();
        // With no recorder, seconds grows by one per poll; with the thread polling once a second,
        // this tracks elapsed time.
        if (video == null) {
            // 无录像器时按每次调用一秒累计
            seconds++;
        } else {
            seconds = video.getRecordingTimeSeconds();
        }
        /**
         * 历史占用空间大小 = 视频大小 + 音频大小
         * 视频大小 = 视频码率 * 视频时长
         * 音频大小 = 音频码率 * 视频时长
         */
        long VIDEO_BITRATE = cam.getRecordBitrate();
        long AUDIO_BITRATE = 64 * 1024;
        long bitrate = VIDEO_BITRATE + AUDIO_BITRATE;
        // For example, (10000000 + 65536) bits/s for 60 s gives 75491520 bytes, shown as "71M".
        long recordedSize = bitrate * seconds / 8; // 单位 byte

        return recordedSize;
    }

    /**
     * 获取可录制的存储空间
     */
    private long getTotalSize() {
        long canRecordSize = SystemUtils.getCurrentStorageAvailableSize();
        // For example, 2048 MB free leaves 1748 MB for recording; less than 300 MB free is floored
        // to 0.
        canRecordSize -= ((long) KEEP_SPACE) * 1024 * 1024;
        if (canRecordSize < 0) {
            canRecordSize = 0;
        }
        return canRecordSize;
    }

    /**
     * 是否还有可用存储空间
     */
    public boolean hasEnoughStorage() {
        // True only when more than the 300 MB reserve is free.
        return getTotalSize() > 0;
    }
}
