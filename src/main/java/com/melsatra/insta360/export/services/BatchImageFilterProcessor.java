/*
 * Renders batch frames through a panorama renderer into the pipeline's framebuffer. init builds
 * the renderer from the task's source, model, strategy and viewport, then renders one frame. After
 * that, filter reconfigures the same renderer for each frame from that frame's task and draws the
 * frame texture, and deInit tears the renderer down. init must run before filter. All three must
 * run on a thread whose EGL context is current, since each one asks EGL for the current context.
 */
package com.melsatra.insta360.export.services;

import android.opengl.GLES20;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.arcompose.BatchData;
import com.melsatra.arcompose.BatchImageFilter;
import com.melsatra.arcompose.BatchPipelineInfo;
import com.melsatra.arcompose.BatchTask;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;
import com.melsatra.nativeutils.Log;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.postprocessing.IManagedComponent;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.postprocessing.passes.RenderPass;
import org.rajawali3d.postprocessing.passes.RmPurplePass;

public class BatchImageFilterProcessor implements BatchImageFilter {

    /**
     * Column-major transform that keeps u and maps v to 1 - v, flipping texture coordinates
     * vertically; for example, v = 0.25 becomes 0.75.
     */
    private static final Matrix4 REVERSE_UV = new Matrix4(new float[]{1f, 0f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 1f});

    /**
     * Created in init and set to null in deInit; filter depends on it being set.
     */
    Insta360PanoRenderer mRenderer;
    RmPurplePass mRmPurplePass;

    @Override
    public int init(BatchTask batchTask, BatchPipelineInfo batchPipelineInfo) {
        // Only BatchTaskImp tasks are supported; any other BatchTask type throws
        // ClassCastException here.
        BatchTaskImp batchTaskImp = (BatchTaskImp) batchTask;
        ISource srcSource = batchTaskImp.createSource();

        mRenderer = new Insta360PanoRenderer(batchTaskImp.getContext());
        mRenderer.getSeamlessWorker().setEnabled(batchTaskImp.useSeamless());

        IRenderEffectStrategy strategy = batchTaskImp.createRenderEffectStrategy();
        mRenderer.init(strategy, null, batchTaskImp.createRenderModel(mRenderer), new SingleScreen());
        // Output goes to the pipeline's filter framebuffer rather than the default surface.
        mRenderer.getPostProcessingManager().setTargetFb(batchPipelineInfo.filterRenderFBO);

        EGLContext eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        mRenderer.onResume();
        // Surface callbacks are driven by hand on the current context with a null EGL config. The
        // -1 sizes are replaced by the real viewport size in the next call.
        mRenderer.onRenderSurfaceCreated(null, (GL10) eglContext.getGL(), -1, -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) eglContext.getGL(), batchTaskImp.getViewportWidth(), batchTaskImp.getViewportHeight());
        // made once the renderer has registered for resources (in onRenderSurfaceCreated), so the
        // pass's material goes to this renderer
        mRmPurplePass = new RmPurplePass(mRenderer.getId());

        // The texture size comes from the input's metadata, not from the batch task's srcWidth and
        // srcHeight, which the seamless worker uses below.
        int srcTextureWidth = ARMetadataRetriever.getInstance().getARMetadata(batchTaskImp.getRequest().getInput(), srcSource.getType()).getWidth();
        int srcTextureHeight = ARMetadataRetriever.getInstance().getARMetadata(batchTaskImp.getRequest().getInput(), srcSource.getType()).getHeight();
        TextureSource source = (TextureSource) SourceFactory.createSourceFromTexture(srcTextureWidth, srcTextureHeight);
        String offset = ARMetadataRetriever.getInstance().getOffset(batchTaskImp.getRequest().getInput(), srcSource.getType());
        source.updateOffset(offset);
        source.setIsOESTexture(batchPipelineInfo.isOesTexture);

        // Seamless stitching is prepared only for still-image sources.
        if (srcSource.getType() == SOURCE_TYPE.IMAGE) {
            mRenderer.getSeamlessWorker().init(batchTask.srcWidth, batchTask.srcHeight, offset);
            mRenderer.getSeamlessWorker().setImageSource((ImageSource) srcSource);
        }

        mRenderer.setTextureDirty(source);
        Log.i(BatchTask.TAG, " yRotated:" + batchPipelineInfo.renderResultNeedReverse);
        List<IPostProcessingComponent> list = mRenderer.getPostProcessingManager().getComponents();
        // The cast requires the last post-processing component to be an IManagedComponent, and the
        // list must be non-empty. Its rotated flag follows whether the pipeline wants the result
        // reversed. When that component is a RenderPass, the model's back-sided flag follows the
        // same setting.
        IPostProcessingComponent postProcessingComponent = list.get(list.size() - 1);
        ((IManagedComponent) postProcessingComponent).setRotated(batchPipelineInfo.renderResultNeedReverse);
        if (postProcessingComponent instanceof RenderPass) {
            mRenderer.getRenderModel().setBackSided(batchPipelineInfo.renderResultNeedReverse);
        }
        int offsetx = batchTaskImp.getViewportOffsetX();
        int offsety = batchTaskImp.getViewportOffsetY();
        mRenderer.getPostProcessingManager().setTargetFbOffsetX(offsetx);
        mRenderer.getPostProcessingManager().setTargetFbOffsetY(offsety);

