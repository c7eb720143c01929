package com.melsatra.insta360.sdk.render.renderer.filter;

import android.opengl.GLES20;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.rajawali3d.postprocessing.APass;
import org.rajawali3d.postprocessing.IManagedComponent;
import org.rajawali3d.postprocessing.IPass;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

/**
 * Runs a GPUImage filter as a pass of the renderer's post-processing chain: it reads the
 * previous pass's texture and draws the filtered picture into the next target, or to the screen
 * when it is the last pass. The filter is set up on the GL thread at its first draw.
 */
public class RajawaliFilterAdapter extends APass implements IManagedComponent {

    /**
     * A full-screen quad in clip space. Its corner order matches the texture coordinates below.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    // Render targets keep their origin at the bottom left, so no flip is needed...
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    // ...unless the output must be written upside down.
    private static final float[] TEXTURE_ROTATED = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final BasePanoRenderer renderer;
    private final GPUImageFilter filter;
    private final FloatBuffer cubeBuffer = toBuffer(CUBE);
    private final FloatBuffer textureBuffer = toBuffer(TEXTURE);
    private final FloatBuffer rotatedTextureBuffer = toBuffer(TEXTURE_ROTATED);
    private String name;
    private boolean rotated;
    private int outputWidth = -1;
    private int outputHeight = -1;

    public RajawaliFilterAdapter(BasePanoRenderer renderer, GPUImageFilter filter) {
        this.renderer = renderer;
        this.filter = filter;
        mPassType = IPass.PassType.EFFECT;
        // needsSwap makes the manager swap the targets afterwards, so the next pass reads this
        // output.
        mNeedsSwap = true;
        mClear = false;
        mEnabled = true;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float, in native order, as GL reads client arrays.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    @Override
    public void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad screenQuad, RenderTarget writeTarget,
                       RenderTarget readTarget, long ellapsedTime, double deltaTime) {
        // Initialized here because the filter's GL program can only be built on the GL thread.
        if (!filter.isInitialized()) {
            filter.init();
        }
        // Starts at -1 so the first draw always reports the size. After that, only real changes
        // are reported.
        if (outputWidth != mWidth || outputHeight != mHeight) {
            outputWidth = mWidth;
            outputHeight = mHeight;
            filter.onOutputSizeChanged(mWidth, mHeight);
        }
        // When drawing to the screen, the caller has already bound the framebuffer and set the
        // offset viewport, so neither is touched here.
        if (!mRenderToScreen) {
            writeTarget.bind();
            GLES20.glViewport(0, 0, mWidth, mHeight);
        }
        // Samples the previous pass's output through the read target's texture.
        filter.onDraw(readTarget.getTexture().getTextureId(), cubeBuffer, rotated ? rotatedTextureBuffer : textureBuffer);
        if (!mRenderToScreen) {
            writeTarget.unbind();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    @Override
    public boolean isRotated() {
        return rotated;
    }

    /**
     * Releases the filter's GL program; call on the GL thread.
     */
    @Override
    public void onDestroy() {
        // Disabled first, so the chain skips this pass once its program is gone.
        mEnabled = false;
        if (filter.isInitialized()) {
            filter.destroy();
        }
    }
}
