/*
 * Runs a USB camera from discovery through streaming, recording and still capture, using a USB
 * service, a native Driver, an ImagePipeline for display and re-encoding, and an optional Muxing
 * recorder for the raw stream. open() finds a matching device and asks the USB service to open it.
 * The async result in onDeviceOpenResult opens the Driver and reports completion. startStreaming
 * then sets up the pipeline and starts a CameraReader thread that pulls frames from the driver,
 * feeds video to the pipeline and muxer, and saves still frames. mOpenState, mStreaming and
 * mRecordStatus decide which calls are allowed, so calls must follow open, startStreaming, record
 * or capture, stopStreaming, close, release. State changes run on the mHandler looper, and user
 * callbacks are posted to mCBHandler.
 */
package com.melsatra.minicamera;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arcompose.ARCompose;
import com.melsatra.arcompose.H264Parser;
import com.melsatra.arcompose.ImageData;
import com.melsatra.arcompose.ImagePipeline;
import com.melsatra.arcompose.Muxing;
import com.melsatra.arcompose.PlayerBackend;
import com.melsatra.arcompose.RendererFactory;
import com.melsatra.arcompose.RenderWay;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.protobuf.GyroInfo;
import com.melsatra.insta360.arutils.protobuf.PBExtraData;
import com.melsatra.insta360.arutils.protobuf.PBExtraDataOperator;
import com.melsatra.insta360.arutils.protobuf.PBGyroData;
import com.melsatra.insta360.arutils.protobuf.PBGyroDataType;
import com.melsatra.insta360.arutils.protobuf.PBUtils;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.minicamera.appusb.AppUsbService;
import com.melsatra.minicamera.appusb.DeviceFilter;
import com.melsatra.minicamera.appusb.UsbObserver;
import com.melsatra.minicamera.exception.CameraIOException;
import com.melsatra.minicamera.exception.UsbIOException;
import com.melsatra.minicamera.render.RenderMethod;
import com.melsatra.minicamera.render.RenderMode;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okio.ByteString;

/**
 *
 * Implement the inside logical by combine each module.
 * ***/
class CameraImplement extends UsbObserver implements ImagePipeline.Callbacks {

    private static final String TAG = "MiniCamera";
    private static final boolean TRACE = false;
    private static final boolean DUMP_OUTPUT = false;

    /**
     * Lookup table for bytesToHex, indexed by a 4-bit nibble value from 0 to 15.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Vendor IDs accepted by isDeviceSupport; they also select the default stream and still-image
     * parameters in the setXxxAccordingVendor methods.
     */
    private static final int VENDOR_ID_ET = 7758;
    private static final int VENDOR_ID_AIR_TEST = 4660;
    private static final int VENDOR_ID_AIR_INSTA360 = 11802;
    private static final int VENDOR_ID_LG = 1086;

    /**
     * Handler on the looper given to the constructor. The USB observer, image pipeline, muxer,
     * reader-thread errors and still-capture results are all routed onto it, so most state changes
     * happen on that one thread.
     */
    private final Handler mHandler;
    private final Context mContext;
    private final Callbacks mCallbacks;
    /**
     * Volatile because onDetached sets it on the camera thread while the CameraReader loop polls
     * it to stop reading.
     */
    private volatile boolean mDetached;

    /**
     * Thread for user-facing Callbacks: the caller's handler if one was given, otherwise the
     * camera handler itself.
     */
    private Handler mCBHandler;
    private CameraReader mCameraReader;
    private UsbDevice mDevice;
    private Driver mDriver;
    private ImagePipeline mImagePipeline;
    /**
     * True only between a successful startStreaming and stopStreaming; recording, capture and live
     * updates all check it.
     */
    private boolean mStreaming;
    /**
     * Cached result of readFwBuildDate, cleared by close so the next device is queried again.
     */
    private String mFwBuildDate;

    //For camera callback
    private InfoUpdateListener mInfoUpdateListener;
    /**
     * When null, info updates are delivered directly on whichever thread reports pipeline info.
     */
    private Handler mInfoHandler;


    // offset in ns from camera time to system time
    private long mCameraTimeOffsetNs;

    // stream parameters set by user
    private boolean mCameraVideoParamSetByUser;
    /**
     * Format 8 is fed to the pipeline as h264 and 7 as mjpeg. The default bitrate is 12*1024*1024
     * = 12582912.
     */
    private int mCameraStreamFormat = 8;
    private int mCameraStreamBitrate = 12*1024*1024;
    /**
     * Width, height and fps stay 0 until setVideoParam or the vendor defaults fill them in at
     * open.
     */
    private int mCameraVideoWidth;
    private int mCameraVideoHeight;
    private int mCameraVideoFps;
    /**
     * Translated in startStreaming to -1 for NOT_CONTROL, 1 for ON and 0 otherwise. Only ON
     * enables the stabilizer and camera-to-system time mapping.
     */
    private TimestampCarryOption mTimestampCarryOption = TimestampCarryOption.NOT_CONTROL;
    private boolean mCameraStillImageParamSetByUser;
    private int mStillImageFormat = 0;
    /**
     * -1 is passed to the driver as-is unless the vendor defaults or setStillImageParam replace
     * it.
     */
    private int mStillImageWidth = -1;
    private int mStillImageHeight = -1;

    private AppUsbService mUsbService;
    /**
     * Set once release has run; finalize and getCurrentGyroMatrix check it.
     */
    private boolean mReleased;
    private Surface mSurface;
    /**
     * Volatile because the CameraReader thread reads it for every frame while the camera thread
     * changes it.
     */
    private volatile RecordStatus mRecordStatus = RecordStatus.Idle;
    // for muxer record
    private Muxing mMuxing;
    /**
     * Guards the check-then-post of frames to mMuxing on the reader thread against resetRecord
     * setting Idle. Once Idle is stored, no further frame reaches a muxer that is about to be
     * released.
     */
    private final Object mMuxingLock = new Object();
    /**
     * Origin means raw h264 muxed by Muxing; ReEncoded means the ImagePipeline renders and
     * encodes.
     */
    private RecordType mRecordType;
    /**
     * Moves Idle to Opening in open, then to OpenComplete or Error in onDeviceOpenResult; close
     * returns it to Idle.
     */
    private OpenState mOpenState = OpenState.Idle;
    private RenderMode mRenderMode = RenderMode.withGlRenderer(RenderMethod.DualFishEyeStitchingPlanar);
    private String mRecordPath;
    /**
     * Origin recordings post nothing until the first IDR frame has been sent, so the file starts
     * on a decodable frame.
     */
    private volatile boolean mRecordIDRFrameSent;
    /**
     * Codec config taken from the first IDR frame's SPS/PPS for h264, or an empty array for mjpeg.
     * Non-null means the stream is ready; stopStreaming clears it.
     */
    private volatile byte[] mVideoExtradata;
    /**
     * Holds the first runtime error code. Later errors are only logged until close resets it to 0,
     * and a non-zero value stops the reader loop.
     */
    private volatile int mRunningError;
    //Latest Received I frame data
    private volatile ByteBuf mLatestIDRFrame;

    // internal state
    private DeviceFilter mDeviceFilter = new DeviceFilter() {
        @Override
        public boolean filter(UsbDevice device) {
            // The same filter picks the device in open and registers this observer, so only
            // devices passing isDeviceSupport produce events here.
            return isDeviceSupport(device);
        }
    };

    // gyro stabilizer hosted by camera
    private Stabilizer mStabilizer;
    /**
     * True only when the last startStreaming ran with timestamp carry ON, which is also the only
     * case where mStabilizer is created.
     */
    private boolean mGyroStabilizerAvailable;
    // true when the gyro stabilizer is applied
    private boolean mGyroStabilizerApplied;

    /**
     * Render mode of the current re-encoded recording. PlanarKeep recordings also get gyro data
     * and offset written into the file.
     */
    private RenderMode mRecordRenderMode;

    // to enable a "global" control. off by default
    private boolean mSuggestApplyGyroStabilizer;

    /**
     * Private copy of the caller's matrix, passed to each new Stabilizer and to live updates.
     */
    private float[] mGyroRebaseMatrix;
    private boolean mUseAudioRecorder;

    /**
     * Pano offset string used when opening the pipeline, when stitching stills and when writing
     * file metadata; cleared by close.
     */
    private String mOffset;
    /**
     * Set by takePhoto and cleared in onPipelineImageCaptured; switchRenderMode refuses to rebuild
     * the pipeline while it is set.
     */
    private boolean mImageCapturing;
    private boolean mWithoutYawRotation;

