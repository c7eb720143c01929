/*
 * Renders an Insta360 panorama into a caller-supplied framebuffer through the DirectTextureFilter
 * hooks. The constructor builds a source from the file path and, for videos only, a gyro decoder.
 * init must run first, on a thread with a current EGL context: it gets a renderer from the
 * Callback, points it at the target framebuffer, registers the incoming texture and draws once.
 * filterToCurrentFb then draws each frame, and deInit releases the renderer, callback and source;
 * all three methods share mRenderer, mSource and mGyroDecoder.
 */
package com.melsatra.insta360.export.offscreen;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.arcompose.DirectTextureFilter;
import com.melsatra.arcompose.TextureType;
import com.melsatra.arplayer.GyroStabilizerDecoder;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.postprocessing.IManagedComponent;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.postprocessing.passes.RenderPass;

public class ARComposeTextureProcessor implements DirectTextureFilter {

    private static final String TAG = "ARCTextureAdapter";
    private Insta360PanoRenderer mRenderer;
    /**
     * Set only at the end of a completed init, so deInit skips renderer teardown if init never
     * finished.
     */
    private boolean mInited;

    // supplies the renderer and the viewport settings
    private Callback mCallback;

    private ISource mSource;
    /**
     * Stays null for non-video sources, so every use is null-checked.
     */
    private GyroStabilizerDecoder mGyroDecoder;

    /**
     * Construct an instance of ARComposeTextureProcessor
     * @param path file path
     * @param callback Callback
     */
    public ARComposeTextureProcessor(String path, Callback callback) {
        mCallback = callback;

        // create
        mSource = SourceFactory.create(path);

        if (mSource.getType() == SOURCE_TYPE.VIDEO) {
            mGyroDecoder = new GyroStabilizerDecoder(path);
            Log.i("gyro","apply:"+mGyroDecoder.isDefaultApplyed());
        }
    }

