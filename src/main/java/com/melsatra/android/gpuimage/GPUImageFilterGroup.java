package com.melsatra.android.gpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs filters one after the other: each filter but the last draws into a framebuffer texture of
 * the output size, which is the next filter's input; the last one draws into the framebuffer
 * that was bound when onDraw was called. The first filter gets the caller's quad and texture
 * coordinates; the later ones read the intermediate textures the right way up.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    private static final float[] FULL_QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] FULL_TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final List<GPUImageFilter> mFilters = new ArrayList<>();
    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;
    private final FloatBuffer mQuadBuffer = toBuffer(FULL_QUAD);
    private final FloatBuffer mTextureBuffer = toBuffer(FULL_TEXTURE);

    public GPUImageFilterGroup() {
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            mFilters.add(filter);
        }
    }

    @Override
    public void onInit() {
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
        int count = mFilters.size() - 1;
        if (count <= 0) {
            return;
        }
        mFrameBuffers = new int[count];
        mFrameBufferTextures = new int[count];
        GLES20.glGenFramebuffers(count, mFrameBuffers, 0);
        GLES20.glGenTextures(count, mFrameBufferTextures, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!isInitialized() || mFilters.isEmpty()) {
            return;
        }
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        int last = mFilters.size() - 1;
        int input = textureId;
        for (int i = 0; i <= last; i++) {
            GPUImageFilter filter = mFilters.get(i);
            boolean isLast = i == last;
            if (!isLast && mFrameBuffers == null) {
                return;
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, isLast ? bound[0] : mFrameBuffers[i]);
            if (!isLast) {
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            FloatBuffer quad = i == 0 || isLast ? cubeBuffer : mQuadBuffer;
            FloatBuffer coordinates = i == 0 ? textureBuffer : mTextureBuffer;
            filter.onDraw(input, quad, coordinates);
            if (!isLast) {
                input = mFrameBufferTextures[i];
            }
        }
    }

    private void destroyFramebuffers() {
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public String toString() {
        return "GPUImageFilterGroup" + mFilters;
    }
}
