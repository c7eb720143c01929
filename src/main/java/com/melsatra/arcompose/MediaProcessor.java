package com.melsatra.arcompose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.melsatra.nativeutils.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Runs batch image tasks one group at a time on its GL thread ("MediaProcessor"): the input is
 * decoded (an image, or the video frame at the task's position), put in a texture, drawn by
 * the group's filter into a framebuffer of the task's target size, read back and encoded as
 * JPEG or PNG. A group is the first queued task with the queued tasks compatible with it and
 * of the same target size.
 */
public class MediaProcessor {
    private static final String TAG = "MediaProcessor";

    public static final int ERR_INIT = -230;
    public static final int ERR_CANCELED = -231;
    public static final int ERR_DECODE = -232;
    public static final int ERR_GL = -233;
    public static final int ERR_FILTER = -234;
    public static final int ERR_ENCODE = -235;

    private final LinkedList<BatchTask> mQueue = new LinkedList<>();
    private final Thread mThread;
    private boolean mReleased;

    /**
     * The context is not needed: the work is GL only.
     */
    public MediaProcessor(Context context) {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "MediaProcessor");
        mThread.start();
    }

    public void submit(BatchTask task) {
        synchronized (mQueue) {
            if (mReleased) {
                task.onTaskComplete(ERR_CANCELED, null);
                return;
            }
            mQueue.add(task);
            mQueue.notifyAll();
        }
    }

    /**
     * Tasks not started yet end with ERR_CANCELED.
     */
    public void cancelAllQueueingTasks() {
        List<BatchTask> canceled;
        synchronized (mQueue) {
            canceled = new ArrayList<>(mQueue);
            mQueue.clear();
        }
        for (BatchTask task : canceled) {
            task.onTaskComplete(ERR_CANCELED, null);
        }
    }

    /**
     * Cancels the queued tasks and waits for the running group to end.
     */
    public void release() {
        synchronized (mQueue) {
            mReleased = true;
            mQueue.notifyAll();
        }
        cancelAllQueueingTasks();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void loop() {
        while (true) {
            List<BatchTask> group = new ArrayList<>();
            synchronized (mQueue) {
                while (mQueue.isEmpty() && !mReleased) {
                    try {
                        mQueue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (mReleased) {
                    return;
                }
                group.add(mQueue.removeFirst());
            }
            BatchTask first = group.get(0);
            if (first.onInit() != 0) {
                first.onTaskComplete(ERR_INIT, null);
                continue;
            }
            synchronized (mQueue) {
                Iterator<BatchTask> itr = mQueue.iterator();
                while (itr.hasNext()) {
                    BatchTask task = itr.next();
                    if (first.onIsCompatibleWithTask(task)) {
                        itr.remove();
                        group.add(task);
                    }
                }
            }
            runGroup(group);
        }
    }

    private void runGroup(List<BatchTask> group) {
        BatchTask first = group.get(0);
        List<BatchTask> later = new ArrayList<>();
        for (int i = 1; i < group.size(); i++) {
            BatchTask task = group.get(i);
            if (task.onInit() != 0) {
                task.onTaskComplete(ERR_INIT, null);
                group.remove(i--);
            } else if (task.targetWidth != first.targetWidth || task.targetHeight != first.targetHeight) {
                later.add(task);
            }
        }
        group.removeAll(later);
        synchronized (mQueue) {
            mQueue.addAll(0, later);
        }

        EglCore eglCore = null;
        EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
        FboTarget fbo = null;
        BatchImageFilter filter = null;
        BatchPipelineInfo info = new BatchPipelineInfo();
        int index = 0;
        try {
            eglCore = new EglCore(null, false);
            eglSurface = eglCore.createOffscreenSurface(1, 1);
            eglCore.makeCurrent(eglSurface, eglSurface);
            fbo = new FboTarget(first.targetWidth, first.targetHeight);
            info.filterRenderFBO = fbo.getFramebuffer();
            for (; index < group.size(); index++) {
                BatchTask task = group.get(index);
                int[] texture = new int[1];
                long ptsUs = (long) (task.getPos() * 1000000);
                if (!loadInput(task, ptsUs, texture)) {
                    task.onTaskComplete(ERR_DECODE, null);
                    continue;
                }
                try {
                    if (filter == null) {
                        filter = first.onCreateNewImageFilter();
                        if (filter.init(first, info) != 0) {
                            filter = null;
                            throw new IllegalStateException("filter init failed");
                        }
                    }
                    fbo.bind();
                    GLES20.glClearColor(0, 0, 0, 1);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    BatchData data = new BatchData();
                    data.task = task;
                    data.textureId = texture[0];
                    data.framePtsUs = ptsUs;
                    if (filter.filter(first, info, data) != 0) {
                        task.onTaskComplete(ERR_FILTER, null);
                        continue;
                    }
                    byte[] encoded = readAndEncode(fbo, task);
                    task.onTaskComplete(encoded != null ? 0 : ERR_ENCODE, encoded);
                } finally {
                    GLES20.glDeleteTextures(1, texture, 0);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "batch group failed: " + e);
            for (; index < group.size(); index++) {
                group.get(index).onTaskComplete(ERR_GL, null);
            }
        } finally {
            if (filter != null) {
                filter.deInit(first, info);
            }
            if (fbo != null) {
                fbo.release();
            }
            if (eglCore != null) {
                if (eglSurface != EGL10.EGL_NO_SURFACE) {
                    eglCore.destroyEglSurface(eglSurface);
                }
                eglCore.release();
            }
        }
    }

    private boolean loadInput(BatchTask task, long ptsUs, int[] texture) {
        Bitmap bitmap = BitmapFactory.decodeFile(task.inputPath);
        if (bitmap == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(task.inputPath);
                bitmap = retriever.getFrameAtTime(ptsUs, MediaMetadataRetriever.OPTION_CLOSEST);
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot read " + task.inputPath + ": " + e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    Log.w(TAG, "retriever release: " + e);
                }
            }
        }
        if (bitmap == null) {
            return false;
        }
        task.srcWidth = bitmap.getWidth();
        task.srcHeight = bitmap.getHeight();
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return true;
    }

    private static byte[] readAndEncode(FboTarget fbo, BatchTask task) {
        int width = task.targetWidth;
        int height = task.targetHeight;
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        fbo.bind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        // GL rows go bottom up
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        Bitmap image = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
        bitmap.recycle();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean png = "png".equalsIgnoreCase(task.targetFormat);
        boolean ok = image.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        image.recycle();
        return ok ? out.toByteArray() : null;
    }
}
