/*
 * Loads images through the export service: for each uncached image it builds an export request
 * that writes a processed copy into the disk cache's file area, then decodes that file once the
 * export finishes. preProcess runs when a task is constructed; it enqueues the request and
 * registers a listener that records the outcome on the task and releases the task's semaphore.
 * processBitmap runs later on the worker thread and blocks on that semaphore before decoding. One
 * of the Init overloads must run first, because both of these methods use the export manager and
 * context that Init sets up.
 */
package com.melsatra.insta360.imagecache.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;

import java.io.File;
import java.util.concurrent.Semaphore;

public class ImageFetcher extends BaseImageWorker {
    /**
     * Lazily created shared instance; destroy clears it, so the next getInstance call builds a
     * fresh, uninitialised fetcher.
     */
    private static ImageFetcher instance = null;
    /**
     * Optional hook that sees each request just before it is enqueued.
     */
    private OnEnqueueRequestCallback enqueueCallback;

    public ImageFetcher() {
        this(null, 120);
    }

    public ImageFetcher(Context context, int imageWidth) {
        super(context, imageWidth);
    }

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    /**
     * Blocks until the task's semaphore is released, either by an export listener event or by
     * callCancel. An interrupt is swallowed, so the caller goes on with whatever error code the
     * task already holds.
     */
    private void awaitSemaphore(Semaphore semaphore) {
        try {
            Log.i("ssss", "wait end begin:" + semaphore.hashCode());
            semaphore.acquire();
            Log.i("ssss", "wait end finish:" + semaphore.hashCode());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The instance is created with the no-argument constructor, so it has a null context and width
     * 120 until Init and setContext are called.
     */
    public static ImageFetcher getInstance() {
        if (instance == null) {
            instance = new ImageFetcher();
        }
        return instance;
    }

    /**
     * Registers the export manager before anything else, since preProcess and processBitmap use
     * it. The cache here is built from a filter path rather than from cache parameters.
     */
    public void Init(Context context, int imageHeight, String filterPath) { 
        exportManager = new ExportManager(context);
        exportManager.register();
        setContext(context);
        setImageCache(new ImageCache(context, filterPath));
        setImageFadeIn(true);
        // probe whether the GPUImage library is available
        try {
            // Creating a filter throws NoClassDefFoundError when the GPUImage classes are absent
            // at runtime, and in that case filtering is switched off.
            new GPUImageFilter();
        } catch (NoClassDefFoundError error) {
            useFilter = false;
        }
    }

    public void Init(Context context, int imageHeight, String uniqueName, ImageCache.ImageCacheParams params) {
        exportManager = new ExportManager(context);
        exportManager.register();
        setContext(context);
        params.uniqueName = uniqueName;
        setImageCache(new ImageCache(context, params));
        setImageFadeIn(true);
        // probe whether the GPUImage library is available
        try {
            new GPUImageFilter();
        } catch (NoClassDefFoundError error) {
            useFilter = false;
        }
    }

    /**
     * Runs on the thread that constructs the task, and only when the task found no memory or disk
     * cache entry. Without a file area in the cache it does nothing, which leaves the output path
     * unset, and processBitmap then returns null.
     */
    @Override
    protected void preProcess(final BitmapWorkerTask task) {
        Insta360Log.i("ImageFetcher", "preProcessing task:" + task);
        if (imageCache != null && imageCache.cacheFiles != null) {
            String output = imageCache.cacheFiles.createFilePath(task.getFileKey());
            task.setOutputFilePath(output);
            final Request request = new Request(100);
            request.setInput(task.getStrSource()); 
            request.setOutput(output);
            request.setBatchProcesses(useBatchProcessor);
            if (imageWidth == 0 && imageHeight == 0) {
                // Falls back to the screen width in pixels with a 2:1 aspect. For example, 360dp
                // at density 3.0 gives 1080, so the size becomes 1080x540, applied to the shared
                // instance.
                int width = (int) (context.getResources().getConfiguration().screenWidthDp * context.getResources().getDisplayMetrics().density);
                getInstance().setImageSize(width, width / 2);
            }
            Insta360Log.i("ImageFetcher", "mImageHeight:" + imageHeight + " mImageWidth:" + imageWidth);
            request.setHeight(imageHeight);
            request.setWidth(imageWidth);

            // Optional orientation data for the input: Euler angles become a matrix applied before
            // rendering, and the gyro quaternion becomes a rotation matrix applied after.
            ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(request.getInput());
            if (data != null && data.getExtraData() != null) {
                if (data.getExtraData().isEulerEnabled()) {
                    request.setPreMatrix(GestureController.getMatrixFromEuler(data.getExtraData().getEuler()));
                }
                if (data.getExtraData().isGyroEnabled()) {
                    CImageGyroController controller = new CImageGyroController(data.getInfo().getGyro().getGyro());
                    request.setPostMatrix(controller.getGyroQuaternion().toRotationMatrix());
                }
            }
            // The export manager reports events for every request, so each callback acts only when
            // the id matches this task. Any terminal event releases the semaphore that
            // processBitmap waits on, and only onComplete records success (0).
            OnExportListener listener = new OnExportListener() {
                @Override
                public void onCancel(String requestId) {
                    if(requestId.equals(task.getRequestId())) {
                        Log.i("ARTextureComposer", "onCancel arcompose");
                        task.getSemaphore().release();
                        task.setErrorCode(-1);
                        Log.i("ssss", "onCancel:" + task.getSemaphore().hashCode());
                    }
                }

                @Override
                public void onComplete(String requestId) {
                    if(requestId.equals(task.getRequestId())) {
                        Log.i("ARTextureComposer", "onComplete arcompose");
                        task.getSemaphore().release();
                        task.setErrorCode(0);
                        Log.i("ssss", "onComplete:" + task.getSemaphore().hashCode() + " id:"+requestId + " requestId:" +task.getRequestId());
                    }
                }

                @Override
                public void onError(String requestId, int errorCode) {
                    if (requestId.equals(task.getRequestId())) {
                        Log.i("ARTextureComposer", "onError arcompose");
                        task.getSemaphore().release();
                        task.setErrorCode(errorCode);
                        Log.i("ssss", "onError:" + task.getSemaphore().hashCode());
                    }
                }

                @Override
                public void onProgress(String requestId, int progress) {

                }

                @Override
                public void onFileSizeChanged(String requestId, String outputPath, long fileSize) {

                }
            };
            task.setExportListener(listener);
            // The listener is added before the request is enqueued, so no event for this request
            // can be missed because no listener was registered yet.
            exportManager.addOnExportListener(listener);
            if (enqueueCallback != null) {
                enqueueCallback.request(request);
            }
            // The id returned by enqueue is what the listener compares against and what callCancel
            // uses to cancel the export.
            task.setRequestId(exportManager.enqueue(request));
        }

    }

    /**
     * Runs on the worker thread. Because it blocks until the export ends, it holds up the shared
     * single-thread executor for that whole time.
     */
    @Override
    protected Bitmap processBitmap(BitmapWorkerTask task) {
        Insta360Log.i("ImageFetcher", "processBitmap begin ");
        Bitmap bitmap = null;
        // A missing source or output path means preProcess did not enqueue an export, so there is
        // nothing to wait for.
        if (task.getSource() == null || TextUtils.isEmpty(task.getOutputFilePath())) {
            Log.i("xym", "task.getSource():" + task.getSource() + " task.getOutputFilePath():" + task.getOutputFilePath());
            Insta360Log.i("ImageFetcher", "no source: " + task.getStrSource().toString());
            Insta360Log.e("ImageFetcher", "url:" + task.getStrSource().toString() + " 不是资源文件！！");
            return bitmap;
        }
        awaitSemaphore(task.getSemaphore());
        // The listener is removed once the export has ended, so finished tasks do not pile up in
        // the manager.
        exportManager.removeExportListener(task.getExportListener());
        Insta360Log.i("ImageFetcher", "BitmapFactory decodeFile begin");
        // Decodes only when the export reported success and the file is actually there; otherwise,
        // including after a cancel, it shows the configured error bitmap, which may be null.
        if (task.getErrorCode() == 0 && new File(task.getOutputFilePath()).exists()) {
            bitmap = BitmapFactory.decodeFile(task.getOutputFilePath());
            Insta360Log.i("ImageFetcher", "BitmapFactory decodeFile end");
        } else { 
            bitmap = loadErrorBitmap;
        }
        return bitmap;
    }

    /**
     * After this the export manager is null, so Init must run again before any further loading.
     */
    public void destroy() {
        exportManager.unregister();
        exportManager = null;
        instance = null;
        context = null;
    }

    public void setOnEnqueueRequestCallback(OnEnqueueRequestCallback callback) {
        enqueueCallback = callback;
    }

    public void setUseFilter(boolean filter) {
        useFilter = filter;
    }

    /**
     * Receives the fully built request, with size, matrices and batch flag already set.
     */
    public interface OnEnqueueRequestCallback {
        public void request(Request request);
    }
}
