/*
 * Drives a RenderSurface frame by frame while a list of frame animations is updated with a
 * progress value. Frames are either encoded to a video file through TextureEncoder or rendered to
 * the screen. startEncode and startPreview stop the current task and queue a new one on a private
 * single-thread executor, so tasks run one after another. The tasks share the surface, the
 * animation list, lastFrameTime and stateCallback. The encoder reports through the Callbacks
 * methods, which mark the task finished or failed, release the encoder and forward to
 * OnStateCallback.
 */
package com.melsatra.insta360.export.offscreen;

import android.util.Log;

import com.melsatra.arcompose.ARTexture;
import com.melsatra.arcompose.RenderWay;
import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.IFrameAnimation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoEditor implements TextureEncoder.Callbacks {

    public static final String VIDEO_TYPE_NORMAL = null;
    public static final String VIDEO_TYPE_SPHERICAL_LEFT_RIGHT = "left-right";
    public static final String VIDEO_TYPE_SPHERICAL_TOP_BOTTOM = "top-bottom";
    public static final String VIDEO_TYPE_SPHERICAL_MONO = "mono";

    public static final String VIDEO_FORMAT_MP4 = "mp4";
    public static final String VIDEO_FORMAT_FLV = "flv";

    /**
     * Passed as each frame's texture transform, so the FBO texture is used without remapping.
     */
    public static final float[] IDENTITY_MATRIX = new float[]{
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f
    };

    private RenderSurface renderSurface;
    private TextureEncoder textureEncoder;

    private List<IFrameAnimation> frameAnimations;

    private long duration;
    private String output;
    private int fps;
    private int bitrate;

    private long lastFrameTime;

    private Task task;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private OnStateCallback stateCallback;

    private OnCustomInputListener customInputListener;

    public VideoEditor(RenderSurface renderSurface, int fps, long duration, int bitrate, String output) {
        this.renderSurface = renderSurface;
        // Copy-on-write lets animations be added during iteration. The wrapper's lock is also held
        // explicitly around iteration in applyAnimations.
        this.frameAnimations = Collections.synchronizedList(new CopyOnWriteArrayList<IFrameAnimation>());
        this.output = output;
        this.fps = fps;
        this.bitrate = bitrate;
        this.duration = duration;

        initEncoder();
    }

    private void initEncoder() {
        textureEncoder = new TextureEncoder(this, renderSurface.getGLHandler());
        textureEncoder.setFramePushMode(1);
        // Width and height are rounded down to multiples of 4, for example 1082x721 becomes
        // 1080x720.
        textureEncoder.setOutput(fps, renderSurface.getWidth() / 4 * 4, renderSurface.getHeight() / 4 * 4,
                bitrate, VIDEO_FORMAT_MP4, RenderWay.PlanarKeep, output, false);
    }

    /**
     * Every animation receives the same progress value for the frame.
     */
    private void applyAnimations(double rate) {
        synchronized (frameAnimations) {
            for (IFrameAnimation animation : frameAnimations) {
                animation.update(rate);
            }
        }
    }

    private void stopEncoder() {
        if (textureEncoder != null) {
            Log.i("xym", "mTextureEncoder stop");
            textureEncoder.stop();
        }
    }

    private void releaseEncoder() {
        if (textureEncoder != null) {
            Log.i("xym", "mTextureEncoder release");
            textureEncoder.release();
            textureEncoder = null;
        }
    }

    public void addFrameAnimation(IFrameAnimation animation) {
        synchronized (frameAnimations) {
            frameAnimations.add(animation);
        }
    }

    public void clearFrameAnimation() {
        synchronized (frameAnimations) {
            frameAnimations.clear();
        }
    }

    public long getDuration() {
        return duration;
    }

    public int getFps() {
        return fps;
    }

    public String getOutput() {
        return output;
    }

    @Override
    public void onComplete() {
        // Only an encoding task is marked finished and reported. The encoder is released in either
        // case, and EncoderTask.run creates a new one on the next encode.
        Task current = task;
        boolean encoding = current instanceof EncoderTask;
        if (encoding) {
            current.finish();
        }
        releaseEncoder();

        if (encoding && stateCallback != null) {
            stateCallback.onComplete();
        }
    }

    @Override
    public void onError(int errorCode) {
        // Marking the task failed also makes a running EncoderTask leave its frame loop at the
        // next check. This method is reached both from the encoder and from EncoderTask's catch
        // block.
        task.error();
        releaseEncoder();

        if (stateCallback != null) {
            stateCallback.onError(errorCode);
        }
    }

    @Override
    public void onInfo(int key, int progress, Object obj) {

    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOutput(String output) {
        this.output = output;
        // A new path takes effect only on a new encoder. Unless the last task was an encode, the
        // encoder is dropped so EncoderTask.run builds one with this path.
        if (!(task instanceof EncoderTask)) {
            releaseEncoder();
        }
    }

    public synchronized void startEncode(OnStateCallback stateCallback) {
        // Stopping only sets a flag on the previous task; the new task runs on the same executor
        // after it has ended.
        stop();

        this.stateCallback = stateCallback;
        task = new EncoderTask();
        executor.execute(task);
    }


    public synchronized void startPreview(int loopCount, OnStateCallback stateCallback) {
        stop();

        this.stateCallback = stateCallback;

        task = new RenderTask(loopCount);
        executor.execute(task);
    }

    public synchronized void startPreview(OnStateCallback stateCallback) {
        startPreview(1, stateCallback);
    }

    /**
     * Only sets the task's flag. It does not wait for the task to end.
     */
    public synchronized void stop() {
        if (task != null) {
            task.stop();
        }
    }

    abstract class Task implements Runnable {
        /**
         * Both flags are written from other threads through stop, onComplete and onError, and read
         * inside the run loops.
         */
        protected boolean stopped;
        protected STATE state = STATE.IDLE;

        public void error() {
            state = STATE.ERROR;
        }

        public void finish() {
            state = STATE.FINISH;
        }

        public void stop() {
            stopped = true;
        }


    }

    class EncoderTask extends Task {

        @Override
        public void run() {
            if (textureEncoder == null) {
                initEncoder();
            }

            renderSurface.setRenderToScreen(false);
            textureEncoder.start(false);
            try {
                state = STATE.RUNNING;

                lastFrameTime = System.nanoTime();
                Log.i("ttt", "start encode :" + lastFrameTime);

                // 当前帧数
                long frameCounter;
                // The field duration is in milliseconds, so 5000 ms at 60 fps gives 300 frames.
                // The local duration below shadows it and holds nanoseconds per frame, which is
                // 16666666 at 60 fps.
                long totalFrame = (int) ((duration * fps / 1000f));
                long duration = 1000000000 / fps;

                Log.i("ttt", "frameCounter:" + totalFrame);
                long tempTimeStamp;
                // frameCounter从1开始,一直到totalFrame
                for (frameCounter = 1; frameCounter <= totalFrame; frameCounter++) {
                    if (state == STATE.ERROR || stopped) {
                        break;
                    }

                    // 应用动画
                    Log.i("ttt", "applyTransformation:");
                    // Progress runs from 0 for frame 1 to (total-1)/total for the last frame. With
                    // 300 frames the last value is 299/300, so 1.0 is never applied while
                    // encoding.
                    applyAnimations((frameCounter - 1) * 1f / totalFrame);

                    Log.i("ttt", "renderAndWaitEnd:");
                    renderSurface.renderAndWaitEnd();

                    // Timestamps start one interval after lastFrameTime: at 60 fps, frame 1 gets
                    // lastFrameTime + 16666666.
                    tempTimeStamp = lastFrameTime + frameCounter * duration;
                    Log.i("ttt", "ARTexture:");
                    ARTexture texture = new ARTexture(renderSurface.getFboTarget().getTexture(), ARTexture.Type.GLES2_2D,
                            IDENTITY_MATRIX, null, renderSurface.getEGLContext(), renderSurface.getEGLContextNativeHandle(), tempTimeStamp);

                    Log.i("ttt", "postFrame:");
                    if (textureEncoder != null) {
                        textureEncoder.postFrame(texture);
                    }

                    Log.i("ttt", "onInfo:");
                    if (stateCallback != null) {
                        stateCallback.onInfo(frameCounter - 1, totalFrame);
                    }

                    Log.i("ttt", frameCounter + " frameCounter:" + totalFrame + " tempTimeStamp:" + tempTimeStamp);
                }
                // Also reached after a break caused by stop or an error, so the encoder is stopped
                // in those cases too.
                stopEncoder();

                Log.i("ttt", "stop encode");
            } catch (Throwable e) {
                e.printStackTrace();
                // Any throwable from the surface or the encoder goes through onError, which
                // releases the encoder and reports ERR_RENDER.
                onError(TextureEncoder.ERR_RENDER);
            }
        }
    }

    class RenderTask extends Task {
        int loopCount;

        RenderTask(int loopCount) {
            this.loopCount = loopCount;
        }

        @Override
        public void run() {
            // 预览状态下需要渲染到屏幕
            renderSurface.setRenderToScreen(true);
            state = STATE.RUNNING;
            // 整个视频长度（float）需要进行输出的总帧数
            while (loopCount > 0 || loopCount == -1) {
                // duration是总时长（毫秒），fps是输出帧率
                lastFrameTime = System.nanoTime();
                long frameCount = (int) ((duration * fps / 1000f));
                // 每帧的间隔(纳秒)
                long frameDuration = 1000000000 / fps;

                // 当前帧数
                long frameCounter = 0;
                Log.i("ttt", "start render :" + frameDuration);
                // 一直到frameCount
                while (state == STATE.RUNNING && !stopped) {
                    // 应用动画
                    double input;
                    if (customInputListener != null) {
                        input = customInputListener.getInput();
                    } else {
                        // Without a custom input, progress runs from 0 up to 1 inclusive. The
                        // counter goes from 0 to frameCount, so 300 frames give 301 renders.
                        input = frameCounter * 1f / frameCount;
                    }
                    applyAnimations(input);

                    long frameDurationMs = frameDuration / 1000000;
                    long startTime = System.currentTimeMillis();
                    renderSurface.renderAndSwapBuffersAndWaitEnd();
                    // Sleeps for the rest of the frame interval in whole milliseconds. At 60 fps
                    // the interval is 16 ms, so a 10 ms render sleeps 6 ms, and a slower render
                    // still sleeps 1 ms.
                    long durationMs = frameDurationMs - (System.currentTimeMillis() - startTime);
                    // 限制帧率
                    if (durationMs <= 0) {
                        durationMs = 1;
                    }
                    try {
                        Thread.sleep(durationMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (stateCallback != null) {
                        stateCallback.onInfo(frameCounter, frameCount);
                    }
                    frameCounter++;
                    if (frameCounter > frameCount) {
                        break;
                    }
                }

                if (loopCount > 0) {
                    loopCount--;
                }

                if (stopped) {
                    break;
                }
            }

            // FINISH and onComplete happen whether the passes ran out or stop was requested.
            // stateCallback is read here, so if a new start replaced it before this task ended,
            // the new callback receives this onComplete.
            state = STATE.FINISH;
            if (stateCallback != null) {
                stateCallback.onComplete();
            }
            Log.i("ttt", "stop render");
        }
    }

    public enum STATE {
        IDLE,
        RUNNING,
        FINISH,
        ERROR
    }

    public interface OnStateCallback {
        /**
         * completedFrame counts from 0. During encoding it stops at totalFrame-1, while in preview
         * it can reach totalFrame.
         */
        void onInfo(long completedFrame, long totalFrame);

        void onComplete();

        void onError(int errorCode);
    }

    public interface OnCustomInputListener {
        double getInput();
    }

}