    /**
     * Uses the MediaCodec player backend by default.
     */
    public CameraImplement(Looper looper, Context context, Callbacks callbacks, Handler cbHandler) {
        this(looper, context, callbacks, cbHandler, true);
    }

    /**
     * The looper drives mHandler, on which all internal work and pipeline callbacks run; a null
     * cbHandler makes user callbacks run on that same thread.
     */
    public CameraImplement(Looper looper, Context context, Callbacks callbacks, Handler cbHandler, boolean useMediaCodecPlayerBackend) {
        Log.i(TAG, "minicamera created");

        // A default listener so onPipelineInfo has a target before setInfoUpdateListener is
        // called.
        mInfoUpdateListener = new InfoUpdateListener();
        mHandler = new Handler(looper);
        mContext = context;
        mCallbacks = callbacks;

        if (cbHandler != null) {
            Log.i(TAG, "camera callback run on caller's handler thread: " + cbHandler.getLooper().getThread().getName());
            mCBHandler = cbHandler;
        } else {
            Log.i(TAG, "camera callback run on camera thread");
            mCBHandler = mHandler;
        }

        PlayerBackend playerBackend = useMediaCodecPlayerBackend
                ? PlayerBackend.MediaCodecPlayer
                : PlayerBackend.ARPlayer;
        // The pipeline is given mHandler, so its callbacks arrive on the camera thread.
        mImagePipeline = new ImagePipeline(mContext, playerBackend, this, mHandler);
    }

    public void setRendererFactory(RendererFactory rendererFactory) {
        mImagePipeline.setRendererFactory(rendererFactory);
    }

    public void setInfoUpdateListener(Handler handler, InfoUpdateListener listener) {
        mInfoHandler = handler;
        mInfoUpdateListener = listener;
    }

    /**
     * Applied to the running pipeline only while streaming. It is always stored so the next
     * pipeline open and the file metadata use it.
     */
    public void updatePanoOffset(String offset) {
        Log.i(TAG, "update pano offset: " + offset);
        if (mStreaming) {
            mImagePipeline.updatePanoOffset(offset);
        }
        mOffset = offset;
    }

    public void setSurface(Surface surface) {
        Log.i(TAG, "set surface: " + surface);
        mSurface = surface;
        mImagePipeline.setSurface(surface);
    }

    public Surface getSurface() {
        Log.i(TAG, "get surface: " + mSurface);
        return mSurface;
    }

    /**
     * A null argument clears the matrix. The change reaches the live stabilizer only while
     * streaming with a stabilizer available; otherwise it is used at the next startStreaming.
     */
    public void setGyroRebaseMatrix(float[] matrixArr) {
        if (matrixArr != null) {
            mGyroRebaseMatrix = matrixArr.clone();
        }
        else {
            mGyroRebaseMatrix = null;
        }

        if (mStreaming) {
            // we are running, update real time
            if (mGyroStabilizerAvailable) {
                Log.i(TAG, "update gyro rebase matrix");
                mStabilizer.updateGyroRebaseMatrix(mGyroRebaseMatrix);
            }
        }
    }

    /**
     * An equal mode does nothing. When not streaming, the mode is only stored for the next
     * pipeline open. When streaming, the pipeline is closed and reopened, so an active re-encoded
     * recording or photo capture in it makes this throw instead.
     */
    public void switchRenderMode(RenderMode renderMode) {
        Log.i(TAG, "switch render mode: " + renderMode);
        if (!renderMode.equals(mRenderMode)) {
            mRenderMode = renderMode;

            if (!mStreaming) {
                Log.i(TAG, "render mode switched");
            }
            else {
                if (mRecordType == RecordType.ReEncoded && mRecordStatus != RecordStatus.Idle) {
                    Log.e(TAG, "image pipeline is recording, status: " + mRecordStatus);
                    throw new IllegalStateException("camera is recording encoded video!");
                }

                if (mImageCapturing) {
                    Log.e(TAG, "image pipeline is capturing image");
                    throw new IllegalStateException("image pipeline is capturing image!");
                }

                // reopen to re-create render pipeline
                mImagePipeline.close();
                // Surface and offset are re-applied so the rebuilt pipeline renders to the same
                // target with the same pano offset.
                mImagePipeline.setSurface(mSurface);
                mImagePipeline.open(mOffset, renderMode2RenderWay(mRenderMode));

                Log.i(TAG, "render mode switched");
            }
        }
    }

    /***
     * implementation of UsbObserver
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onDeviceDetached(UsbDevice usbDevice, DeviceFilter deviceFilter) {
        onDetached();
    }

    @Override
    public void onDeviceOpenComplete(UsbDevice usbDevice, UsbDeviceConnection usbDeviceConnection, DeviceFilter deviceFilter, int err) {
        onDeviceOpenResult(usbDevice, err);
    }

    /**
     * Must be called in Idle state. Fails through notifyError(-401) when no supported device is
     * present; otherwise the open finishes asynchronously in onDeviceOpenComplete.
     */
    public void open(String offset) {
        Log.i(TAG, "open camera, version: 4d59c8d");
        if (mOpenState != OpenState.Idle) {
            throw new IllegalStateException("open camera in state: " + mOpenState);
        }
        mOpenState = OpenState.Opening;
        mOffset = offset;
        mUsbService = new AppUsbService(mContext);
        UsbDevice device = mUsbService.getDevice(mDeviceFilter);
        if (device == null) {
            Log.e(TAG, "no device found");
            mOpenState = OpenState.Error;
            notifyError(-401);
        }
        else {
            // The observer is registered before openDevice so the completion and detach events
            // reach this object.
            mUsbService.addObserver(mDeviceFilter, this);
            // Vendor defaults apply only when the caller has not set parameters, so explicit
            // values survive an open.
            if (!mCameraVideoParamSetByUser) {
                setVideoParamAccordingVendor(device.getVendorId());
            }
            if (!mCameraStillImageParamSetByUser) {
                setStillImageParamAccordingVendor(device.getVendorId());
            }
            mDevice = device;
            mUsbService.openDevice(mDevice);
        }
    }

    /**
     * Results that arrive outside Opening, for example after close reset the state, are ignored. A
     * -900001 result is reported as -406, any other non-zero as -402, and a driver open failure as
     * -403.
     */
    private void onDeviceOpenResult(UsbDevice device, int retv) {
        Log.i(TAG, "onDeviceOpenResult");

        if (mOpenState != OpenState.Opening) {
            Log.d(TAG, "onDeviceOpenResult, state: " + mOpenState);
            return;
        }

        if (retv != 0) {
            mOpenState = OpenState.Error;

            boolean permDeny = (retv == -900001);
            if (permDeny) {
                Log.e(TAG, "onDeviceOpenResult, device permission granted");
                notifyError(-406);
            }
            else {
                Log.e(TAG, "onDeviceOpenResult: device cannot open: " + retv);
                notifyError(-402);
            }
            return;
        }

        mDevice = device;

        Log.i(TAG, "init device: " + mDevice);
        int retVal;

        mDriver = new Driver(mContext);
        // The driver opens the device through the sysfs path the USB service resolved for it.
        retVal = mDriver.open(mUsbService.getUsbSysPath());
        if (retVal != 0) {
            mOpenState = OpenState.Error;
            Log.e(TAG, "failed init camera: " + retVal);
            notifyError(-403);
        }
        else {
            mOpenState = OpenState.OpenComplete;
            notifyComplete();
        }
    }

    /**
     * Throws while a record stop is in progress. Otherwise it discards any recording, stops
     * streaming, closes driver, device and USB service in that order, and resets per-session
     * state.
     */
    public void close() {
        if (isNoncancelableTaskRunning()) {
            throw new RuntimeException("close: some noncancelable task running");
        }
        if (mRecordStatus != RecordStatus.Idle) {
            if (mRecordStatus != RecordStatus.Error) {
                Log.i(TAG, "stop streaming, recorder is recording, will cancel, file will be removed");
            }
            resetRecord();
        }

        if (mStreaming) {
            Log.w(TAG, "closing camera, streaming is on, stop it");
            stopStreaming();
        }

        if (mDriver != null) {
            mDriver.close();
            mDriver = null;
        }

        if (mUsbService != null) {
            if (mDevice != null) {
                mUsbService.closeDevice(mDevice);
                mDevice = null;
            }
            mUsbService.release();
            mUsbService = null;
        }
        mOpenState = OpenState.Idle;
        mFwBuildDate = null;
        mOffset = null;
        // Clearing these lets a later open and startStreaming run, because the reader loop exits
        // immediately while either is set.
        mRunningError = 0;
        mDetached = false;
    }

