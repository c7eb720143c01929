/*
 * Samples the RenderModel camera's field of view, the camera Z and the orientation on a background
 * thread while the video plays, then replays the samples through VideoEditor. start begins or
 * resumes sampling. pause stops it and converts each sample time into a fraction of the total
 * recorded time. preview chains consecutive samples into frame animations rendered with a fisheye
 * strategy. cancel and destroy clear started, which ends the sampling thread.
 */
package com.melsatra.insta360.export.offscreen;

import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录下animation的各个帧状态，用于后处理（多个animation变化过程中叠加镜头动画）
 */
public class AnimationStateRecorder {
    // 每秒记录的帧数
    private int sampleRate;

    // 用于获取记录animation状态
    private RenderModel renderModel;

    // 获取播放状态，控制视频播放及记录时的根据时间获取相应AnimationState数据
    private PlayerDelegate playerDelegate;

    // 开始录制时的播放位置
    private int startPosition;

    private VideoEditor videoEditor;

    // 会有animation的生成序列
    private List<AnimationState> animationStates = new ArrayList<>();

    private Thread recordThread;

    private volatile boolean started;
    private volatile boolean recording;
    // 开始录制的起始时刻
    private long recordStartTime;
    // 间隔时间累计，记录总时长
    private long duration;

    /**
     * While started but not recording, the outer loop repeats without sampling, and it exits once
     * started is false. Each sample time is nanoseconds since the current start plus the duration
     * of earlier segments.
     */
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            while (started) {
                while (recording) {
                    AnimationState animationState = new AnimationState(renderModel.getCamera().getFieldOfView(),
                            renderModel.getCamera().getZ(),
                            renderModel.getOrientation().clone(), System.nanoTime() - recordStartTime + duration);
                    synchronized (animationStates) {
                        animationStates.add(animationState);
                    }
                    try {
                        // 1000 / sampleRate is integer milliseconds: a rate of 30 sleeps 33 ms,
                        // and any rate above 1000 sleeps 0.
                        Thread.sleep(1000 / sampleRate);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public AnimationStateRecorder(int sampleRate, RenderModel renderModel, PlayerDelegate playerDelegate) {
        this.sampleRate = sampleRate;
        this.renderModel = renderModel;
        this.playerDelegate = playerDelegate;

        started = false;
        recording = false;
    }

    /**
     * cancel stops both loops and clears state; a later start() runs recording on a new Thread.
     */
    public void cancel() {
        if (videoEditor != null) {
            videoEditor.stop();
        }
        // Rewinds and restarts playback. The list is cleared in place, so a list obtained earlier
        // from getAnimationStates is emptied too.
        playerDelegate.seekTo(0);
        playerDelegate.start();

        started = false;
        recording = false;
        duration = 0;
        recordStartTime = 0;
        animationStates.clear();
    }

    public void destroy() {
        started = false;
        recording = false;
        if (videoEditor != null) {
            videoEditor.stop();
            videoEditor = null;
        }
    }

    public List<AnimationState> getAnimationStates() {
        // Returns the live list, which the sampling thread changes under its own lock.
        return animationStates;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isStart() {
        return started;
    }

    public void pause() {
        playerDelegate.pause();

        recording = false;
        // duration accumulates nanoseconds across segments. For example, segments of 2 s and 3 s
        // give 5e9, and a sample taken at 4e9 becomes 0.8.
        duration += System.nanoTime() - recordStartTime;

        //关键帧时间归一化
        synchronized (animationStates) {
            for (AnimationState frame : animationStates) {
                frame.setTime(frame.getTime() * 1.0 / duration);
            }
        }
    }

    public void preview(RenderSurface renderSurface) {
        renderSurface.getRenderer().setRenderEffectStrategy(new FishEyeStrategy());

        // Playback returns to where the first start began, so the replay lines up with the
        // recorded section.
        playerDelegate.seekTo(startPosition);

        // duration is in nanoseconds, and dividing by 1,000,000 hands VideoEditor milliseconds.
        // The editor computes its frame count as ms * fps / 1000.
        videoEditor = new VideoEditor(renderSurface, 60, duration / 1000_000L, 10 * 1024 * 1024, "/mnt/sdcard/arTest/temp_" + System.currentTimeMillis() + ".mp4");
        // n samples give n-1 animations, one for each consecutive pair of samples.
        for (int i = 1; i < animationStates.size(); i++) {
            FramePropertySwitchAnimation animation = new FramePropertySwitchAnimation(renderModel, renderModel.getCamera(), animationStates.get(i - 1), animationStates.get(i));
            videoEditor.addFrameAnimation(animation);
        }
        playerDelegate.start();
        videoEditor.startPreview(new VideoEditor.OnStateCallback() {
            @Override
            public void onInfo(long hasCompletedFrame, long totalFrame) {
            }

            @Override
            public void onComplete() {
                playerDelegate.pause();
            }

            @Override
            public void onError(int error) {
            }
        });
    }

    public void start() {
        // recordStartTime is reset on every start, so samples from a resumed segment are timed
        // after the accumulated duration.
        recordStartTime = System.nanoTime();
        playerDelegate.start();

        if (started) {
            // Resuming after pause: pause left the times as fractions, so multiplying by the same
            // duration turns them back into nanoseconds before new samples are added.
            if (!recording) {
                synchronized (animationStates) {
                    for (AnimationState frame : animationStates) {
                        frame.setTime(frame.getTime() * duration);
                    }
                }
            }
            recording = true;
        } else {
            // Only the first start records the playback position that preview seeks back to.
            startPosition = playerDelegate.getCurrentPosition();

            started = true;
            recording = true;
            duration = 0;
            // A new Thread is created on each first start. cancel clears started so the old thread
            // leaves its loop.
            recordThread = new Thread(recordRunnable);
            recordThread.start();
        }
    }
}
