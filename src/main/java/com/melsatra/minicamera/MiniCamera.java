/*
 * Gives other threads a blocking interface to a CameraImplement that is created and used only on
 * its own HandlerThread. Each public method wraps its work in a Call and hands it to callIO, which
 * runs it inline when already on that thread and otherwise posts it and waits on a latch for the
 * result or the thrown exception. runOnCameraThread suits calls that declare no IOException,
 * callCamera passes the two camera exceptions through, and readFwVersion uses callIO directly.
 * release runs the implementation's release, marks the object released so later calls throw
 * IllegalStateException, then quits and joins the thread.
 */
package com.melsatra.minicamera;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arcompose.RendererFactory;
import com.melsatra.minicamera.exception.CameraIOException;
import com.melsatra.minicamera.exception.UsbIOException;
import com.melsatra.minicamera.render.RenderMode;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * The USB camera. Every call runs on the camera thread ("CameraThread"), where the driver core
 * (CameraImplement) lives, and returns when it is done there; exceptions come back to the
 * caller. Callbacks are delivered on the handler given here.
 */
public class MiniCamera {

    /**
     * Runs every Call; started in the constructor and stopped only by release.
     */
    private final HandlerThread mThread;
    /**
     * Posts to mThread's looper; callIO uses it to hand work to the camera thread.
     */
    private final Handler mHandler;
    /**
     * Written and read only inside Calls, so only the camera thread touches it and it needs no
     * locking.
     */
    private CameraImplement mImpl;
    /**
     * Volatile so a release on one thread is seen by callIO's check on any other; set only after
     * the implementation's release has finished.
     */
    private volatile boolean mReleased;

    /**
     * One unit of camera work; run may throw IOException, which callIO carries back to the calling
     * thread.
     */
    private interface Call<T> {
        T run() throws IOException;
    }

    public MiniCamera(Context context, Callbacks callbacks, Handler handler) {
        // Same as the four-argument form with no renderer factory.
        this(context, null, callbacks, handler);
    }

