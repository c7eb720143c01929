package com.melsatra.android.gpuimage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A filter that reads, besides its input, up to a fixed number of extra images (lookup maps,
 * overlays) as the samplers inputImageTexture2, inputImageTexture3... Images are given as
 * resources and are decoded and uploaded on the GL thread, when the filter is initialised or at
 * the next draw.
 */
public class GPUImageMultiInputFilter extends GPUImageFilter {
    private static final int FIRST_TEXTURE_UNIT = 3;

    private final Resources[] mResources;
    private final int[] mResIds;
    private final int[] mTextures;
    private final int[] mSamplerLocations;

    public GPUImageMultiInputFilter(String vertexShader, String fragmentShader, int inputCount) {
        super(vertexShader, fragmentShader);
        mResources = new Resources[inputCount];
        mResIds = new int[inputCount];
        mTextures = new int[inputCount];
        mSamplerLocations = new int[inputCount];
    }

    /**
     * Makes the drawable resId the image of sampler inputImageTexture(index + 2).
     */
    public void setBitmapByIndex(Resources resources, int resId, final int index) {
        mResources[index] = resources;
        mResIds[index] = resId;
        if (isInitialized()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    upload(index);
                }
            });
        }
    }

    /**
     * The resource ids set with setBitmapByIndex, by index; 0 where none is set.
     */
    public int[] getBitmapResIds() {
        return mResIds.clone();
    }

    @Override
    public void onInit() {
        super.onInit();
        for (int i = 0; i < mTextures.length; i++) {
            mSamplerLocations[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        for (int i = 0; i < mTextures.length; i++) {
            upload(i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < mTextures.length; i++) {
            if (mTextures[i] != 0) {
                GLES20.glDeleteTextures(1, mTextures, i);
                mTextures[i] = 0;
            }
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        for (int i = 0; i < mTextures.length; i++) {
            if (mTextures[i] != 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + FIRST_TEXTURE_UNIT + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
                GLES20.glUniform1i(mSamplerLocations[i], FIRST_TEXTURE_UNIT + i);
            }
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    private void upload(int index) {
        if (mResources[index] == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(mResources[index], mResIds[index]);
        if (bitmap == null) {
            return;
        }
        if (mTextures[index] == 0) {
            GLES20.glGenTextures(1, mTextures, index);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[index]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();
    }
}