    /**
     * Uses mRenderer without a null check, so init must have run. The per-frame texture id
     * replaces the one set during init, and the return value is always 0.
     */
    @Override
    public int filterToCurrentFb(int texId, long toffset_us) {
        EGLContext eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();

        // prepare the frame texture
        mRenderer.getTextureHolder().getTexture().setTextureId(texId);

        // If getMatrix returns null for this timestamp, no new matrix is set and the render model
        // keeps its previous post matrix.
        if (mGyroDecoder != null && mGyroDecoder.isDefaultApplyed()) {
            float[] floats = mGyroDecoder.getMatrix(toffset_us, true);
            if (floats != null) {
                Matrix4 matrix4 = getMatrix(floats);
                Log.i("xym", "matrix4:" + matrix4+" framePtsUs:"+toffset_us);
                mRenderer.getRenderModel().setPostMatrix(matrix4);
            }
        }

        // draw
        mRenderer.onRenderFrame((GL10) eglContext.getGL());

        // clean up
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // Culling and depth testing are left off on the shared context after the panorama draw, so
        // the host's later drawing on that context runs without them.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    /**
     * Element-wise sign factors, indexed in the same order as the values of the transposed gyro
     * matrix.
     */
    private static final Matrix4 MATRIX_GYRO_TO_GL = new Matrix4(new float[]{
            1f, 1f, -1f, 1f,
            1f, 1f, -1f, 1f,
            -1f, -1f, 1f, 1f,
            1f, 1f, 1f, 1f});

    /**
     * Builds a Matrix4 from the decoder's array, transposes it, then multiplies each value by the
     * sign at the same index of MATRIX_GYRO_TO_GL.
     */
    private static Matrix4 getMatrix(float[] arr) {
        if (arr == null){
            new Matrix4();
        }
        Matrix4 mat = new Matrix4(arr);
        mat.transpose();
        double[] values = mat.getDoubleValues();
        for (int k = 0; k < values.length; k++) values[k] *= MATRIX_GYRO_TO_GL.getDoubleValues()[k];
        return mat;
    }

    /**
     * Whether gyro is used is decided once here, from the decoder's default-applied flag, and is
     * passed to the callback when the renderer is created.
     */
    @Override
    public int init(int inWidth, int inHeight, TextureType textureType, int targetFb, boolean flipY) {
        EGLContext eglEnv = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        boolean useGyro = false;
        if (mGyroDecoder != null) {
            useGyro = mGyroDecoder.isDefaultApplyed();
        }
        // let the callback create a renderer for the source
        mRenderer = mCallback.getRenderer(mSource, useGyro);

        // prepare
        mRenderer.getPostProcessingManager().setTargetFb(targetFb);

        mRenderer.onResume();

        // The surface is created with -1 sizes, and the real size comes from the callback's
        // viewport on the next call.
        mRenderer.onRenderSurfaceCreated(null, (GL10) eglEnv.getGL(), -1, -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) eglEnv.getGL(), mCallback.getViewportWidth(), mCallback.getViewportHeight());
        com.melsatra.nativeutils.Log.i(TAG, " target:"+targetFb);

        //prepare seamless thread and init params
        int textureWidth = ARMetadataRetriever.getInstance().getARMetadata(mSource.getData().toString(), mSource.getType()).getWidth();
        // Metadata is looked up by the source's data string and type, and its width and height set
        // the size of the texture source.
        int textureHeight = ARMetadataRetriever.getInstance().getARMetadata(mSource.getData().toString(), mSource.getType()).getHeight();
            TextureSource textureSource = (TextureSource) SourceFactory.createSourceFromTexture(textureWidth, textureHeight);
            String offset = ARMetadataRetriever.getInstance().getOffset(mSource.getData().toString(), mSource.getType());
            textureSource.updateOffset(offset);
            // Only image sources prime the seamless worker. A failure there is printed and
            // ignored, so init still completes.
            if (mSource.getType() == SOURCE_TYPE.IMAGE) {
                try {
                    int metaWidth = ARMetadataRetriever.getInstance().getARMetadata(mSource.getData().toString(), mSource.getType()).getWidth();
                    int metaHeight = ARMetadataRetriever.getInstance().getARMetadata(mSource.getData().toString(), mSource.getType()).getHeight();
                    mRenderer.getSeamlessWorker().init(metaWidth, metaHeight, offset);
                    mRenderer.getSeamlessWorker().setImageSource((ImageSource) mSource);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // Marks the texture as external OES only for GL2_OES input; any other TextureType is
            // treated as a regular 2D texture.
            textureSource.setIsOESTexture(textureType == TextureType.GL2_OES);
            mRenderer.setTextureDirty(textureSource);

        com.melsatra.nativeutils.Log.i(TAG, " yRotated:"+flipY);
        // apply the rotation to the last post-processing component, especially for filters like RenderPass
        List<IPostProcessingComponent> filterList = mRenderer.getPostProcessingManager().getComponents();
        // Needs at least one post-processing component; an empty list throws
        // IndexOutOfBoundsException here.
        IPostProcessingComponent lastFilter = filterList.get(filterList.size() - 1);
        ((IManagedComponent) lastFilter).setRotated(flipY);

        // The model is drawn back-sided to match flipY only when the last component is a
        // RenderPass.
        if (lastFilter instanceof RenderPass) {
            mRenderer.getRenderModel().setBackSided(flipY);
        }

        int offsetX = mCallback.getViewportOffsetX();
        int offsetY = mCallback.getViewportOffsetY();
        mRenderer.getPostProcessingManager().setTargetFbOffsetX(offsetX);
        mRenderer.getPostProcessingManager().setTargetFbOffsetY(offsetY);
        // Draws one frame during init, before any filterToCurrentFb call.
        mRenderer.onRenderFrame((GL10) eglEnv.getGL());

        mInited = true;
        // clean up
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    @Override
    public void deInit() {
        // clean up
        if (mInited && mRenderer != null) {
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.onRenderSurfaceDestroyed(null);
            mRenderer = null;
        }
        // With the callback cleared, calling init again would fail, so reuse needs a new instance.
        mCallback = null;
        mSource = null;
        mInited = false;
    }

    /**
     * Supplies the viewport size and offset inside the target framebuffer, plus a renderer
     * configured for a given source and gyro setting.
     */
    public interface Callback {

        int getViewportWidth();

        int getViewportHeight();

        int getViewportOffsetX();

        int getViewportOffsetY();

        int getFboWidth();

        int getFboHeight();

        Insta360PanoRenderer getRenderer(ISource source, boolean gyroEnabled);
    }

}