    /**
     * rendererFactory (may be null) makes the renderers that draw recorded frames; without one the
     * pipeline draws with its own renderer of the render way.
     */
    public MiniCamera(final Context context, final RendererFactory rendererFactory, final Callbacks callbacks, final Handler handler) {
        // getLooper returns null on a thread that has not started, so start comes first.
        mThread = new HandlerThread("CameraThread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // Creating the implementation through a Call makes the constructor block until it exists
        // on the camera thread, so every later call finds mImpl set.
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl = new CameraImplement(mThread.getLooper(), context, callbacks, handler);
                mImpl.setRendererFactory(rendererFactory);
                return null;
            }
        });
    }

    private <T> T callIO(final Call<T> call) throws IOException {
        // Checked before anything is posted, so a call after release fails at once rather than
        // waiting on a stopped thread.
        if (mReleased) {
            throw new IllegalStateException("camera released");
        }
        // Running inline on the camera thread is required: posting and then waiting there would
        // block the only thread that could run the post, so the latch would never open.
        if (Looper.myLooper() == mThread.getLooper()) {
            return call.run();
        }
        // One-slot arrays let the posted Runnable hand back a result and an exception; the latch's
        // countDown and await order these writes before the caller reads them.
        final Object[] result = new Object[1];
        final Throwable[] error = new Throwable[1];
        final CountDownLatch latch = new CountDownLatch(1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = call.run();
                } catch (Throwable t) {
                    error[0] = t;
                }
                latch.countDown();
            }
        });
        boolean interrupted = false;
        // An interrupt does not end the wait, because the posted work still runs and its outcome
        // must be collected; the interrupt is remembered instead.
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            // Restores the interrupt status swallowed by the loop, so the caller's own code can
            // still see it.
            Thread.currentThread().interrupt();
        }
        // Rethrows by type: IOException, RuntimeException and Error reach the caller unchanged,
        // with the camera thread's stack trace.
        if (error[0] instanceof IOException) {
            throw (IOException) error[0];
        }
        if (error[0] instanceof RuntimeException) {
            throw (RuntimeException) error[0];
        }
        if (error[0] instanceof Error) {
            throw (Error) error[0];
        }
        // With no error, result holds whatever run returned, null for a Call<Void>.
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    private <T> T runOnCameraThread(Call<T> call) {
        // For calls that declare no checked exception; should an IOException arise anyway it is
        // wrapped in IllegalStateException.
        try {
            return callIO(call);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the first supported camera attached. The result comes through
     * Callbacks.onOpenComplete or Callbacks.onError.
     */
    public void open(final String offset) {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                // Blocks only until the implementation's open returns on the camera thread.
                mImpl.open(offset);
                return null;
            }
        });
    }

    /**
     * Closes the camera and stops the camera thread; the object cannot be used afterwards.
     */
    public void release() {
        // A second release returns here without touching the camera or the thread.
        if (mReleased) {
            return;
        }
        // The implementation is released on its own thread while callIO still accepts calls;
        // setting mReleased first would make this call throw.
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.release();
                return null;
            }
        });
        mReleased = true;
        // quitSafely lets messages already posted run before the looper stops, and join waits for
        // the thread to end; an interrupt during join stops the wait and restores the status.
        mThread.quitSafely();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void setInfoUpdateListener(final Handler handler, final InfoUpdateListener listener) {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.setInfoUpdateListener(handler, listener);
                return null;
            }
        });
    }

    public void setVideoParam(final int videoWidth, final int videoHeight, final int fps, final int format, final int bitrate,
                              final TimestampCarryOption opt) {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.setVideoParam(videoWidth, videoHeight, fps, format, bitrate, opt);
                return null;
            }
        });
    }

    public void suggestApplyGyroStabilizer(final boolean on, final boolean noCalculateYaw) {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.suggestApplyGyroStabilizer(on, noCalculateYaw);
                return null;
            }
        });
    }

    public void switchRenderMode(final RenderMode renderMode) {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.switchRenderMode(renderMode);
                return null;
            }
        });
    }

    public void setSurface(final Surface surface) {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.setSurface(surface);
                return null;
            }
        });
    }

    public int startStreaming() {
        // The int from the implementation is boxed by the Call and unboxed on return.
        return runOnCameraThread(new Call<Integer>() {
            @Override
            public Integer run() {
                return mImpl.startStreaming();
            }
        });
    }

    public void stopStreaming() {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.stopStreaming();
                return null;
            }
        });
    }

    public void updatePanoOffset(final String offset) {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.updatePanoOffset(offset);
                return null;
            }
        });
    }

    public void setGyroRebaseMatrix(final float[] matrix) {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.setGyroRebaseMatrix(matrix);
                return null;
            }
        });
    }

    public float[] getCurrentGyroMatrix() {
        return runOnCameraThread(new Call<float[]>() {
            @Override
            public float[] run() {
                return mImpl.getCurrentGyroMatrix();
            }
        });
    }

    public ByteBuf getLatestIDRFrame() {
        return runOnCameraThread(new Call<ByteBuf>() {
            @Override
            public ByteBuf run() {
                return mImpl.getLatestIDRFrame();
            }
        });
    }

    /**
     * The still image comes through Callbacks.onStillImageCaptured.
     */
    public void captureStillImage(final String path, final boolean stitch) {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.captureStillImage(path, stitch);
                return null;
            }
        });
    }

    public void enableRecordAudio(final boolean enable) {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.enableRecordAudio(enable);
                return null;
            }
        });
    }

    public void startRecord(final int width, final int height, final int fps, final int bitrate, final String videoFormat,
                            final RenderMode mode, final String path) {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.startRecord(width, height, fps, bitrate, videoFormat, mode, path);
                return null;
            }
        });
    }

    public void startOriginalRecord(final String path) {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.startOriginalRecord(path);
                return null;
            }
        });
    }

    public void stopRecord() {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.stopRecord();
                return null;
            }
        });
    }

    public void resetRecord() {
        runOnCameraThread(new Call<Void>() {
            @Override
            public Void run() {
                mImpl.resetRecord();
                return null;
            }
        });
    }

    public int setPowerLineFrequency(final int frequency) {
        // Control setters return the implementation's code unchanged instead of throwing.
        return runOnCameraThread(new Call<Integer>() {
            @Override
            public Integer run() {
                return mImpl.setPowerLineFrequency(frequency);
            }
        });
    }

    public int setAutoExposeXU(final boolean autoExpose) {
        return runOnCameraThread(new Call<Integer>() {
            @Override
            public Integer run() {
                return mImpl.setAutoExposeXU(autoExpose);
            }
        });
    }

    public int setEVXU(final int ev) {
        return runOnCameraThread(new Call<Integer>() {
            @Override
            public Integer run() {
                return mImpl.setEVXU(ev);
            }
        });
    }

    public String readUUID() throws CameraIOException, UsbIOException {
        // Storage reads and writes go through callCamera, so CameraIOException and UsbIOException
        // reach the caller as declared.
        return callCamera(new Call<String>() {
            @Override
            public String run() throws IOException {
                return mImpl.readUUID();
            }
        });
    }

    public void writeUUID(final String uuid) throws CameraIOException, UsbIOException {
        callCamera(new Call<Void>() {
            @Override
            public Void run() throws IOException {
                mImpl.writeUUID(uuid);
                return null;
            }
        });
    }

    public String readCameraSerialInfo() throws CameraIOException, UsbIOException {
        return callCamera(new Call<String>() {
            @Override
            public String run() throws IOException {
                return mImpl.readCameraSerialInfo();
            }
        });
    }

    public void writeCameraSerialInfo(final String serialInfo) throws CameraIOException, UsbIOException {
        callCamera(new Call<Void>() {
            @Override
            public Void run() throws IOException {
                mImpl.writeCameraSerialInfo(serialInfo);
                return null;
            }
        });
    }

    public String readCameraPanoOffset() throws CameraIOException, UsbIOException {
        return callCamera(new Call<String>() {
            @Override
            public String run() throws IOException {
                return mImpl.readCameraPanoOffset();
            }
        });
    }

    public void writeCameraPanoOffset(final String offset) throws CameraIOException, UsbIOException {
        callCamera(new Call<Void>() {
            @Override
            public Void run() throws IOException {
                mImpl.writeCameraPanoOffset(offset);
                return null;
            }
        });
    }

    public String readCameraActivationInfo() throws CameraIOException, UsbIOException {
        return callCamera(new Call<String>() {
            @Override
            public String run() throws IOException {
                return mImpl.readCameraActivationInfo();
            }
        });
    }

    public void writeCameraActivationInfo(final String data) throws CameraIOException, UsbIOException {
        callCamera(new Call<Void>() {
            @Override
            public Void run() throws IOException {
                mImpl.writeCameraActivationInfo(data);
                return null;
            }
        });
    }

    public void readFwVersion(final FwVersionInfo versionInfo) throws IOException {
        // Uses callIO directly, so any IOException the read raises reaches the caller, not only
        // the two camera exceptions.
        callIO(new Call<Void>() {
            @Override
            public Void run() throws IOException {
                mImpl.readFwVersion(versionInfo);
                return null;
            }
        });
    }

    public String readFwBuildDate() {
        // Declares no checked exception, so it goes through runOnCameraThread.
        return runOnCameraThread(new Call<String>() {
            @Override
            public String run() {
                return mImpl.readFwBuildDate();
            }
        });
    }

    /**
     * Lets the two camera exceptions through unchanged; any other IOException becomes
     * IllegalStateException, since the method declares only those two.
     */
    private <T> T callCamera(Call<T> call) throws CameraIOException, UsbIOException {
        try {
            return callIO(call);
        } catch (CameraIOException | UsbIOException e) {
            throw e;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