    /**
     * Closes first if still open, then frees the pipeline. Afterwards getCurrentGyroMatrix throws,
     * and finalize skips releasing again.
     */
    public void release() {
        Log.i(TAG, "release");
        if (mOpenState != OpenState.Idle) {
            close();
        }
        if (mImagePipeline != null) {
            mImagePipeline.release();
            mImagePipeline = null;
        }
        mReleased = true;

    }

    /**
     * Only the first error is reported; repeats are swallowed until close clears mRunningError.
     */
    private void onError(int err) {
        Log.i(TAG, "onError: " + err);
        if (mRunningError != 0) {
            Log.i(TAG, "onError, already in error state");
        } else {
            mRunningError = err;
            notifyError(err);
        }
    }

    /**
     * Requires OpenComplete. Returns the driver's code, and 0 on success; on failure mStreaming
     * stays false and no reader thread is started.
     */
    public int startStreaming() {
        Log.i(TAG, "start streaming");
        if (mOpenState != OpenState.OpenComplete) {
            Log.e(TAG, "start streaming, state: " + mOpenState);
            throw new IllegalStateException("camera not open");
        }

        int retVal;
        int timestampOpt;
        if (mTimestampCarryOption == TimestampCarryOption.NOT_CONTROL) {
            timestampOpt = -1;
        } else if (mTimestampCarryOption == TimestampCarryOption.ON) {
            timestampOpt = 1;
        } else {
            timestampOpt = 0;
        }

        // The stabilizer looks up matrices by frame system time, which comes from camera time only
        // when timestamps are carried, so it exists only for ON.
        if (mTimestampCarryOption == TimestampCarryOption.ON) {
            mGyroStabilizerAvailable = true;
            Log.i(TAG, "stabilizer available");
            mStabilizer = new Stabilizer(mContext, 10000, mGyroRebaseMatrix);
        }
        else {
            mGyroStabilizerAvailable = false;
            mStabilizer = null;
            Log.i(TAG, "stabilizer not available");
        }

        if (mSuggestApplyGyroStabilizer && mGyroStabilizerAvailable) {
            Log.i(TAG, "gyro stabilizer applied");
            mGyroStabilizerApplied = true;
            mStabilizer.calculateMatrix(true, mWithoutYawRotation);
        }
        else {
            mGyroStabilizerApplied = false;
            Log.i(TAG, "gyro stabilizer not applied(available ? " + (mGyroStabilizerAvailable ? "yes" : "no")
                    + ", suggest on ? " + (mSuggestApplyGyroStabilizer ? "yes" : "no"));
        }

        /*
         * compute the offset between camera time and system time
         */
        if (mTimestampCarryOption == TimestampCarryOption.ON) {
            // get camera time may have large ipc cost, we make few try, choose one with the minimual cost
            long finalStartTime = 0;
            long finalEndTime = 0;
            long finalCameraTime = 0;
            long finalCostTime = Long.MAX_VALUE;

            for (int i = 0; i < 10; i++) {
                long startTime = System.nanoTime();
                // The driver reports microseconds; multiplying by 1000 gives nanoseconds.
                long cameraTime = mDriver.getCameraTime() * 1000;
                long endTime = System.nanoTime();

                // check time cost, if get time cost too much time, retry it.
                long costTime = endTime - startTime;
                if (costTime < finalCostTime) {
                    finalCostTime = costTime;
                    finalStartTime = startTime;
                    finalEndTime = endTime;
                    finalCameraTime = cameraTime;
                }

                if (costTime <= 5 * 1000 * 1000) {
                    break;
                }

                Log.i(TAG, "adjust camera time cost " + costTime / (1000 * 1000.0) + " ms, retry");
            }

            Log.i(TAG, "camera time: " + finalCameraTime / 1000 + ", to fetch time, cost " + finalCostTime / (1000 * 1000) + "ms");
            // The camera time is assumed to be read at the midpoint of the call. Example: start
            // 1,000,000,000, end 1,004,000,000 and camera 300,000,000 ns give an offset of
            // 1,002,000,000 - 300,000,000 = 702,000,000 ns.
            mCameraTimeOffsetNs = (finalStartTime + finalEndTime) / 2 - finalCameraTime;
        }

        retVal = mDriver.startStreaming(mCameraStreamFormat, mCameraVideoWidth, mCameraVideoHeight, mCameraVideoFps,
                                        mCameraStreamBitrate, timestampOpt,
                                        mStillImageFormat, mStillImageWidth, mStillImageHeight);
        if (retVal != 0) {
            Log.e(TAG, "failed start streaming: " + retVal);
        } else {
            mStreaming = true;
            Log.i(TAG, "set image pipeline parameters");
            mImagePipeline.setInputWideoResolution(mCameraVideoWidth, mCameraVideoHeight);
            mImagePipeline.setInputFps(mCameraVideoFps);
            // Formats other than 8 and 7 leave the pipeline input format unset.
            if (mCameraStreamFormat == 8) {
                mImagePipeline.setInputFormat("h264");
            }
            else if (mCameraStreamFormat == 7) {
                mImagePipeline.setInputFormat("mjpeg");
            }
            mImagePipeline.setSurface(mSurface);
            Log.i(TAG, "open image pipeline");
            mImagePipeline.open(mOffset, renderMode2RenderWay(mRenderMode));

            // The reader starts last, after the pipeline is open, so the first frames already have
            // a consumer.
            mCameraReader = new CameraReader();
            mCameraReader.start();
            retVal = 0;
        }

        return retVal;
    }

    /**
     * Quietly returns when the camera is not open or not streaming, and throws while a record stop
     * is pending. Any recording is discarded first.
     */
    public void stopStreaming() {
        Log.i(TAG, "stop streaming");

        if (mOpenState != OpenState.OpenComplete) {
            Log.e(TAG, "camera not open, no need stop streaming ");
            return;
        }

        if (isNoncancelableTaskRunning()) {
            throw new RuntimeException("stop streaming: record is stopping");
        }

        if (!mStreaming) {
            Log.e(TAG, "camera not steaming, no need stop streaming");
            return;
        }

        if (mRecordStatus != RecordStatus.Idle) {
            if (mRecordStatus != RecordStatus.Error) {
                Log.i(TAG, "stop streaming, recorder is recording, will cancel, file will be removed");
            }
            resetRecord();
        }

        Log.i(TAG, "set camera reader to null: " + mCameraReader.hashCode() + "(" + TAG + ":" + this.hashCode() + ")");
        // release joins the reader thread, so it must come before closing the pipeline and driver
        // that the reader uses.
        mCameraReader.release();
        mCameraReader = null;

        mImagePipeline.close();
        // stop driver's streaming
        mDriver.stopStreaming();

        mStreaming = false;
        // Clearing extradata makes the next stream drop frames until a fresh IDR arrives, and
        // makes startOriginalRecord wait for it.
        mVideoExtradata = null;
        mLatestIDRFrame = null;
        if (mStabilizer != null) {
            mStabilizer.release();
            mStabilizer = null;
        }
    }

    /**
     * With carry ON, a hardware time of 5,000 us becomes 5,000,000 ns plus mCameraTimeOffsetNs;
     * otherwise the arrival time on this host is used.
     */
    private long getFrameSystemTimestamp(long time) {
        // hardware timestamp in us, converted to system time in ns
        return mTimestampCarryOption == TimestampCarryOption.ON
                ? time * 1000 + mCameraTimeOffsetNs
                : System.nanoTime();
    }

    /**
     * Accepts the listed vendor IDs, or any device whose first interface reports class 14; a
     * device with no interfaces is rejected.
     */
    private boolean isDeviceSupport(UsbDevice device) {
        boolean ret;
        int vendorId = device.getVendorId();
        if (vendorId == VENDOR_ID_ET
                || vendorId == VENDOR_ID_AIR_TEST
                || vendorId == VENDOR_ID_AIR_INSTA360
                || vendorId == VENDOR_ID_LG) {
            ret = true;
        }
        else {
            // check class code
            ret = device.getInterfaceCount() > 0
                    && device.getInterface(0).getInterfaceClass() == 14;
        }

        Log.i(TAG, "device support ? " + (ret ? "yes" : "no") + ", vendor id: " + vendorId + "(" + vendorId + ")");
        return ret;
    }

    /**
     * Takes effect at the next startStreaming and stops open from overwriting these values with
     * vendor defaults.
     */
    public void setVideoParam(int videoWidth, int videoHeight, int fps, int format, int bitrate, TimestampCarryOption opt) {
        mCameraVideoWidth = videoWidth;
        mCameraVideoHeight = videoHeight;
        mCameraVideoFps = fps;
        mCameraStreamFormat = format;
        mCameraStreamBitrate = bitrate;
        mTimestampCarryOption = opt;
        mCameraVideoParamSetByUser = true;
    }