        //Render the texture onto the target FBO
        mRenderer.onRenderFrame((GL10) eglContext.getGL());

        //Prevent Cull Face
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    @Override
    public void deInit(BatchTask batchTask, BatchPipelineInfo batchPipelineInfo) {
        // The null check makes a second deInit, or a deInit without init, do nothing. The renderer
        // is paused and destroyed before its surface is released.
        if (mRenderer != null) {
            mRmPurplePass = null;
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.onRenderSurfaceDestroyed(null);
            mRenderer = null;
        }
    }

    @Override
    public int filter(BatchTask filterInitInfo, BatchPipelineInfo batchPipelineInfo, BatchData batchData) {
        BatchTaskImp dstBatchTaskImp = (BatchTaskImp) batchData.task;
        Request request = dstBatchTaskImp.getRequest();
        ISource source = dstBatchTaskImp.createSource();
        EGLContext eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();

        // Each frame may belong to a different task, so viewport, background, stickers, passes,
        // matrices and strategy are all reapplied from that frame's task.
        mRenderer.onRenderSurfaceSizeChanged((GL10) eglContext.getGL(), dstBatchTaskImp.getViewportWidth(), dstBatchTaskImp.getViewportHeight());
        mRenderer.getRenderModelScene().setBackgroundColor(request.getColor());

        // Stickers are cleared first, so at most one sticker, the current task's, is drawn.
        mRenderer.getRenderModel().getStickerManager().removeAllStickers();
        ISticker sticker = dstBatchTaskImp.createSticker(mRenderer.getId());
        if (sticker != null) {
            mRenderer.getRenderModel().getStickerManager().addSticker(sticker.getName(), sticker);
        }

        // The pass chain is rebuilt every frame in a fixed order: render pass, then RmPurplePass
        // when needed, then the file filter, then the extra filter. New filter adapters are
        // created each time.
        mRenderer.getPostProcessingManager().clearAllComponents();
        mRenderer.getPostProcessingManager().addPass(mRenderer.getRenderPass());
        if (dstBatchTaskImp.needRmPurplePass()) {
            mRenderer.getPostProcessingManager().addPass(mRmPurplePass);
        }
        GPUImageFilter fileGPUImageFilter = dstBatchTaskImp.createFileGPUImageFilter();
        if (fileGPUImageFilter != null) {
            mRenderer.getPostProcessingManager().addPass(new RajawaliFilterAdapter(mRenderer, fileGPUImageFilter));
        }
        GPUImageFilter extraGPUImageFilter = dstBatchTaskImp.createExtraGPUImageFilter();
        if (extraGPUImageFilter != null) {
            mRenderer.getPostProcessingManager().addPass(new RajawaliFilterAdapter(mRenderer, extraGPUImageFilter));
        }

        Matrix4 preMatrix = dstBatchTaskImp.getPreMatrix();
        Matrix4 postMatrix = dstBatchTaskImp.getPostMatrix(batchData.framePtsUs);
        // A null matrix leaves the one set by an earlier frame in place. The post matrix is looked
        // up for this frame's timestamp.
        if (preMatrix != null) {
            mRenderer.getRenderModel().setPreMatrix(preMatrix);
        }
        if (postMatrix != null) {
            mRenderer.getRenderModel().setPostMatrix(postMatrix);
        }

        mRenderer.setRenderEffectStrategy(dstBatchTaskImp.createRenderEffectStrategy());

        // The model is rebuilt only when the source carries an offset.
        if (source.hasOffset()) {
            mRenderer.getRenderModel().updateModel(mRenderer, source);
        }

        int offsetx = dstBatchTaskImp.getViewportOffsetX();
        int offsety = dstBatchTaskImp.getViewportOffsetY();
        mRenderer.getPostProcessingManager().setTargetFbOffsetX(offsetx);
        mRenderer.getPostProcessingManager().setTargetFbOffsetY(offsety);
        // Points the renderer's texture at this frame's texture id and flips its v coordinate with
        // REVERSE_UV.
        mRenderer.getTextureHolder().getTexture().setTextureId(batchData.textureId);
        ShaderUtils.setTextureMatrix(mRenderer.getTextureHolder().getTexture(), REVERSE_UV);
        //Render the frame texture onto the target FBO
        mRenderer.onRenderFrame((GL10) eglContext.getGL());
        mRenderer.onRenderFrame((GL10) eglContext.getGL());

        //Prevent Cull Face
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }
}
