/*
 * Binds bitmaps to ImageViews by trying the memory cache, then the disk cache, then the subclass's
 * processBitmap, and shows the result with an optional fade-in. Each ImageView load creates a
 * BitmapWorkerTask and installs an AsyncDrawable that weakly references it, so a view always
 * points at its latest task; cancelPotentialWork and getAttachedImageView use that link to drop
 * stale or duplicate work. A task's constructor calls preProcess synchronously when nothing is
 * cached. doInBackground then runs on one static single-thread executor shared by every worker,
 * and onPostExecute delivers the result on the UI thread. Cache keys are MD5 hashes of the path
 * plus any per-file extra-data id and gyro flag.
 */
package com.melsatra.insta360.imagecache.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.melsatra.insta360.arutils.protobuf.PBExtraDataOperator;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.arutils.utils.Md5FileNameGenerator;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * This class wraps up completing some arbitrary long running work when loading
 * a bitmap to an ImageView. It handles things like using a memory and disk
 * cache, running the work in a background thread and setting a placeholder
 * image.
 * <p/>
 * The cache is used only if it has been set on the worker with
 * {@link #setImageCache}.
 */

public abstract class ImageWorker {
    protected ImageCache imageCache;
    protected Bitmap loadErrorBitmap;
    protected ImageWorkerAdapter adapter;
    protected Context context;
    protected ExportManager exportManager;

    /**
     * Static, so tasks from every worker instance run one at a time in submission order.
     */
    protected static ExecutorService executor = Executors.newSingleThreadExecutor();

    private boolean fadeIn = false;
    private Bitmap placeholderBitmap;

    // 设置当前任务状态，如果为true、退出
    private boolean exitTasksEarly = false;

    protected boolean useFilter = true;
    /**
     * Copied into each export request; while it is true, callCancel does not cancel the underlying
     * export.
     */
    protected boolean useBatchProcessor = true;

    /**
     * Hashes the combined key string in getFileKey into the name used for both caches.
     */
    private Md5FileNameGenerator fileNameGenerator;
    protected OnLoadImageListener loadListener;

    /**
     * Creates a new worker.
     *
     * @param context The context to use
     */
    protected ImageWorker(Context context) {
        this.context = context;
        fileNameGenerator = new Md5FileNameGenerator();
    }

    /**
     * With fade-in, cross-fades over 500 ms from the placeholder bitmap, or from transparent when
     * there is none; without it, the bitmap is set directly.
     */
    private void showBitmap(final ImageView imageView, final Bitmap bitmap) {
        if (fadeIn) {
            final Drawable placeholderDrawable = placeholderBitmap != null ?
                    new BitmapDrawable(context.getResources(), placeholderBitmap) :
                    new ColorDrawable(Color.TRANSPARENT);
            final TransitionDrawable transitionDrawable = new TransitionDrawable(
                    new Drawable[]{placeholderDrawable, new BitmapDrawable(context.getResources(), bitmap)});

            imageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no
     * download in progress on this image view. Returns false if the download in
     * progress deals with the same url. The download is not stopped in that
     * case.
     * 如果当前下载已经被取消，或者在image view中没有进行中的下载返回true。
     * 如果当前任务对应的资源已经在下载队列中，返回false。
     */
    public static boolean cancelPotentialWork(Object source, ImageView imageView) {

        // Decides by comparing the view's current task source with the new one. A match means the
        // same image is already loading, so the caller must not start another. Anything else
        // cancels the old task so that its result is never bound.
        final BitmapWorkerTask bitmapWorkerTask = findBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.strSource;
            Log.i("ImageWorker", bitmapData + source.toString());
            if (bitmapData != null && bitmapData.equals(source)) {
                // 如果当前下载已经在下载队列中，直接返回
                Log.i("ImageWorker", "cancelPotentialWork bitmapData:" + bitmapData + " Object:" + source);
                return false;
            } else {
                // 取消当前下载，准备下载当前传入的source
                bitmapWorkerTask.callCancel(true);
                Log.d("ImageWorker", "cancelPotentialWork - cancelled work for " + source);
            }
        } else {
            Log.i("ImageWorker", "cancelPotentialWork bitmapWorkerTask:" + bitmapWorkerTask + " VIEW:" + imageView.hashCode());
        }
        return true;
    }

    /**
     * Used to stop loading for a view, for example when it is recycled. callCancel also wakes a
     * task that is blocked waiting for its export.
     */
    public static void cancelWork(ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = findBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.callCancel(true);
            Log.d("ImageWorker", "cancelWork - cancelled work for " + bitmapWorkerTask.strSource);
        }
    }

    /**
     * Returns null when the view is null, when its drawable is not an AsyncDrawable, or when the
     * weakly held task has been collected.
     */
    private static BitmapWorkerTask findBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * preProcess runs inside the task constructor on the calling thread; processBitmap runs on the
     * executor thread and returns the decoded bitmap or null.
     */
    protected abstract void preProcess(final BitmapWorkerTask task);
    protected abstract Bitmap processBitmap(BitmapWorkerTask task);

    public ImageWorkerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only existing files get the extra suffix, so gyro and extra-data changes produce a new key.
     * For example, video "/a.mp4" with data id "abc" and gyro applied hashes
     * "/a.mp4abc_pbgyro_true"; an image without extra data hashes "/a.jpg_pbgyro_false"; a missing
     * path hashes just the path.
     */
    public String getFileKey(String imgPath) {
        String addString = "";
        if (new File(imgPath).exists()) {
            ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(imgPath);
            boolean hasGyro = false;

            try {
                ISource source = SourceFactory.create(imgPath);
                // The protobuf gyro flag is read only for video sources; an IOException while
                // reading leaves it false.
                if (source.getType() == SOURCE_TYPE.VIDEO) {
                    PBExtraDataOperator pbOp = new PBExtraDataOperator(imgPath);
                    if (pbOp.getPBExtraData() != null && pbOp.getPBExtraData().gyrodata != null) {
                        hasGyro = pbOp.getPBExtraData().gyrodata.isApply;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                hasGyro = false;
            }
            String key = "";
            if (data != null) {
                key = data.getStringId();
            } 
            addString = key + "_pbgyro_" + hasGyro;
        }
        String key = imgPath + addString;

        key = fileNameGenerator.generate(key);
        Log.i("xym", "fileName:" + imgPath + addString + " key:" + key);
        return key;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Preloads into the cache with no view. On a miss it runs a LoadingTask, which skips the view
     * checks.
     */
    public void loadImage(String source) {
        String key = getFileKey(source);
        Bitmap bitmap = null;
        if (imageCache != null) {
            bitmap = imageCache.getBitmapFromMemCache(key);
        }

        if (bitmap == null) {
            LoadingTask loadingTask = new LoadingTask(key, source);
            loadingTask.executeOnExecutor(executor);
        } else {
            if (imageCache != null) {
                imageCache.addBitmapToCache(key, bitmap);
            }
        }
    }
    /**
     * Derives the cache key from the path, which touches the file, before the key-based overload.
     */
    public void loadImage(String source, ImageView imageView) {
        String key = getFileKey(source);
        loadImage(key, source, imageView);
    }

    /**
     * @param source    The URL of the image that will be loaded into the ImageView.
     * @param drawableImageView The ImageView to bind the downloaded image to.
     */
    public void loadImage(String key, String source, ImageView drawableImageView) {
       
        // loadBegin fires for every call; loadFinish fires only on a memory hit or when a started
        // task delivers. It is not fired here when the same source is already loading.
        if (loadListener != null) {
            loadListener.loadBegin(drawableImageView, source);
        }

        Bitmap bitmap = null;

        if (imageCache != null) {
            bitmap = imageCache.getBitmapFromMemCache(key);
        }

        // A memory hit is set synchronously with no fade-in and bypasses the task machinery
        // entirely.
        if (bitmap != null) {
            // 如果在内存中能找到，直接使用，否则进行下载
            drawableImageView.setImageBitmap(bitmap);
            if (loadListener != null) {
                loadListener.loadFinish(drawableImageView, source);
            }
        } else if (cancelPotentialWork(source, drawableImageView)) {
            // 判断是否取消了当前资源的下载，或者进行到当前资源对应的下载

            BitmapWorkerTask task = new BitmapWorkerTask(key, source, drawableImageView);
            // The task constructor may call preProcess and enqueue an export before the view is
            // bound.
            AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeholderBitmap, task);
            // The AsyncDrawable must be on the view before execution, because the task's
            // background checks use getAttachedImageView and would skip loading if the view did
            // not yet point at this task.
            drawableImageView.setImageDrawable(asyncDrawable);

            // 在image view和当前的下载任务之间建立关联，以便判断是否是我们当前需要的数据
            task.executeOnExecutor(executor);
            Log.i("ImageWorker", "executeOnExecutor view:" + drawableImageView.hashCode());
        } else {
            Log.i("xym", "cancelPotentialWork else");
        }
    }

    public void setAdapter(ImageWorkerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Each task reads this only once, in its constructor, so changing it later does not affect
     * tasks that already exist.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
    }

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    public void setImageFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setLoadErrorBitmap(Bitmap bmp) {
        loadErrorBitmap = bmp;
    }

    public void setOnLoadImageListener(OnLoadImageListener listener) {
        loadListener = listener;
    }

    public void setUseBatchProcessor(boolean use) {
        useBatchProcessor = use;
    }

    /**
     * A single image load: the constructor decides whether preProcess runs, loadBitmap runs on the
     * executor, and deliverBitmap runs on the UI thread. The semaphore and error code let
     * preProcess's export listener hand the export result to processBitmap.
     */
    protected class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * 图片路径
         */
        protected String strSource;
        protected ISource source;
        protected String fileKey;
        private final WeakReference<ImageView> imageViewRef;
        /**
         * 标识当前任务是否已经结束
         */
        protected boolean exitFlag;

        protected String requestId;
        protected OnExportListener exportListener;
        protected int errorCode;
        protected String outputFilePath;
        private Semaphore semaphore;

        /**
         * Constructor of <code>BitmapWorkerTask</code>
         *
         * @param strSource    图片路径
         * @param imageView 显示图片的ImageView
         */
        public BitmapWorkerTask(String fileKey, String strSource, ImageView imageView) {
            super();
            // Zero permits, so processBitmap blocks until one release comes from an export event
            // or callCancel.
            semaphore = new Semaphore(0);
            // Starts as a failure value; only a completed export sets it to 0, so an early wake-up
            // shows the error bitmap.
            errorCode = -1;
            exitFlag = false;
            this.fileKey = fileKey;
            this.strSource = strSource;
            source = SourceFactory.create(strSource);
            // 先看是否已经在退出状态吧
            exitFlag = exitTasksEarly;
            // 对ImageView的弱引用
            imageViewRef = new WeakReference<ImageView>(imageView);
            // Without an imageCache, preProcess always runs. preProcess runs on the constructing
            // thread and may enqueue an export.
            if (!exitFlag && (imageCache == null || (imageCache.getBitmapFromMemCache(this.fileKey) == null
                    && imageCache.getFileFromDiskCache(this.fileKey) == null))) {
                // Skipped when a cached copy exists, so no export is enqueued and loadBitmap
                // serves the bitmap from the disk cache.
                preProcess(this);
            }
        }

        @Override
        // Bitmap from file
        protected Bitmap doInBackground(Void... params) {
            return loadBitmap(params);
        }

        /**
         * Cancellation, view attachment and the exit flag are checked again before each costly
         * step, since the view may have been rebound while the task waited in the queue.
         */
        protected Bitmap loadBitmap(Void... params) {
            Log.i("loader", "source:" + strSource + " key:" + fileKey);
            Log.i("ImageWorker", "source:" + strSource + " mImageCache:" + imageCache + " isCancelled():"
                    + isCancelled() + " getAttachedImageView():" + getAttachedImageView() + " mTaskExitFlag:" + exitFlag);

            Bitmap bitmap = null;
            Log.i("loading", "source:" + strSource);

            // 从磁盘缓存中取出，由于涉及到IO操作，任务结束的时候要检查cancel标识
            if (imageCache != null && !isCancelled() && getAttachedImageView() != null && !exitFlag) {
                try {
                    bitmap = imageCache.getBitmapFromDiskCache(fileKey);
                } catch (Throwable e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }
            // 从文件中取出，如果可用的话
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !exitFlag) {
                // May block until the export finishes; see processBitmap.
                bitmap = processBitmap(this);
            }

            // 如果有的话，将处理以后的图片存进缓存
            if (bitmap != null && imageCache != null) {
                // Stores whatever was produced under the task's key, even if the task was
                // cancelled after the bitmap was made.
                imageCache.addBitmapToCache(fileKey, bitmap);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap value) {
            deliverBitmap(value);
        }

        /**
         * When exiting early it clears the view's image instead of showing the bitmap. The
         * listener is told in every case, possibly with a null view.
         */
        protected void deliverBitmap(Bitmap bitmap) {
            if (isCancelled() || exitFlag) {
                ImageView imageView = getAttachedImageView();
                if (null != imageView)
                    imageView.setImageBitmap(null);
            } else {
                Log.i("loading succeed", "source :" + strSource);
                ImageView imageView = getAttachedImageView();
                if (bitmap != null && imageView != null) {
                    showBitmap(imageView, bitmap);
                }
            }

            if (loadListener != null) {
                loadListener.loadFinish(getAttachedImageView(), strSource);
            }
        }

        /**
         * Releasing the semaphore wakes a processBitmap blocked on it, and the -1 error code makes
         * that call return the error bitmap.
         */
        public void callCancel(boolean mayInterruptIfRunning) {
            cancel(mayInterruptIfRunning);

            errorCode = -1;
            semaphore.release();
            Log.i("ssss", "callCancel:" + semaphore.hashCode());
            // The export is cancelled only after it has an id and when batch processing is off.
            if (requestId != null && !useBatchProcessor) {
                exportManager.cancel(requestId);
            }
        }

        /**
         * 通过判断此任务对应的下载，是否仍然在image view中这个条件，
         * 返回一个work task关联的image view，当在ImageView进行回收操作时会调用
         *
         * @return 返回一个work task关联的image view
         */
        public ImageView getAttachedImageView() {
            // Returns the view only while its drawable still references this task. A recycled view
            // bound to a newer task yields null, so results that no longer belong to the view are
            // dropped.
            final ImageView imageView = imageViewRef.get();
            final BitmapWorkerTask bitmapWorkerTask = findBitmapWorkerTask(imageView);
            if (this == bitmapWorkerTask) {
                return imageView;
            }
            return null;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public OnExportListener getExportListener() {
            return exportListener;
        }

        public String getFileKey() {
            return fileKey;
        }

        public String getOutputFilePath() {
            return outputFilePath;
        }

        public String getRequestId() {
            return requestId;
        }

        public Semaphore getSemaphore() {
            return semaphore;
        }

        public ISource getSource() {
            return source;
        }

        public String getStrSource() {
            return strSource;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setExportListener(OnExportListener listener) {
            exportListener = listener;
        }

        public void setOutputFilePath(String mOutputFilePath) {
            this.outputFilePath = mOutputFilePath;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public void setmSource(ISource source) {
            this.source = source;
        }
    }

    /**
     * A task with no view: getAttachedImageView would always return null here, so its loadBitmap
     * omits the view checks that would otherwise block every load.
     */
    private class LoadingTask extends BitmapWorkerTask {
        public LoadingTask(String fileKey, String strSource) {
            super(fileKey, strSource, null);
        }

        @Override
        protected Bitmap loadBitmap(Void... params) {
            Bitmap bitmap = null;
            Log.i("xym", " start task source:" + strSource + " key:" + fileKey);

            Log.i("ImageWorker", "source:" + strSource + " mImageCache:" + imageCache + " isCancelled():"
                    + isCancelled() + " mTaskExitFlag:" + exitFlag);
            Log.i("xym", "source:" + strSource);

            // 从磁盘缓存中取出，由于涉及到IO操作，任务结束的时候要检查cancel标识
            if (imageCache != null && !isCancelled() && !exitFlag) {
                try {
                    bitmap = imageCache.getBitmapFromDiskCache(fileKey);
                } catch (Throwable e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }
            // 从文件中取出，如果可用的话
            if (bitmap == null && !isCancelled() && !exitFlag) {
                bitmap = processBitmap(this);
            }

            // 如果有的话，将处理以后的图片存进缓存
            if (bitmap != null && imageCache != null) {
                imageCache.addBitmapToCache(fileKey, bitmap);
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadBitmap(params);
        }
    }

    /**
     * A custom Drawable that will be attached to the imageView while the work
     * is in progress. Contains a reference to the actual worker task, so that
     * it can be stopped if a new binding is required, and makes sure that only
     * the last started worker task can bind its result.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * Held weakly, so the drawable does not keep a finished task alive; findBitmapWorkerTask
         * then sees null.
         */
        private final WeakReference<BitmapWorkerTask> bitmapTaskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            bitmapTaskRef = new WeakReference<BitmapWorkerTask>(task);
        }

        /**
         * @return the work task associated to the image view
         */
        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapTaskRef.get();
        }
    }

    /**
     * Both callbacks receive the source string passed to loadImage; the view can be null in
     * loadFinish.
     */
    public interface OnLoadImageListener {
        /**
         * 开始加载图片时调用
         *
         * @param imageView
         */
        public void loadBegin(ImageView imageView, String source);

        /**
         * 图片加载结束后调用
         *
         * @param imageView
         */
        public void loadFinish(ImageView imageView, String source);
    }

    public static abstract class ImageWorkerAdapter {
        public abstract Object getItem(int num);

        public abstract int getSize();
    }
}