    /**
     * Like setVideoParam, this marks the values as user-set so open keeps them.
     */
    public void setStillImageParam(int format, int width, int height) {
        mStillImageFormat = format;
        mStillImageWidth = width;
        mStillImageHeight = height;
        mCameraStillImageParamSetByUser = true;
    }

    /**
     * ET gets 2048x960 at 30 fps as mjpeg (7); both AIR IDs get 1920x960 and LG gets 1920x1080,
     * both at 30 fps as h264 (8). Unknown vendors keep the current values, which are zero on a
     * fresh object.
     */
    private void setVideoParamAccordingVendor(int vendor) {
        if (vendor == VENDOR_ID_ET) {
            mCameraVideoWidth = 2048;
            mCameraVideoHeight = 960;
            mCameraVideoFps = 30;
            mCameraStreamFormat = 7;
            Log.i(TAG, "et, resolution set to: " + mCameraVideoWidth + "x" + mCameraVideoHeight);
        }
        else if (vendor == VENDOR_ID_AIR_TEST || vendor == VENDOR_ID_AIR_INSTA360)  {
            // air 1920x960
            mCameraVideoWidth = 1920;
            mCameraVideoHeight = 960;
            mCameraVideoFps = 30;
            mCameraStreamFormat = 8;
            Log.i(TAG, "air, resolution set to: " + mCameraVideoWidth + "x" + mCameraVideoHeight);
        }
        else if (vendor == VENDOR_ID_LG) {
            mCameraVideoWidth = 1920;
            mCameraVideoHeight = 1080;
            mCameraVideoFps = 30;
            mCameraStreamFormat = 8;
        }
        else {
            Log.e(TAG, "unknown camera vendor");
        }
    }

    /**
     * Only the AIR IDs get still-image defaults; other vendors keep format 0 and size -1.
     */
    private void setStillImageParamAccordingVendor(int vendor) {
        if (vendor == VENDOR_ID_AIR_TEST || vendor == VENDOR_ID_AIR_INSTA360)  {
            mStillImageWidth = 3008;
            mStillImageHeight = 1504;
            mStillImageFormat = 7;
        }
    }

