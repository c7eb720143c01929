package com.melsatra.arcompose;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;

import com.melsatra.nativeutils.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Saves a frame texture as a JPEG file of the asked size. It draws in its own EGL context,
 * shared with the texture's, and reports each saved file on the handler. A capture that fails
 * is logged and not reported.
 */
class ImageCapture {
    private static final String TAG = "ImageCapture";

    interface Callbacks {
        void onImageCaptured(int width, int height, int quality, String path);
    }

    private final Callbacks mCallbacks;
    private final Handler mHandler;
    private EglCore mEglCore;
    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
    private EGLContext mSharedContext;

    ImageCapture(Callbacks callbacks, Handler handler) {
        mCallbacks = callbacks;
        mHandler = handler;
    }

    /**
     * Runs on the GL thread that owns the texture's context.
     */
    void capture(ARTexture texture, final int width, final int height, final int quality, final String path) {
        FboTarget fbo = null;
        Renderer renderer = null;
        try {
            prepareContext(texture.eglContext);
            fbo = new FboTarget(width, height);
            renderer = new DefaultTexRenderer(texture.type == ARTexture.Type.GLES2_OES ? TextureType.GL2_OES : TextureType.GL2_2D,
                    width, height, false);
            if (renderer.init() != 0) {
                throw new RuntimeException("renderer init failed");
            }
            renderer.setTargetFb(fbo.getFramebuffer());
            renderer.render(texture.textureId, texture.matrix, texture.gyroMatrix);

            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            fbo.bind();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            pixels.rewind();

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixels);
            // GL rows go bottom up
            Matrix flip = new Matrix();
            flip.preScale(1, -1);
            Bitmap image = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
            bitmap.recycle();
            FileOutputStream fos = new FileOutputStream(path);
            try {
                image.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            } finally {
                fos.close();
                image.recycle();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "capture to " + path + " failed: " + e);
            return;
        } finally {
            if (renderer != null) {
                renderer.deInit();
            }
            if (fbo != null) {
                fbo.release();
            }
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onImageCaptured(width, height, quality, path);
            }
        });
    }

    private void prepareContext(EGLContext sharedContext) {
        if (mEglCore != null && mSharedContext != sharedContext) {
            releaseContext();
        }
        if (mEglCore == null) {
            mSharedContext = sharedContext;
            mEglCore = new EglCore(sharedContext, false);
            mEglSurface = mEglCore.createOffscreenSurface(1, 1);
        }
        mEglCore.makeCurrent(mEglSurface, mEglSurface);
    }

    private void releaseContext() {
        if (mEglCore != null) {
            if (mEglSurface != EGL10.EGL_NO_SURFACE) {
                mEglCore.destroyEglSurface(mEglSurface);
                mEglSurface = EGL10.EGL_NO_SURFACE;
            }
            mEglCore.release();
            mEglCore = null;
        }
        mSharedContext = null;
    }

    void release() {
        releaseContext();
    }
}
