/*
 * Keeps one process-wide camera object that owns a MiniCamera, moves it from plug-in through a
 * chain of checks to readiness, and drives preview, still capture, recording and live streaming on
 * it. init opens the camera and sets PLUGIN. MiniCamera then calls onOpenComplete, which reads the
 * camera info, applies exposure and power line frequency and runs the checks one after another,
 * each ending in onCheckSuccess or onCheckFail until the status is READY or ERROR. Captures,
 * recordings and lives need an open preview, and their results come back through the Callbacks
 * methods, which store a path and an error code that the get methods hand out once and then clear.
 * Status and check changes are posted on the default EventBus, while preview, capture and record
 * changes go to the single IAirCameraCallback, and a main-looper handler runs the quarter-second
 * time counter and the face detection poll that picks the gyro rebase matrix.
 */
package com.melsatra.insta360air.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arcompose.ImageDecoder;
import com.melsatra.arcompose.Renderer;
import com.melsatra.arcompose.RendererFactory;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.camera.function.LiveRecorder;
import com.melsatra.insta360air.camera.function.VideoRecorder;
import com.melsatra.insta360air.event.AirCameraCheckStatusChangeEvent;
import com.melsatra.insta360air.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.Location;
import com.melsatra.insta360air.service.camera.setting.CameraStreamResolution;
import com.melsatra.insta360air.service.camera.setting.CaptureResolution;
import com.melsatra.insta360air.service.meta.LocationManager;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.minicamera.ByteBuf;
import com.melsatra.minicamera.Callbacks;
import com.melsatra.minicamera.InfoUpdateListener;
import com.melsatra.minicamera.MiniCamera;
import com.melsatra.minicamera.RecordType;
import com.melsatra.minicamera.TimestampCarryOption;
import com.melsatra.minicamera.exception.CameraIOException;
import com.melsatra.minicamera.exception.UsbIOException;
import com.melsatra.minicamera.render.RenderMethod;
import com.melsatra.minicamera.render.RenderMode;
import com.megvii.facepp.sdk.Facepp;
import com.megvii.landmark.FaceDetector;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AirCamera implements Callbacks, AirCameraCheck.IAirCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(AirCamera.class);

    /**
     * On the main looper, whichever thread made the camera first: the time counter and face
     * detection runnables run on it and call back into the screens.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until one of the init methods runs and again after destroy; most methods check it, but
     * several also rely on the camera status or preview flag instead.
     */
    protected MiniCamera mMiniCamera;

    private Context mContext;
    private CameraStatus mCameraStatus;
    /**
     * Codes of the check step that failed last; onCheckSuccess sets both back to 0, and onError
     * sets only the main code.
     */
    private int mCameraCheckErrorCode;
    private int mCameraCheckSubErrorCode;
    private boolean isPreviewing;
    /**
     * One-shot flag: set when a stream opens and cleared by the first onPreviewStatusChanged read,
     * so a poller sees each opening once. Closing the stream does not set it.
     */
    private boolean onPreviewStatusChanged;
    /**
     * Chosen in openPreviewStream and read again by doFaceDetect to pick the decoder, so it must
     * match the running stream.
     */
    private int mCameraStreamFormat;
    private CameraStreamResolution mCameraStreamResolution;
    private int mStreamBitrate;
    /**
     * Set by init(MiniCamera, int); 0 means it is chosen from the location when the camera opens.
     */
    private int mPowerLineFrequency;

    /**
     * True from takeCapture until onStillImageCaptured, so a second capture request made in
     * between is ignored.
     */
    private boolean isCapturing;
    private String mCapturePath;
    private int mCaptureErrorCode;

    /**
     * Each goes IDLE, then RECORDING on start, then STOPPING on stop, then back to IDLE when
     * MiniCamera reports completion or an error.
     */
    private RecordStatus mRecordStatus;
    private RecordStatus mLiveStatus;
    /**
     * Set when a recording starts and kept after it ends, so it still reads the last recording's
     * value.
     */
    private int mRecordBitrate;
    /**
     * Exist from the start of a recording or live until it has ended.
     */
    private VideoRecorder mVideoRecorder;
    private LiveRecorder mLiveRecorder;

    private static final long TIME_COUNTER_INTERVAL = 250L;
    /**
     * One counter serves both recording and live; each start resets it to 0.
     */
    private long mTimeCounterInMillis;
    private Runnable mTimeCounterRunnable = new Runnable() {
        @Override
        public void run() {
            // The count is raised before the next tick is posted, so after n ticks it reads n ×
            // 250 ms, e.g. 1000 after four ticks.
            mTimeCounterInMillis += TIME_COUNTER_INTERVAL;
            mHandler.postDelayed(this, TIME_COUNTER_INTERVAL);
            if (mAirCameraCallback != null) {
                mAirCameraCallback.onAirCameraStatusChange();
            }
        }
    };
    private String mRecordPath;
    private int mRecordErrorCode;
    private String mLivePath;
    private int mLiveErrorCode;

    /**
     * Rebuilt on each openPreviewStream; the state stays NoResult until a detection settles the
     * camera's orientation.
     */
    private FaceDetector mFaceDetector;
    private FaceDetector.DetectState mFaceDetectState;
    private static final long FACE_DETECT_INTERVAL = 250L;
    Runnable mDoFaceDetectRunnable = new Runnable() {
        @Override
        public void run() {
            doFaceDetect();
        }
    };

    /**
     * Set by the first getInstance or create call and never set back to null, so destroy leaves
     * the same object ready for another init.
     */
    private static AirCamera instance = null;

    /**
     * Uses the application object as the context when nothing has called create first.
     */
    public static AirCamera getInstance() {
        if (instance == null) {
            instance = new AirCamera(AirApplication.getInstance());
        }
        return instance;
    }

    /**
     * Makes the camera that getInstance returns; a camera that already exists is kept.
     */
    public static AirCamera create(Context context) {
        if (instance == null) {
            instance = new AirCamera(context);
        }
        return instance;
    }

    private AirCamera(Context context) {
        mContext = context;
        mCameraStatus = CameraStatus.ABSENT;
        mCameraCheckErrorCode = 0;
        mCameraCheckSubErrorCode = 0;
        isPreviewing = false;
        onPreviewStatusChanged = false;
        isCapturing = false;
        mCapturePath = null;
        mCaptureErrorCode = 0;
        mRecordStatus = RecordStatus.IDLE;
        mTimeCounterInMillis = 0;
        mRecordPath = null;
        mRecordErrorCode = 0;
        mLiveStatus = RecordStatus.IDLE;
        mLivePath = null;
        mLiveErrorCode = 0;
        mCameraStreamResolution = null;
        mFaceDetector = null;
        mFaceDetectState = null;
    }

    /**
     * Bits per second, worked out in long and then cast: 1024 × 1024 × 8 = 8,388,608 for 960P and
     * 1024 × 1024 × 20 = 20,971,520 for 3K.
     */
    public static final int BITRATE_960P = (int) (1024L * 1024L * 8L);
    public static final int BITRATE_1280P = (int) (1024L * 1024L * 15L);
    public static final int BITRATE_3K = (int) (1024L * 1024L * 20L);
    public static final int DEFAULT_FPS = 30;

    /**
     * Does nothing without a camera or while a stream is already open. Otherwise it picks the
     * stream format and bitrate from the resolution, starts streaming with the gyro stabiliser and
     * the planar GL render mode, notifies the callback and restarts face detection.
     */
    public void openPreviewStream(CameraStreamResolution cameraStreamResolution) {
        sLogger.d("openPreviewStream width=" + cameraStreamResolution.mWidth + ", height=" + cameraStreamResolution.mHeight);
        if (mMiniCamera == null || isPreviewing()) {
            return;
        }
        mCameraStreamResolution = cameraStreamResolution;
        int bitrate;
        // stream format: 8 = h264, 7 = mjpeg
        switch (cameraStreamResolution) {
            case CAMERA_STREAM_960P:
                mCameraStreamFormat = 8;
                bitrate = BITRATE_960P;
                break;
            case CAMERA_STREAM_1280P:
                mCameraStreamFormat = 8;
                bitrate = BITRATE_1280P;
                break;
            case CAMERA_STREAM_3K:
                mCameraStreamFormat = 7;
                bitrate = BITRATE_3K;
                break;
            // An unknown resolution keeps the format left over from the previous stream and uses
            // the 960P bitrate.
            default:
                bitrate = BITRATE_960P;
        }
        mStreamBitrate = bitrate;
        // Timestamps are turned on only for firmware newer than the given version; older firmware
        // gets NOT_CONTROL.
        TimestampCarryOption timestampCarryOption = SystemUtils.isFirmwareLaterThan("m1.02_0001_PCBv1.00") ? TimestampCarryOption.ON : TimestampCarryOption.NOT_CONTROL;
        mMiniCamera.setVideoParam(mCameraStreamResolution.mWidth, mCameraStreamResolution.mHeight, DEFAULT_FPS, mCameraStreamFormat, bitrate, timestampCarryOption);
        mMiniCamera.suggestApplyGyroStabilizer(true, true);
        mMiniCamera.switchRenderMode(RenderMode.withGlRenderer(RenderMethod.PlanarKeep));
        mMiniCamera.startStreaming();
        // Reads the offset from mCameraInfo, which onOpenComplete fills in, so the stream must not
        // be opened before the camera has finished opening.
        mMiniCamera.updatePanoOffset(mCameraInfo.mOffset);
        isPreviewing = true;
        onPreviewStatusChanged = true;
        if (null != mAirCameraCallback) {
            mAirCameraCallback.onAirCameraStatusChange();
        }

        // The old detector and its result are dropped so that each new stream detects the
        // orientation again.
        mFaceDetector = null;
        mFaceDetectState = null;
        tryFaceDetect();
    }

    /**
     * Stops any recording or live before the stream; their end is reported later through
     * onRecordComplete. The half-second sleep blocks the calling thread on every call, even when
     * no stream was open.
     */
    public void closePreviewStream() {
        sLogger.d("closePreviewStream");
        if (isPreviewing()) {
            stopRecord();
            stopLive();

            mMiniCamera.stopStreaming();
            isPreviewing = false;
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    /**
     * Returns the one-shot flag and clears it, so only the first caller after an opening gets
     * true.
     */
    public boolean onPreviewStatusChanged() {
        boolean onChanged = onPreviewStatusChanged;
        onPreviewStatusChanged = false;
        return onChanged;
    }

    /**
     * Needs an open preview and no capture in progress; the result arrives in
     * onStillImageCaptured, which getCapturePath and getCaptureErrorCode then read.
     */
    public void takeCapture(String path) {
        if (isPreviewing() && !isCapturing()) {
            sLogger.d("takeCapture");
            mMiniCamera.captureStillImage(path, false);
            isCapturing = true;
        }
    }

    private boolean isCapturing() {
        return isCapturing;
    }

    /**
     * Hands out the last result once: a second call returns null until another capture completes.
     */
    public String getCapturePath() {
        String path = mCapturePath;
        mCapturePath = null;
        return path;
    }

    public int getCaptureErrorCode() {
        int errorCode = mCaptureErrorCode;
        mCaptureErrorCode = 0;
        return errorCode;
    }

    /**
     * Needs an open preview and an idle recording. 3K is re-rendered through the GL renderer at
     * the capture size and bitrate into mp4, while any other resolution records the original
     * stream.
     */
    public void startRecord(CaptureResolution captureResolution, String path, boolean enableAudio) {
        if (isPreviewing() && mRecordStatus == RecordStatus.IDLE) {
            sLogger.d("startRecord");
            mMiniCamera.enableRecordAudio(enableAudio);
            if (captureResolution == CaptureResolution.CAPTURE_3K) {
                mMiniCamera.startRecord(captureResolution.mWidth, captureResolution.mHeight, DEFAULT_FPS, captureResolution.mRecordBitrate, "mp4", RenderMode.withGlRenderer(RenderMethod.PlanarKeep), path);
            } else {
                mMiniCamera.startOriginalRecord(path);
            }
            // The original stream is recorded as it comes, so it keeps the stream's bitrate.
            mRecordBitrate = captureResolution == CaptureResolution.CAPTURE_3K ? captureResolution.mRecordBitrate : mStreamBitrate;
            // The VideoRecorder lives until onRecordComplete or onRecordError releases it.
            mVideoRecorder = new VideoRecorder(path);
            mVideoRecorder.start();
            mRecordStatus = RecordStatus.RECORDING;
            mTimeCounterInMillis = 0;
            // Any queued tick is removed before a new one is posted, so only one counter chain
            // runs; the first tick lands 250 ms after the start.
            mHandler.removeCallbacks(mTimeCounterRunnable);
            mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
        }
    }

    /**
     * Only asks the camera to stop and marks STOPPING; the state returns to IDLE and the path is
     * stored when onRecordComplete arrives.
     */
    public void stopRecord() {
        if (isRecording()) {
            sLogger.d("stopRecord");
            mMiniCamera.stopRecord();
            mRecordStatus = RecordStatus.STOPPING;
        }
    }

    public boolean isRecording() {
        return mRecordStatus == RecordStatus.RECORDING;
    }

    /**
     * Bits per second of the recording in progress.
     */
    public int getRecordBitrate() {
        return mRecordBitrate;
    }

    public VideoRecorder getVideoRecorder() {
        return mVideoRecorder;
    }

    public LiveRecorder getLiveRecorder() {
        return mLiveRecorder;
    }

    /**
     * Stops and drops the recorder; calling it again, or with none running, does nothing.
     */
    private void releaseVideoRecorder() {
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
            mVideoRecorder = null;
        }
    }

    private void releaseLiveRecorder() {
        if (mLiveRecorder != null) {
            mLiveRecorder.stop();
            mLiveRecorder = null;
        }
    }

    /**
     * Grows in 250 ms steps while the counter runs and stays at its last value once it is stopped.
     */
    public long getRecordTimeMillis() {
        return mTimeCounterInMillis;
    }

    public String getRecordPath() {
        String path = mRecordPath;
        mRecordPath = null;
        return path;
    }

    public int getRecordErrorCode() {
        int errorCode = mRecordErrorCode;
        mRecordErrorCode = 0;
        return errorCode;
    }

    /**
     * Streams the dual fisheye picture stitched into a flat one, as flv at the caller's size and
     * bitrate, to the given path; it shares the camera's single record call with startRecord.
     */
    public void startLive(int width, int height, int bitrate, String path, boolean enableAudio) {
        if (isPreviewing() && mLiveStatus == RecordStatus.IDLE) {
            sLogger.d("startLive");
            mMiniCamera.enableRecordAudio(enableAudio);
            mMiniCamera.startRecord(width, height, DEFAULT_FPS, bitrate, "flv", RenderMode.withGlRenderer(RenderMethod.DualFishEyeStitchingPlanar), path);
            mLiveRecorder = new LiveRecorder();
            mLiveRecorder.start(0);
            mLiveStatus = RecordStatus.RECORDING;
            mTimeCounterInMillis = 0;
            mHandler.removeCallbacks(mTimeCounterRunnable);
            mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
        }
    }

    /**
     * Like stopRecord: it marks STOPPING and waits for onRecordComplete.
     */
    public void stopLive() {
        if (isLiving()) {
            sLogger.d("stopLive");
            mMiniCamera.stopRecord();
            mLiveStatus = RecordStatus.STOPPING;
        }
    }

    public boolean isLiving() {
        return mLiveStatus == RecordStatus.RECORDING;
    }

    public long getLiveTimeMillis() {
        return mTimeCounterInMillis;
    }

    public String getLivePath() {
        String path = mLivePath;
        mLivePath = null;
        return path;
    }

    public int getLiveErrorCode() {
        int errorCode = mLiveErrorCode;
        mLiveErrorCode = 0;
        return errorCode;
    }

    /**
     * Stops the ticks but keeps the count, so resumeTimeCount carries on from the same value.
     */
    public void pauseTimeCount() {
        mHandler.removeCallbacks(mTimeCounterRunnable);
    }

    public void resumeTimeCount() {
        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
    }

    /**
     * Detection starts only once the license is granted; when the license fails nothing is posted,
     * so the state stays NoResult and no rebase matrix is set.
     */
    private void tryFaceDetect() {
        mFaceDetector = new FaceDetector(AirApplication.getInstance(), 20, 1);
        mFaceDetector.setForwardFacePosition(0.5f, 1.f);
        mFaceDetector.needResize(false);
        mFaceDetectState = FaceDetector.DetectState.NoResult;
        mFaceDetector.takeLicense(new FaceDetector.OnLicenseCallback() {
            @Override
            public void onSuccess() {
                mHandler.postDelayed(mDoFaceDetectRunnable, FACE_DETECT_INTERVAL);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Polls every FACE_DETECT_INTERVAL until a result other than NoResult arrives; the chain also
     * ends once the camera or the detector is gone.
     */
    private void doFaceDetect() {
        if (null == mMiniCamera || mFaceDetector == null || mFaceDetectState != FaceDetector.DetectState.NoResult) {
            return;
        }
        ByteBuf frame = mMiniCamera.getLatestIDRFrame();
        // No key frame yet, so it tries again after the interval.
        if (null == frame) {
            mHandler.postDelayed(mDoFaceDetectRunnable, FACE_DETECT_INTERVAL);
            return;
        }

        // Format 8 is decoded as h264, and any other format as mjpeg.
        String type = mCameraStreamFormat == 8 ? "h264" : "mjpeg";
        ImageDecoder.RawImg img = ImageDecoder.decode(frame.data, frame.offset, frame.size, type, 0, 376, 16);
        mFaceDetector.detect(img.data, img.width, img.height, new FaceDetector.OnDetectCallback() {
            @Override
            public void result(FaceDetector.DetectState custom_state) {
                if (null == mMiniCamera) {
                    return;
                }
                // Any result other than NoResult ends the polling, so the matrix is chosen once
                // for each stream.
                mFaceDetectState = custom_state;

                if (custom_state == FaceDetector.DetectState.NoResult) {
                    mHandler.postDelayed(mDoFaceDetectRunnable, FACE_DETECT_INTERVAL);
                } else if (custom_state == FaceDetector.DetectState.Forward) {
                    // A forward-facing camera needs no rebase, so the matrix is cleared.
                    mMiniCamera.setGyroRebaseMatrix(null);
                } else {
                    // This matrix negates the x and z axes, a 180° turn about the y axis, and it
                    // is used for every result other than NoResult and Forward.
                    mMiniCamera.setGyroRebaseMatrix(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, -1});
                }
            }

            @Override
            public void detect(int width, int height, Facepp.Face[] faces) {

            }
        });
    }

    /**
     * True only for Forward or Reverse; null and every other state give false.
     */
    public boolean isFaceDetected() {
        boolean result = false;
        if (mFaceDetectState != null) {
            switch (mFaceDetectState) {
                case Forward:
                case Reverse:
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    public FaceDetector.DetectState getFaceDetectState() {
        return mFaceDetectState;
    }

    /**
     * Only applies when the camera is READY. Direct decoding skips the GL renderer, and false
     * restores the planar GL mode that openPreviewStream sets.
     */
    public void setOnlyPreviewRenderMode(boolean isOnlyPreview) {
        if (!isReady()) {
            return;
        }
        if (isOnlyPreview) {
            mMiniCamera.switchRenderMode(RenderMode.directDecoding());
        } else {
            mMiniCamera.switchRenderMode(RenderMode.withGlRenderer(RenderMethod.PlanarKeep));
        }
    }

    private static final int DEFAULT_EXPOSURE = 0;

    /**
     * In hundredths of an EV step, as the camera takes it: 150 is +1.5 EV.
     */
    private int mExposure = DEFAULT_EXPOSURE;
    private boolean mAutoExposure = true;
    /**
     * Seconds to wait before a photo is taken; 0 takes it at once.
     */
    private int mLatency;

    public boolean isAutoExposure() {
        return mAutoExposure;
    }

    /**
     * The value is stored even without a camera, but onOpenComplete turns auto exposure back on
     * for every camera that opens.
     */
    public void setAutoExposure(boolean autoExposure) {
        mAutoExposure = autoExposure;
        if (null != mMiniCamera) {
            mMiniCamera.setAutoExposeXU(autoExposure);
        }
    }

    /**
     * The exposure in EV, e.g. 1.5.
     */
    public float getExposure() {
        // Turns hundredths back into EV: 150 gives 1.5 and -50 gives -0.5.
        return mExposure / 100f;
    }

    public void setExposure(float exposure) {
        // The cast truncates toward zero, so 0.337 becomes 33 and -0.337 becomes -33.
        setExposure((int) (exposure * 100));
    }

    public int getLatency() {
        return mLatency;
    }

    public void setLatency(int latency) {
        mLatency = latency;
    }

    public void setExposure(int exposure) {
        mExposure = exposure;
        if (null != mMiniCamera) {
            mMiniCamera.setEVXU(exposure);
        }
    }

    /**
     * Without a camera the surface is dropped; nothing keeps it to apply later.
     */
    public void setCameraSurface(Surface surface) {
        if (null != mMiniCamera) {
            mMiniCamera.setSurface(surface);
        }
    }

    public boolean isReady() {
        return mCameraStatus == CameraStatus.READY;
    }

    public CameraStatus getCameraStatus() {
        return mCameraStatus;
    }

    /**
     * Any exception, including one thrown when there is no camera, gives null.
     */
    public float[] getCurrentGyroMatrix() {
        try {
            return mMiniCamera.getCurrentGyroMatrix();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * ABSENT until an init call, PLUGIN once open, CHECKING while checks run, READY after the last
     * one passes, and ERROR after a failed check or a camera error; destroy returns it to ABSENT.
     */
    public enum CameraStatus {
        ABSENT,
        PLUGIN,
        CHECKING,
        READY,
        ERROR
    }

    /**
     * Filled in by onOpenComplete and cleared by onDetached; the update methods and
     * openPreviewStream need it to be present.
     */
    private AirCameraInfo mCameraInfo;

    public AirCameraInfo getCameraInfo() {
        return mCameraInfo;
    }

    public String getUSBStreamName() {
        return "usb://.insv";
    }

    /**
     * Only one listener at a time; setting a new one replaces the old.
     */
    private IAirCameraCallback mAirCameraCallback;

    public interface IAirCameraCallback {
        void onAirCameraStatusChange();
    }

    public void setAirCameraCallback(IAirCameraCallback callback) {
        mAirCameraCallback = callback;
    }

    /**
     * Only runs from ABSENT. It builds the camera on the calling thread's looper when there is one
     * and on the main looper otherwise, and it leaves the power line frequency at 0 so that
     * onOpenComplete chooses it from the location.
     */
    public void init() {
        if (mCameraStatus != CameraStatus.ABSENT) {
            return;
        }
        sLogger.d("init");

        mPowerLineFrequency = 0;
        Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        mMiniCamera = new MiniCamera(mContext, this, handler);
        mMiniCamera.setInfoUpdateListener(handler, new InfoUpdateListener() {
            @Override
            public void onRecordFpsUpdate(int fps) {
                super.onRecordFpsUpdate(fps);
                sLogger.d("tryLive onRecordFpsUpdate fps: " + fps);
            }

            @Override
            public void onLivePushStarted(String url) {
                super.onLivePushStarted(url);
                sLogger.d("tryLive onLivePushStarted url: " + url);
            }
        });
        // Opening finishes later in onOpenComplete, or fails through onError.
        mMiniCamera.open(null);

        sLogger.d("camera status is set to " + CameraStatus.PLUGIN.name());
        mCameraStatus = CameraStatus.PLUGIN;
        sendCameraStatusChangeEvent();
    }

    /**
     * Like init(), with a camera the caller has built (AirCameraFactory) and the power line
     * frequency it chose (1 for 50 Hz, 2 for 60 Hz), which is set once the camera is open.
     */
    public void init(MiniCamera miniCamera, int powerLineFrequency) {
        if (mCameraStatus != CameraStatus.ABSENT) {
            return;
        }
        sLogger.d("init");

        mMiniCamera = miniCamera;
        mPowerLineFrequency = powerLineFrequency;
        mMiniCamera.open(null);

        sLogger.d("camera status is set to " + CameraStatus.PLUGIN.name());
        mCameraStatus = CameraStatus.PLUGIN;
        sendCameraStatusChangeEvent();
    }

    /**
     * Renderers for the camera's GL recordings: each draws the camera texture through a panorama
     * renderer that stitches it by the camera's offset into a flat picture of the output size, on
     * the shader model when the recording is gyro stabilised.
     */
    public RendererFactory getRendererFactory() {
        return new RendererFactory() {
            @Override
            public Renderer newRenderer(int videoW, int videoH, String path, final boolean enableGyro, boolean enableLut, OutputSize outputSize) {
                // A null offset is passed on when the camera info has not been read yet.
                String offset = mCameraInfo != null ? mCameraInfo.mOffset : null;
                return new AirCameraRendererWrapper(mContext, offset, outputSize.width, outputSize.height, true, false,
                        new AirCameraRendererWrapper.Callback() {
                            @Override
                            public Insta360PanoRenderer getRenderer() {
                                Insta360PanoRenderer renderer = new Insta360PanoRenderer(mContext);
                                // The gyro-stabilised recording uses the shader stitch model, and
                                // any other recording uses the plain planar one.
                                RenderModel renderModel = enableGyro ? new ShaderPlanarStitchModel(renderer.getId()) : new PlanarStitchModel(renderer.getId());
                                renderer.init(new FishEyeStrategy(), null, renderModel, new SingleScreen());
                                return renderer;
                            }
                        });
            }
        };
    }

    /**
     * Closes the preview first, which also stops any recording or live, then releases the camera
     * and both recorders. mCameraInfo is kept here and cleared only by onDetached.
     */
    public void destroy() {
        sLogger.d("destroy");
        closePreviewStream();
        if (mMiniCamera != null) {
            mMiniCamera.release();
            mMiniCamera = null;
        }
        releaseVideoRecorder();
        releaseLiveRecorder();

        sLogger.d("camera status is set to " + CameraStatus.ABSENT.name());
        mCameraStatus = CameraStatus.ABSENT;
        sendCameraStatusChangeEvent();
    }

    /**
     * The camera is written before the cached info, so a write that throws leaves the cache
     * unchanged. The cache update needs mCameraInfo, which is set once the camera has opened.
     */
    public void updateSerial(String serial) throws CameraIOException, UsbIOException {
        if (null != mMiniCamera) {
            mMiniCamera.writeCameraSerialInfo(serial);
            mCameraInfo.mSerial = serial;
        }
    }

    public void updateUUID(String uuid) throws CameraIOException, UsbIOException {
        if (null != mMiniCamera) {
            mMiniCamera.writeUUID(uuid);
            mCameraInfo.mUuid = uuid;
        }
    }

    public void updateOffset(String offset) throws CameraIOException, UsbIOException {
        if (null != mMiniCamera) {
            mMiniCamera.writeCameraPanoOffset(offset);
            mCameraInfo.mOffset = offset;
        }
    }

    /**
     * Only written to the camera; AirCameraInfo keeps no copy of it.
     */
    public void updateActivationInfo(String activationInfo) throws CameraIOException, UsbIOException {
        if (null != mMiniCamera) {
            mMiniCamera.writeCameraActivationInfo(activationInfo);
        }
    }

    /**
     * Built in onOpenComplete and run in list order; mCameraCheckIndex points at the step that is
     * running or has failed.
     */
    private List<AirCameraCheck> mCameraCheckList;

    private int mCameraCheckIndex;

    /**
     * PLUGIN and ERROR fall through into CHECKING on purpose: the status is switched and then the
     * current step is started. From ERROR the failed step is run again, because the index was not
     * moved.
     */
    public void doCameraCheck(boolean resetTimeout) {
        switch (mCameraStatus) {
            case PLUGIN:
            case ERROR:
                sLogger.d("camera status is set to " + CameraStatus.CHECKING.toString());
                mCameraStatus = CameraStatus.CHECKING;
                sendCameraStatusChangeEvent();
            case CHECKING:
                // Past the last step there is nothing to start.
                if (mCameraCheckIndex < mCameraCheckList.size()) {
                    sLogger.d("camera check start " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
                    mCameraCheckList.get(mCameraCheckIndex).startCheck(resetTimeout);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the error codes, moves on to the next step, and sets READY after the last one, but
     * only if the status is still CHECKING, so an error raised in the meantime is kept.
     */
    @Override
    public void onCheckSuccess() {
        if (mCameraCheckIndex < mCameraCheckList.size()) {
            sLogger.d("camera check success " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
            mCameraCheckErrorCode = 0;
            mCameraCheckSubErrorCode = 0;
            sendCameraCheckStatusChangeEvent();

            mCameraCheckIndex++;
            if (mCameraCheckIndex >= mCameraCheckList.size()) {
                if (mCameraStatus == CameraStatus.CHECKING) {
                    sLogger.d("camera status is set to " + CameraStatus.READY.name());
                    mCameraStatus = CameraStatus.READY;
                    sendCameraStatusChangeEvent();
                }
            } else {
                doCameraCheck(false);
            }
        }
    }

    /**
     * Leaves the index on the failed step so that a later doCameraCheck retries it instead of
     * starting over.
     */
    @Override
    public void onCheckFail(int errorCode, int subErrorCode) {
        if (mCameraCheckIndex < mCameraCheckList.size()) {
            sLogger.d("camera check fail " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
            mCameraCheckErrorCode = errorCode;
            mCameraCheckSubErrorCode = subErrorCode;
            sendCameraCheckStatusChangeEvent();

            sLogger.d("camera status is set to " + CameraStatus.ERROR.name());
            mCameraStatus = CameraStatus.ERROR;
            sendCameraStatusChangeEvent();
        }
    }

    /**
     * Null once every step has passed.
     */
    public AirCameraCheck getCameraCheckStep() {
        return mCameraCheckIndex < mCameraCheckList.size() ? mCameraCheckList.get(mCameraCheckIndex) : null;
    }

    public int getCameraCheckErrorCode() {
        return mCameraCheckErrorCode;
    }

    public int getCameraCheckSubErrorCode() {
        return mCameraCheckSubErrorCode;
    }

    /**
     * Runs after open: it caches the camera info, resets exposure to auto at 0 EV, sets the power
     * line frequency and starts the checks from the first step.
     */
    @Override
    public void onOpenComplete() {
        // 获取所有属性
        mCameraInfo = AirCameraInfo.extractFromCamera(mMiniCamera);

        // 曝光时间设置为自动
        setAutoExposure(true);
        setExposure(DEFAULT_EXPOSURE);

        // 根据所在国家选择滤光模式
        List<String> special = Arrays.asList("美国", "加拿大", "台湾", "韩国");
        Location location = LocationManager.getInstance().getLocation();
        // A frequency given to init wins. Otherwise a country in the list gives 2 and any other
        // country gives 1: with mPowerLineFrequency 0 and no known location, 1 is used.
        mMiniCamera.setPowerLineFrequency(mPowerLineFrequency > 0 ? mPowerLineFrequency
                : location != null && special.contains(location.getCountry()) ? 2 : 1);

        // 开始检查
        mCameraCheckIndex = 0;
        // The steps run in this order: serial, activation, offset, server activation.
        mCameraCheckList = Arrays.asList(
                new AirCameraCheckSerial(this),
                new AirCameraCheckActivation(this),
                new AirCameraCheckOffset(this),
                new AirCameraCheckServerActivation(this)
        );
        doCameraCheck(false);
    }

    /**
     * Any camera error is shown as a check error with a fixed code; the sub code keeps its last
     * value.
     */
    @Override
    public void onError(int errorCode, int globalErrorCode, String errorText) {
        mCameraCheckErrorCode = -14000;
        sLogger.d("camera status is set to " + CameraStatus.ERROR.name());
        mCameraStatus = CameraStatus.ERROR;
        sendCameraStatusChangeEvent();
    }

    /**
     * Tears everything down and also drops the camera info and the stored firmware upgrade result,
     * which destroy alone keeps.
     */
    @Override
    public void onDetached() {
        destroy();
        mCameraInfo = null;
        AirApplication.getInstance().mFwUpgradeResultData = null;
    }

    @Override
    public void onPhotoCaptured(int errorCode, String path) {
    }

    /**
     * Stores the result for the get methods before notifying, then ends the capture so takeCapture
     * works again.
     */
    @Override
    public void onStillImageCaptured(int errorCode, String path) {
        mCapturePath = path;
        mCaptureErrorCode = errorCode;

        if (null != mAirCameraCallback) {
            mAirCameraCallback.onAirCameraStatusChange();
        }

        if (isCapturing()) {
            isCapturing = false;
        }
    }

    /**
     * Both branches can run on one call, and each one that does stores the same path and stops the
     * shared counter.
     */
    @Override
    public void onRecordComplete(RecordType recordType, String path) {
        sLogger.d("onRecordComplete " + path);

        if (mRecordStatus == RecordStatus.STOPPING) {
            mRecordStatus = RecordStatus.IDLE;
            releaseVideoRecorder();
            mHandler.removeCallbacks(mTimeCounterRunnable);
            mRecordPath = path;
            mRecordErrorCode = 0;
        }
        if (mLiveStatus == RecordStatus.STOPPING) {
            mLiveStatus = RecordStatus.IDLE;
            releaseLiveRecorder();
            mHandler.removeCallbacks(mTimeCounterRunnable);
            mLivePath = path;
            mLiveErrorCode = 0;
        }

        if (null != mAirCameraCallback) {
            mAirCameraCallback.onAirCameraStatusChange();
        }
    }

    /**
     * Resets the camera's recorder first. Only a recording or live still marked RECORDING is ended
     * here, storing the path and the error type for the get methods.
     */
    @Override
    public void onRecordError(int errorType, RecordType recordType, String path) {
        sLogger.d("onRecordError " + path + " " + errorType);
        mMiniCamera.resetRecord();

        if (mRecordStatus == RecordStatus.RECORDING) {
            mRecordStatus = RecordStatus.IDLE;
            releaseVideoRecorder();
            mHandler.removeCallbacks(mTimeCounterRunnable);
            mRecordPath = path;
            mRecordErrorCode = errorType;
        }
        if (mLiveStatus == RecordStatus.RECORDING) {
            mLiveStatus = RecordStatus.IDLE;
            releaseLiveRecorder();
            mHandler.removeCallbacks(mTimeCounterRunnable);
            mLivePath = path;
            mLiveErrorCode = errorType;
        }

        if (null != mAirCameraCallback) {
            mAirCameraCallback.onAirCameraStatusChange();
        }
    }

    /**
     * The event carries error code 0 every time; listeners read the status through
     * getCameraStatus.
     */
    private void sendCameraStatusChangeEvent() {
        AirCameraStatusChangeEvent event = new AirCameraStatusChangeEvent(-100);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Like the status event; listeners read the step and codes through the check getters.
     */
    private void sendCameraCheckStatusChangeEvent() {
        AirCameraCheckStatusChangeEvent event = new AirCameraCheckStatusChangeEvent(-101);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    ///////////////////////////////////////////////////////////////////////////
    // internal components
    ///////////////////////////////////////////////////////////////////////////

    private enum RecordStatus {
        /**
         * A stop request moves RECORDING to STOPPING; a completion or error then moves it back to
         * IDLE.
         */
        IDLE,
        RECORDING,
        STOPPING
    }

}