    /**
     * This and the notify helpers below post to mCBHandler, so user callbacks never run inside the
     * caller's stack.
     */
    private void notifyComplete() {
        mCBHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onOpenComplete();
            }
        });
    }

    private void notifyError(final int err) {
        mCBHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onError(err, 0, "Camera Error");
            }
        });
    }

    private void notifyStillImageCaptureResult(final int err, final String path) {
        mCBHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onStillImageCaptured(err, path);
            }
        });
    }

    private void notifyRecordComplete(final RecordType recordType, final String path) {
        mCBHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onRecordComplete(recordType, path);
            }
        });
    }

    private void notifyRecordError(final int err, final RecordType recordType, final String path) {
        mCBHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onRecordError(err, recordType, path);
            }
        });
    }

    /**
     * Falls back to release if the object is collected without it.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    /**
     * This and the read/write methods that follow pass straight to the driver, so they need a
     * completed open; before that mDriver is null.
     */
    public CameraDataLayoutVersion readCameraDataLayoutVersion() throws CameraIOException, UsbIOException {
        Log.i(TAG, "read data layout version");
        return mDriver.readDataLayoutVersion();
    }

    public void writeCameraDataLayoutVersion(CameraDataLayoutVersion version) throws CameraIOException, UsbIOException {
        Log.i(TAG, "write data layout version: " + version.major + "." + version.major);
        mDriver.writeDataLayoutVersion(version);
    }

    public void writeCameraPanoOffset(String offset) throws CameraIOException, UsbIOException {
        Log.i(TAG, "write offset: " + offset);
        mDriver.writeCameraPanoOffset(offset);
    }

    public String readCameraPanoOffset() throws CameraIOException, UsbIOException {
        Log.i(TAG, "read offset");
        return mDriver.readCameraPanoOffset();
    }

    /**
     * The UUID is written first, then setWriteProtectionArea(1) is called; writeCameraSerialInfo
     * does the same with 4.
     */
    public void writeUUID(String uuid) throws CameraIOException, UsbIOException {
        Log.i(TAG, "write uuid");
        mDriver.writeCameraUUID(uuid);
        mDriver.setWriteProtectionArea(1);
    }

    public String readUUID() throws CameraIOException, UsbIOException {
        Log.i(TAG, "read uuid");
        return mDriver.readCameraUUID();
    }

    public String readCameraSerialInfo() throws CameraIOException, UsbIOException {
        Log.i(TAG, "read serial info");
        return mDriver.readCameraSerialInfo();
    }

    public void writeCameraSerialInfo(String serialInfo) throws CameraIOException, UsbIOException {
        Log.i(TAG, "write serial info: " + serialInfo);
        mDriver.writeCameraSerialInfo(serialInfo);
        mDriver.setWriteProtectionArea(4);
    }

    public String readCameraActivationInfo() throws CameraIOException, UsbIOException {
        Log.i(TAG, "read act data");
        return mDriver.readCameraActivationInfo();
    }

    public void writeCameraActivationInfo(String data) throws CameraIOException, UsbIOException {
        Log.i(TAG, "write act data");
        mDriver.writeCameraActivationInfo(data);
    }

    public String readCameraAppData() throws CameraIOException, UsbIOException {
        return mDriver.readCameraAppData();
    }

    public void writeCameraAppData(String data) throws CameraIOException, UsbIOException {
        mDriver.writeCameraAppData(data);
    }

    /**
     * Clearing writes an empty string through the normal write path.
     */
    public void cleanCameraOffsetStorage() throws CameraIOException, UsbIOException {
        Log.i(TAG, "clean camera offset");
        writeCameraPanoOffset("");
    }

    public void cleanCameraSerialNo() throws CameraIOException, UsbIOException {
        Log.i(TAG, "clean camera serial");
        writeCameraSerialInfo("");
    }

    public void readFwVersion(FwVersionInfo versionInfo) throws IOException {
        mDriver.readVersion(versionInfo);
    }

    /**
     * Read from the driver once per session, then served from mFwBuildDate.
     */
    public String readFwBuildDate() {
        if (mFwBuildDate != null) {
            return mFwBuildDate;
        }
        else {
            mFwBuildDate = mDriver.readBuildDate();
            return mFwBuildDate;
        }
    }

    /**
     * Maps a color to the driver's code; any other color throws IllegalArgumentException before
     * the driver is called.
     */
    private int getColorValue(LedColor color) {
        int colorValue;
        if (color == LedColor.Red) {
            colorValue = 0x27;
        } else if (color == LedColor.Green) {
            colorValue = 0x28;
        } else if (color == LedColor.Blue) {
            colorValue = 0x32;
        } else {
            throw new IllegalArgumentException("led color not support: " + color);
        }
        return colorValue;
    }

    /**
     * Mode 1 switches the LED on, and the blink flag is sent as 1 or 0 with the period passed
     * through; ledOff sends mode 0 with zero blink and period.
     */
    public int ledOn(LedColor color, boolean blinkEffect, int period) {
        return mDriver.ledCtrl(0x1, getColorValue(color), (blinkEffect ? 1 : 0), period);
    }

    public int ledOff(LedColor color) {
        return mDriver.ledCtrl(0, getColorValue(color), 0, 0);
    }

    public static void setCameraDevMode(boolean devMode) {
        Driver.setCameraDevMode(devMode);
    }

    /**
     * Applies to pipeline recordings now and to the next Muxing created by startOriginalRecord.
     */
    public void enableRecordAudio(boolean enable) {
        Log.i(TAG, "enable audio ? " + (enable ? "yes" : "no"));
        mImagePipeline.enableRecordAudio(enable);
        mUseAudioRecorder = enable;
    }

    /***
     *
     * Method implements ImagePipeline.Callbacks
     * (All callback are running on CameraThread)
     */
    @Override
    public void onPipelineError(ImagePipeline imagePipeline, int err, int error_code, String message) {
        Log.e(TAG, "onPipelineError: " + imagePipeline + ", error: " + err);
        onError(err);
    }

    @Override
    public void onPipelineRecordComplete(ImagePipeline imagePipeline) {
        onRecordComplete();
    }

    @Override
    public void onPipelineRecordError(ImagePipeline imagePipeline, int err) {
        Log.e(TAG, "onPipelineRecordError: " + imagePipeline + ", error: " + err);
        onRecordError(err);
    }

    /**
     * Clears the capture flag so render switches are allowed again, and always reports success
     * (0).
     */
    @Override
    public void onPipelineImageCaptured(ImagePipeline imagePipeline, int width, int height, int quality, final String path) {
        mImageCapturing = false;
        mCBHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPhotoCaptured(0, path);
            }
        });
    }

    /**
     * Code 1 forwards a record fps value. Code 2 reports a live push start, but only during a
     * re-encoded recording. Code 3 carries the first frame's system time for a re-encoded
     * PlanarKeep recording and starts gyro capture from it. Listener calls go through mInfoHandler
     * when one is set.
     */
    @Override
    public void onPipelineInfo(int what, final int dat, Object obj) {
        if (what == 1) {
            if (mInfoHandler != null) {
                mInfoHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mInfoUpdateListener.onRecordFpsUpdate(dat);
                    }
                });
            }
            else {
                mInfoUpdateListener.onRecordFpsUpdate(dat);
            }
        }
        else if (what == 2) {
            if (mRecordStatus == RecordStatus.Recording) {
                if (mRecordType == RecordType.ReEncoded) {
                    if (mInfoHandler != null) {
                        mInfoHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mInfoUpdateListener.onLivePushStarted(mRecordPath);
                            }
                        });
                    }
                    else {
                        mInfoUpdateListener.onLivePushStarted(mRecordPath);
                    }
                }
            }
        }
        else if (what == 3) {
            if (mRecordStatus != RecordStatus.Idle
                    && mRecordType == RecordType.ReEncoded
                    && mRecordRenderMode.equals(RenderMode.withGlRenderer(RenderMethod.PlanarKeep))) {
                // For code 3, obj must be a Long, or the cast throws.
                long frameSysTimeNs = (Long) obj;
                if (mStabilizer != null) {
                    Log.i(TAG, "start gyro recorder, first frame sys timeNs: " + frameSysTimeNs);
                    mStabilizer.startRecordGyro(frameSysTimeNs);
                }
            }
        }
    }

    /**
     * Gyro data and offset are attached only to original recordings and PlanarKeep re-encoded
     * recordings. Origin is tested first, so original recordings never read mRecordRenderMode.
     */
    private void finishRecordFile(String path) {
        Log.i(TAG, "finish record file: " + path);
        if (mRecordType == RecordType.Origin || mRecordRenderMode.equals(RenderMode.withGlRenderer(RenderMethod.PlanarKeep))) {
            // attach gyro info if have
            if (mStabilizer != null) {
                GyroDataCollection dataCollection = mStabilizer.stopRecordGyro();
                writeGyroInfo(path, dataCollection, mGyroStabilizerApplied);
            }
            writeOffsetToFile(path, mOffset);
        }
    }

    /**
     * Each sample keeps its timestamp; accels become gravity and gyros become rotation, with x and
     * z negated and y kept. The list is serialized, wrapped with the time offset, count and apply
     * flag, then committed into the file's extra data.
     */
    private static void writeGyroInfo(String path, GyroDataCollection dataCollection, boolean apply) {
        Log.i(TAG, "write gyro info, total item: " + dataCollection.gyroFields.size() + ", default apply: " + apply);
        // A missing file, for example after a failed recording, skips the write.
        boolean fileExists = new File(path).isFile();

        if (!fileExists) {
            Log.i(TAG, "file not exists");
            return;
        }

        List<GyroInfo> gyroInfoList = new ArrayList<>(dataCollection.gyroFields.size());
        for (GyroField gyroField : dataCollection.gyroFields) {
            GyroInfo gyroInfo = new GyroInfo();

            gyroInfo.setTimestamp(gyroField.timestampMs);

            gyroInfo.setGravity_x(-gyroField.accels[0]);
            gyroInfo.setGravity_y(gyroField.accels[1]);
            gyroInfo.setGravity_z(-gyroField.accels[2]);

            gyroInfo.setRotation_x(-gyroField.gyros[0]);
            gyroInfo.setRotation_y(gyroField.gyros[1]);
            gyroInfo.setRotation_z(-gyroField.gyros[2]);
            gyroInfoList.add(gyroInfo);
        }

        ByteString gyroByteString = PBUtils.toByteString(gyroInfoList);

        PBGyroData gyroData = new PBGyroData.Builder()
                .timeoffset(dataCollection.timeOffset)
                .count(dataCollection.gyroFields.size())
                .type(PBGyroDataType.PBGyroDataType_air)
                .isApply(apply)
                .gyroData(gyroByteString)
                .build();

        PBExtraData extraData = new PBExtraData.Builder()
                .gyrodata(gyroData)
                .build();

        PBExtraDataOperator pbOperator = new PBExtraDataOperator(path);
        boolean isOK = pbOperator.commit(extraData);
        if (isOK) {
            Log.i(TAG, "write gyro info OK");
        } else {
            Log.e(TAG, "failed write gyro info");
        }
    }

    /**
     * A null offset is stored as an empty string. The extra data is saved as version 2, and the
     * file's AR metadata is refreshed afterwards.
     */
    static void writeOffsetToFile(String path, String offset) {
        if (!new File(path).isFile()) {
            Log.i(TAG, "file not exists");
            return;
        }
        if (offset == null) {
            offset = "";
        }
        Log.i(TAG, "write offset to file: " + path + ", offset: " + offset);
        ExtraDataOperator.Data.Info info = new ExtraDataOperator.Data.Info();
        info.setOffset(offset);
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(path);
        data.setVersion(2);
        data.setInfo(info);
        ExtraDataOperator.getInstace().save(path);
        ARMetadataRetriever.getInstance().updateARMetadata(path);
        Log.i(TAG, "write offset complete");
    }

    /**
     * When streaming, this recalculates right away. The else branch skips the recalculation when
     * mStabilizer is null, which is the case unless timestamp carry is ON.
     */
    public void suggestApplyGyroStabilizer(boolean on, boolean noCalculateYaw) {
        Log.i(TAG, "apply gyro stabilizer? " + (on? "yes" : "no") + ", without yaw rotation: " + noCalculateYaw);
        mSuggestApplyGyroStabilizer = on;
        mWithoutYawRotation = noCalculateYaw;
        if (mStreaming) {
            if (mSuggestApplyGyroStabilizer && mGyroStabilizerAvailable) {
                Log.i(TAG, "gyro stabilizer applied");
                mGyroStabilizerApplied = true;
                // Recalculates with apply on; the else branch recalculates with apply off, so a
                // running stabilizer switches at once.
                mStabilizer.calculateMatrix(true, mWithoutYawRotation);
            }
            else {
                mGyroStabilizerApplied = false;
                if (mStabilizer != null) {
                    mStabilizer.calculateMatrix(false, mWithoutYawRotation);
                }
                Log.i(TAG, "gyro stabilizer not applied(available ? " + (mGyroStabilizerAvailable ? "yes" : "no")
                        + ", suggest on ? " + (mSuggestApplyGyroStabilizer ? "yes" : "no"));
            }
        }
    }

    /**
     * Needs streaming, Idle record state and format 8. If no codec config has arrived, it blocks
     * the calling thread, polling every 10 ms for up to 5 s. On timeout the status becomes Error
     * with -410, and resetRecord must clear it.
     */
    public void startOriginalRecord(final String path) {
        if (!mStreaming) {
            throw new IllegalStateException("streaming is not on");
        }
        if (mRecordStatus != RecordStatus.Idle || mCameraStreamFormat != 8) {
            throw new IllegalStateException("Record state: " + mRecordStatus + ", stream format: " + mCameraStreamFormat);
        }

        if (mVideoExtradata == null) {
            Log.w(TAG, "start original record: streaming not ready, pending...");
            // wait for video extradata come
            long timeout = System.nanoTime() + (5000 * (1000 * 1000L));
            while (mVideoExtradata == null) {
                if (System.nanoTime() >= timeout) {
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mVideoExtradata == null) {
                mRecordType = RecordType.Origin;
                mRecordPath = path;
                mRecordStatus = RecordStatus.Error;
                notifyRecordError(-410, RecordType.Origin, path);

                return;
            }
            Log.i(TAG, "start original record: stream codec data have got");
        }

        Log.i(TAG, "start original record: " + path);

        // Muxer errors and completion feed the same handlers the pipeline uses, on mHandler.
        Muxing.Callbacks callbacks = new Muxing.Callbacks() {
            @Override
            public void onError(int err) {
                onRecordError(err);
            }

            @Override
            public void onMuxComplete() {
                onRecordComplete();
            }
        };

        mMuxing = new Muxing(callbacks, mHandler);
        mMuxing.enableRecordAudio(mUseAudioRecorder);
        mMuxing.setOutput(path);
        // The captured SPS/PPS are passed as codec config with the stream size and fps.
        mMuxing.setVideoInfo(mCameraVideoFps, mCameraVideoWidth, mCameraVideoHeight, mVideoExtradata, mVideoExtradata.length);
        mMuxing.start();

        // Status is set after the muxer starts; the reader begins posting at the next IDR frame.
        mRecordIDRFrameSent = false;
        mRecordType = RecordType.Origin;
        mRecordStatus = RecordStatus.Recording;
        mRecordPath = path;
        Log.i(TAG, "muxer started");
    }

    /**
     * Allowed only in Recording or Error, and Error returns without work. Sets Stopping, so close
     * and stopStreaming throw until onRecordComplete arrives.
     */
    public void stopRecord() {
        Log.i(TAG, "stop record");
        if (mRecordStatus != RecordStatus.Error && mRecordStatus != RecordStatus.Recording) {
            Log.e(TAG, "stop record: status: " + mRecordStatus);
            throw new IllegalStateException("stop record bad status: " + mRecordStatus);
        }

        if (mRecordStatus == RecordStatus.Error) {
            Log.w(TAG, "stop record won't run as recorder is already met error");
            return;
        }
        mRecordStatus = RecordStatus.Stopping;
        if (mRecordType == RecordType.Origin) {
            Log.i(TAG, "stop original recorder");
            mMuxing.requestStop();
        }
        else {
            Log.i(TAG, "stop image pipeline recorder");
            mImagePipeline.stopRecordVideo();
        }
    }

    /**
     * Aborts any recording state without waiting for completion, then still attaches gyro and
     * offset to whatever file exists. Idle is stored under mMuxingLock before the muxer is
     * released, so the reader cannot post to it afterwards.
     */
    public void resetRecord() {
        Log.i(TAG, "resetRecord");

        if (mRecordStatus != RecordStatus.Idle) {
            if (mRecordStatus == RecordStatus.Stopping || mRecordStatus == RecordStatus.Recording) {
                Log.w(TAG, "reset record when recorder not complete, file will lost: " + mRecordStatus);
            }

            synchronized (mMuxingLock) {
                mRecordStatus = RecordStatus.Idle;
            }
            mRecordIDRFrameSent = false;
            if (mRecordType == RecordType.Origin) {
                if (mMuxing != null) {
                    mMuxing.release();
                }
                mMuxing = null;
            }
            else {
                mImagePipeline.resetRecord();
            }

            finishRecordFile(mRecordPath);
        }
    }

    /**
     * Stopping is the only state that blocks close and stopStreaming.
     */
    public boolean isNoncancelableTaskRunning() {
        return mRecordStatus == RecordStatus.Stopping;
    }

    /**
     * The pipeline re-encodes the rendered output with the given size, fps, bitrate, format and
     * render mode. Requires streaming and Idle, and sets Recording before the pipeline starts.
     */
    public void startRecord(int width, int height, int fps, int bitrate, String videoFormat, RenderMode mode, String path) {
        Log.i(TAG, "start record, size: " + width + "x" + height + ", fps: " + fps + ", bitrate: " + bitrate + ", format: " + videoFormat + ", render mode: " + mode + ", path: " + path);
        if (!mStreaming) {
            throw new IllegalStateException("streaming is not on");
        }
        if (mRecordStatus != RecordStatus.Idle) {
            throw new IllegalStateException("Record state: " + mRecordStatus);
        }

        Log.i(TAG, "start record: " + path);
        mRecordPath = path;
        mRecordType = RecordType.ReEncoded;
        mRecordStatus = RecordStatus.Recording;
        mRecordRenderMode = mode;
        ImagePipeline.RecordParam recordParam = new ImagePipeline.RecordParam(width, height, fps, bitrate, videoFormat, renderMode2RenderWay(mRecordRenderMode));
        mImagePipeline.startRecordVideo(recordParam, mRecordPath);
    }

    /**
     * Ignored when no recording is active or one error was already reported; the Error state lasts
     * until resetRecord.
     */
    private void onRecordError(int err) {
        Log.i(TAG, "onRecordError");
        if (mRecordStatus == RecordStatus.Idle || mRecordStatus == RecordStatus.Error) {
            Log.i(TAG, "onRecordError, status: " + mRecordStatus);
            return;
        }

        mRecordStatus = RecordStatus.Error;
        notifyRecordError(err, mRecordType, mRecordPath);
    }

    private void dumpGyroData(GyroDataCollection dataCollection, String path) {
        PrintStream out;
        try {
            out = new PrintStream(new FileOutputStream(path));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        for (GyroField gyroField : dataCollection.gyroFields) {
            Log.i(TAG, "time: " + gyroField.timestampMs
                    + ", rotationX: " + (-gyroField.accels[0])
                    + ", rotationY: " + (gyroField.accels[1])
                    + ", rotationZ: " + (-gyroField.accels[2])
                    + ", gravityX: " + (-gyroField.gyros[0])
                    + ", gravityY: " + (gyroField.gyros[1])
                    + ", gravityZ: " + (-gyroField.gyros[2])
            );
            out.print(gyroField.timestampMs);
            out.print('_');
            out.print((-gyroField.accels[0]));
            out.print('_');
            out.print((gyroField.accels[1]));
            out.print('_');
            out.print((-gyroField.accels[2]));
            out.print('_');
            out.print((-gyroField.gyros[0]));
            out.print('_');
            out.print((gyroField.gyros[1]));
            out.print('_');
            out.print((-gyroField.gyros[2]));
            out.println();
        }

        out.close();
    }


    // from imagepipeline or muxer, when record complete
    void onRecordComplete() {
        Log.i(TAG, "onRecordComplete");

        if (mRecordStatus != RecordStatus.Stopping) {
            Log.w(TAG, "received record complete message, status: " + mRecordStatus);
            return;
        }

        mRecordStatus = RecordStatus.Idle;
        mRecordIDRFrameSent = false;
        if (mRecordType == RecordType.Origin) {
            Log.i(TAG, "muxer record complete");
            mMuxing.release();
            mMuxing = null;
        }
        else {
            // image pipeline do nothing here
            Log.i(TAG, "image pipeline record complete");
        }

        // attach gyro info and offset to the recorded file
        finishRecordFile(mRecordPath);

        notifyRecordComplete(mRecordType, mRecordPath);
    }

    /**
     * Renders a photo through the pipeline at quality 100; the result arrives in
     * onPipelineImageCaptured.
     */
    public void takePhoto(int width, int height, String path) {
        Log.i(TAG, "take photo");

        if (!mStreaming) {
            throw new IllegalStateException("streaming is not on");
        }

        mImageCapturing = true;
        mImagePipeline.captureImage(width, height, 100, path);
    }

    /**
     * Capture still jpeg image, default is spherical original image
     */
    public void captureStillImage(String path) {
        captureStillImage(path, false);
    }

    /**
     * The reader registers the request before the driver is triggered, so the still frame that
     * follows finds its path. A pending request gives -420. A driver failure cancels the request
     * and reports -430.
     */
    public void captureStillImage(String path, boolean stitch) {
        Log.i(TAG, "capture still image, path: " + path + ", stitch: " + stitch);
        if (!mStreaming) {
            throw new IllegalStateException("streaming is not on");
        }

        // ready for the next still frame
        int retv = mCameraReader.captureStillImage(path, stitch);
        if (retv != 0) {
            notifyStillImageCaptureResult(retv, path);
        }
        else {
            retv = mDriver.captureStillImage();
            if (retv != 0) {
                Log.e(TAG, "capture still image failed: " + retv);
                mCameraReader.cancelCaptureStillImage();
                notifyStillImageCaptureResult(-430, path);
            }
        }
    }

    /**
     * Only unstitched images get the offset written in; stitched output is reported as it is.
     */
    private void onStillImageCaptured(int err, final String imagePath, boolean stitched) {
        Log.i(TAG, "still image captured: " + err + ", path: " + imagePath);
        if (err != 0) {
            notifyStillImageCaptureResult(err, imagePath);
        }
        else {
            if (!stitched) {
                // attach offset to the image file
                CameraImplement.writeOffsetToFile(imagePath, mOffset);
            }
            notifyStillImageCaptureResult(0, imagePath);
        }
    }

    /**
     * This and the other XU setters return -420 when no driver is open.
     */
    public int setPowerLineFrequency(int frequency) {
        return mDriver == null ? -420 : mDriver.setPowerLineFrequency(frequency);
    }

    public int setAutoExposeXU(boolean autoExpose) {
        return mDriver == null ? -420 : mDriver.setAutoExposeXU(autoExpose);
    }

    public int setISOXU(int iso) {
        return mDriver == null ? -420 : mDriver.setISOXU(iso);
    }

    public int setEVXU(int ev) {
        return mDriver == null ? -420 : mDriver.setEVXU(ev);
    }

    public int setWhiteBalanceXU(int wb) {
        return mDriver == null ? -420 : mDriver.setWhiteBalanceXU(wb);
    }

    public int setShutterXU(int shutter) {
        return mDriver == null ? -420 : mDriver.setShutterXU(shutter);
    }

    /**
     * Unlike the XU setters, this throws unless fully open.
     */
    public int verifyDevice() throws UsbIOException {
        if (mOpenState != OpenState.OpenComplete) {
            throw new IllegalStateException("camera not open");
        }
        return mDriver.verify();
    }

    public void setJpegQfactor(int qfactor) throws UsbIOException {
        if (mOpenState != OpenState.OpenComplete) {
            throw new IllegalStateException("camera not open");
        }
        mDriver.setJpegQfactor(qfactor);
    }

    /**
     * Values come from user or vendor parameters, not from the stream.
     */
    public int getPreviewWidth() {
        return mCameraVideoWidth;
    }

    public int getPreviewHeight() {
        return mCameraVideoHeight;
    }

    public ByteBuf getLatestIDRFrame() {
        return mLatestIDRFrame;
    }

    /**
     * Throws after release; otherwise it asks the pipeline.
     */
    public float[] getCurrentGyroMatrix() {
        if (mReleased) {
            throw new IllegalStateException("camera released");
        }
        return mImagePipeline.getCurrentGyroMatrix();
    }

    /**
     * Reader thread that loops on the driver until released, detached or in error. It parses h264
     * and keeps the one pending still-image request.
     */
    private class CameraReader extends Thread {
        private ByteDump mByteDump;
        private volatile boolean mQuit;
        private boolean mReleased;

        private final Object mStillImageSyncObj = new Object();
        private String mStillImageCapturePath;
        private boolean mStitchingImage;
        private H264Parser mH264Parser;
        private H264Parser.H264Frame mH264Frame;

        private ARCompose mComposer;

        /**
         * The composer exists only when ARCompose reports itself available, and it runs on the
         * callback looper; without it, stitching is skipped.
         */
        CameraReader() {
            mH264Parser = new H264Parser();
            mH264Frame = new H264Parser.H264Frame();
            if (ARCompose.isAvailable()) {
                mComposer = new ARCompose(mCBHandler.getLooper());
            }
        }

        @Override
        public void run() {
            Thread.currentThread().setName("CameraReader");
            Log.i(TAG, "reading thread start");
            int retv;
            long lastReceivedFrametime = System.nanoTime();
            long gotFrames = 0;
            long lastLogFrameTime = System.nanoTime();
            while (!mQuit) {

                if (mDetached) {
                    Log.i(TAG, "CameraReader: stop reading as camera detached");
                    break;
                }
                if (mRunningError != 0) {
                    Log.i(TAG, "Camera Reader: stop reading as camera met error");
                    break;
                }

                final VideoFrame frame = new VideoFrame();
                // A non-zero read result posts -407 to the camera thread and ends the loop.
                retv = mDriver.readFrame(frame, -1);
                if (retv != 0) {
                    Log.e(TAG, "CameraReader: read frame failed: " + retv);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onError(-407);
                        }
                    });
                    break;
                }

                // error not occur, while not got data
                if (frame.data == null) {
                    // no data
                    int timeoutMS = 8000;
                    long timeInterval = System.nanoTime() - lastReceivedFrametime;
                    if (timeInterval / (1000 * 1000) > timeoutMS) {
                        Log.e(TAG, "camera stream timeout: " + timeInterval / (1000 * 1000) + "ms");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onError(-408);
                            }
                        });
                        break;
                    }

                    try {
                        Thread.sleep(10, 0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // empty frame: read again right away
                if (frame.data.length == 0) {
                    continue;
                }

                lastReceivedFrametime = System.nanoTime();
                final long frameSysTimeNs = getFrameSystemTimestamp(frame.timestamp);

                gotFrames++;
                // Logs input fps every 300 frames: 300 frames over 10,000 ms gives 300 * 1000 /
                // 10000 = 30.
                if (gotFrames % 300 == 0) {
                    long endTime = lastReceivedFrametime;
                    double timeMs = (endTime - lastLogFrameTime) / (1000 * 1000.0);
                    double inputFps = 300 * 1000.0 / timeMs;
                    Log.i(TAG, "camera input fps: " + inputFps);
                    lastLogFrameTime = endTime;
                }

                if (frame.isStillImage) {
                    processStillImage(frame.data, frameSysTimeNs);
                } else {
                    processVideoFrame(frame, frameSysTimeNs);
                }
            }

            Log.i(TAG, "reading thread end");

            if (mByteDump != null) {
                mByteDump.release();
                mByteDump = null;
            }
        }

        private void dumpDataIfNecessary(VideoFrame frame) {
        }

        private void processVideoFrame(VideoFrame frame, long frameSysTimeNs) {
            float[] gyroMatrix = null;
            if (mGyroStabilizerApplied) {
                // 4x4
                gyroMatrix = new float[16];
                // A 16-float 4x4 matrix is filled for the frame's system time; if none is ready,
                // the array is still passed on.
                if (!mStabilizer.getStabilizerMatrix(frameSysTimeNs, gyroMatrix)) {
                    Log.w(TAG, "no stabilizer matrix got yet");
                }
            }

            if (mCameraStreamFormat == 8) {
                // frame must begin with an h264 start code
                if (frame.data[0] != 0 || frame.data[1] != 0
                        || (frame.data[2] != 1 && (frame.data[2] != 0 || frame.data[3] != 1))) {
                    Log.e(TAG, "invalid h264 frame, size: " + frame.data.length + ", start bytes: " + bytesToHex(frame.data, 0, 8));
                    return;
                }

                //push data
                mH264Parser.feedData(frame.data, 0, frame.data.length);
                // One driver chunk may hold several NAL frames, and each is handled in turn.
                while(mH264Parser.readFrame(mH264Frame)) {
                    // Until the first IDR gives SPS/PPS, the rest of the chunk is dropped; the IDR
                    // that arrives supplies the codec config.
                    if (mVideoExtradata == null) {
                        if (mH264Frame.type != H264Parser.FrameType.IDR) {
                            Log.w(TAG, "sps and pps data not received, drop frame: " + mH264Frame.type);
                            return;
                        }
                        mVideoExtradata = mH264Parser.getCsdData();
                    }

                    if (mH264Frame.type == H264Parser.FrameType.IDR) {
                        ByteBuf data = new ByteBuf();
                        data.data = mH264Frame.data;
                        data.offset = mH264Frame.offset;
                        data.size = mH264Frame.size;
                        // Kept for getLatestIDRFrame; the buffer refers to the parser's frame
                        // data.
                        mLatestIDRFrame = data;
                    }

                    //push frame data to muxer
                    synchronized (mMuxingLock) {
                        // For an original recording, frames after the first IDR are posted. That
                        // first IDR also starts gyro recording at the same timestamp, so video and
                        // gyro share a start.
                        if (mRecordStatus == RecordStatus.Recording && mRecordType == RecordType.Origin) {
                            if (mRecordIDRFrameSent) {
                                mMuxing.postFrame(mH264Frame.data, mH264Frame.offset, mH264Frame.size, frameSysTimeNs);
                            }
                            else if (mH264Frame.type == H264Parser.FrameType.IDR) {
                                // send first idr frame and start gyro step together to make sure
                                if (mStabilizer != null) {
                                    mStabilizer.startRecordGyro(frameSysTimeNs);
                                }
                                mMuxing.postFrame(mH264Frame.data, mH264Frame.offset, mH264Frame.size, frameSysTimeNs);
                                mRecordIDRFrameSent = true;
                            }
                        }
                    }

                    ImageData imageData = new ImageData();
                    imageData.data = mH264Frame.data;
                    imageData.data_offset = mH264Frame.offset;
                    imageData.data_size = mH264Frame.size;
                    imageData.csd = mVideoExtradata;
                    // 1: key frame
                    imageData.flags |= (mH264Frame.type == H264Parser.FrameType.IDR || mH264Frame.type == H264Parser.FrameType.IFrame) ? 1 : 0;
                    imageData.timestampNs = frameSysTimeNs;
                    imageData.gyroMatrix = gyroMatrix;
                    mImagePipeline.putImage(imageData);
                }
            }
            else if (mCameraStreamFormat == 7) {
                // An empty config marks an mjpeg stream as ready.
                if (mVideoExtradata == null) {
                    mVideoExtradata = new byte[0];
                }

                // MJPEG set as key frame entirely
                ImageData imageData = new ImageData();
                imageData.data = frame.data;
                imageData.data_offset = 0;
                imageData.data_size = frame.data.length;
                imageData.csd = mVideoExtradata;
                imageData.flags = 1;
                imageData.timestampNs = frameSysTimeNs;
                imageData.gyroMatrix = gyroMatrix;
                mImagePipeline.putImage(imageData);
                // set current frame to latest i frame
                ByteBuf data = new ByteBuf();
                data.data = frame.data;
                data.offset = 0;
                data.size = frame.data.length;
                mLatestIDRFrame = data;
            }

            dumpDataIfNecessary(frame);
        }

        /**
         * Under 4 bytes is rejected and an h264 start code is rejected. FF D8 FF is accepted as
         * JPEG. Anything else is kept only if it is at least 100*1024 = 102,400 bytes.
         */
        private boolean isRealStaticImage(byte[] data, int length) {
            if (length < 4) {
                return false;
            }

            // skip h264 frames reported as still image
            if (data[0] == 0 && data[1] == 0
                    && (data[2] == 1 || (data[2] == 0 && data[3] == 1))) {
                return false;
            }

            // check jpeg flag
            if ((data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 && (data[2] & 0xff) == 0xff) {
                return true;
            }

            // without jpeg flag, accept only large enough data
            if (length < 100 * 1024) {
                return false;
            }

            return true;
        }

        private void processStillImage(byte[] data, long frameSysTimestamp) {
            if (!isRealStaticImage(data, data.length)) {
                Log.w(TAG, "ignore invalid still image, size: " + data.length);
                return;
            }

            String requestCameraStillImagePath;
            // The pending path is taken and cleared together, so one frame fulfils one request.
            synchronized (mStillImageSyncObj) {
                requestCameraStillImagePath = mStillImageCapturePath;
                mStillImageCapturePath = null;
            }

            if (requestCameraStillImagePath == null) {
               Log.e(TAG, "no still image request, but we got one still image, drop it");
               return;
            }

            Log.i(TAG, "got one still image, size: " + data.length + "," + "timestamp: " + frameSysTimestamp);
            String composeOutput = null;
            String captureImagePath = requestCameraStillImagePath;
            boolean needCompose = false;
            // Stitching needs the stitch flag, an offset and a composer. The raw JPEG then goes to
            // path + ".origin", and the stitched result to the requested path.
            if (mStitchingImage && mOffset != null && mComposer != null) {
                needCompose = true;
                composeOutput = requestCameraStillImagePath;
                captureImagePath = requestCameraStillImagePath + ".origin";
            }
            else {
                // as error not return immediate, check here
                if (mStitchingImage) {
                    if (mOffset == null) {
                        Log.w(TAG, "no offset provided, cannot stitch image");
                    }
                    else {
                        Log.w(TAG, "arcompose is not available, cannot stitch image");
                    }
                }
            }

            FileOutputStream fos;
            try {
                fos = new FileOutputStream(captureImagePath);
                fos.write(data);
                fos.close();
            } catch (IOException e) {
                Log.e(TAG, String.format("failed write still image to: %s(%s)", captureImagePath, e));
                // Write failures report -430 for the file that could not be written.
                notifyCaptured(-430, captureImagePath, needCompose);
                return;
            }

            if (!needCompose) {
                notifyCaptured(0, captureImagePath, false);
            }
            else {
                // stitch image start
                final String inputPath = captureImagePath;
                final String finalComposeOutput = composeOutput;
                // Target size is twice the height by the height, for example 1504 gives 3008x1504.
                setupComposeParam(mComposer, mStillImageHeight);
                mComposer.setDataSource(inputPath, mOffset);
                mComposer.setOutput(composeOutput);
                // Success and failure both reset the composer and delete the raw .origin file, so
                // only the requested path remains on success; failure reports -404.
                mComposer.setOnCompleteListener(new ARCompose.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        notifyCaptured(0, finalComposeOutput, true);

                        mComposer.reset();

                        // remove origin still image
                        deleteFile(inputPath);
                    }
                });

                final String finalComposeOutput2 = composeOutput;
                mComposer.setOnErrorListener(new ARCompose.OnErrorListener() {
                    @Override
                    public void onError(int what) {
                        notifyCaptured(-404, finalComposeOutput2, true);

                        mComposer.reset();

                        // remove origin still image
                        deleteFile(inputPath);
                    }
                });

                mComposer.open();
            }
        }

        /**
         * Only one still request may be pending; a second gets -420 until the first is consumed or
         * cancelled.
         */
        int captureStillImage(String path, boolean stitch) {
            synchronized (mStillImageSyncObj) {
                if (mStillImageCapturePath != null) {
                    Log.e(TAG, "has still image capture request running, cannot capture the new one");
                    return -420;
                }

                mStillImageCapturePath = path;
                mStitchingImage = stitch;
                return 0;
            }
        }

        void cancelCaptureStillImage() {
            synchronized (mStillImageSyncObj) {
                mStillImageCapturePath = null;
            }
        }

        /**
         * Sets mQuit and joins the thread, so it returns only after the current loop pass ends;
         * the composer is freed after that.
         */
        void release() {
            Log.i(TAG, "release camera source");
            mQuit = true;

            // wait for stop capture
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (mComposer != null) {
                mComposer.release();
                mComposer = null;
            }

            mReleased = true;

            Log.i(TAG, "camera source released");
        }

        /**
         * Results go through mHandler so onStillImageCaptured runs on the camera thread.
         */
        private void notifyCaptured(final int error, final String path, final boolean stitched) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onStillImageCaptured(error, path, stitched);
                }
            });
        }

        /**
         * Configures a single mono spherical MJPEG image with a thumbnail at the computed target
         * size.
         */
        private void setupComposeParam(ARCompose composer, int originHeight) {
            int targetWidth = originHeight * 2;
            composer.setOption("ARCompose:GenerateThumbnail=1");
            composer.setOption("FFMuxer:OutputFormat=image2");
            composer.setOption("FFMuxer:SphericalType=mono");
            composer.setOption("FFEncoder:VideoCodec=mjpeg");
            composer.setOption("FFEncoder:VideoBitrate=5000000"); // 5M
            composer.setOption(String.format(Locale.US, "ARCompose:TargetWidth=%d", targetWidth));
            composer.setOption(String.format(Locale.US, "ARCompose:TargetHeight=%d", originHeight));
        }

        @Override
        protected void finalize() throws Throwable {
            if (!mReleased) {
                release();
            }
            super.finalize();
        }
    }

    /**
     * Ignored when closed. Otherwise it sets the flag that ends the reader loop and notifies the
     * caller, who is expected to close.
     */
    private void onDetached() {
        if (mOpenState != OpenState.Idle) {
            mDetached = true;
            mCBHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onDetached();
                }
            });
        }
    }

    /**
     * Idle to Recording to Stopping and back to Idle on completion; Recording or Stopping go to
     * Error through onRecordError; resetRecord returns any state to Idle.
     */
    private enum RecordStatus {
        Idle,
        Recording,
        Stopping,
        Error,
    }

    private enum OpenState {
        Idle,
        Opening,
        OpenComplete,
        Error,
    }

    /**
     * The delete result is ignored.
     */
    private static void deleteFile(String file) {
        new File(file).delete();
    }

    /**
     * The size is clamped to the end of the array. Each byte becomes two characters, for example
     * 0xAB gives "AB", so 8 bytes give 16 characters.
     */
    private static String bytesToHex(byte[] bytes, int offset, int size) {
        if ((offset + size) > bytes.length) {
            size = bytes.length - offset;
        }
        char[] hexChars = new char[size * 2];
        for ( int j = 0; j < size; j++ ) {
            int v = bytes[j + offset] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * The DirectDecoding type wins. Otherwise PlanarKeep maps to itself, and every other method
     * falls back to DualFishEyeStitchingPlanar.
     */
    private static RenderWay renderMode2RenderWay(RenderMode renderMode) {
        return renderMode.type == RenderMode.Type.DirectDecoding
                ? RenderWay.DirectDecoding
                : (renderMode.renderMethod == RenderMethod.PlanarKeep
                    ? RenderWay.PlanarKeep
                    : RenderWay.DualFishEyeStitchingPlanar);
    }
}
