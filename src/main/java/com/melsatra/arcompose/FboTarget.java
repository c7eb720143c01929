package com.melsatra.arcompose;

import android.opengl.GLES20;

/**
 * A framebuffer with an RGBA texture of the given size as its colour buffer. Create, use and
 * release it with a GL context current.
 */
public class FboTarget {
    private final int mWidth;
    private final int mHeight;
    private int mFramebuffer;
    private int mTexture;

    public FboTarget(int width, int height) {
        mWidth = width;
        mHeight = height;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        mTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glGenFramebuffers(1, ids, 0);
        mFramebuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mTexture, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            release();
            throw new RuntimeException("framebuffer incomplete: " + status);
        }
    }

    /**
     * Binds the framebuffer and sets the viewport to its size.
     */
    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
        GLES20.glViewport(0, 0, mWidth, mHeight);
    }

    public int getFramebuffer() {
        return mFramebuffer;
    }

    public int getTexture() {
        return mTexture;
    }

    public void release() {
        if (mFramebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFramebuffer}, 0);
            mFramebuffer = 0;
        }
        if (mTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTexture}, 0);
            mTexture = 0;
        }
    }
}
