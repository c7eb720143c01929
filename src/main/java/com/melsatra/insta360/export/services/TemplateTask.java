/*
 * Exports a video by rendering the input offscreen on a panorama renderer and recording frames
 * while keyframe animations play. run() registers the input's metadata and extra data, builds the
 * renderer and its RenderSurface (initRenderer), then the RenderCapture and an Animator holding
 * the request's frame animations (initAnimationAndCapture). It pauses briefly, starts capture and
 * blocks on a zero-permit semaphore. The encoder callbacks onComplete and onError send the final
 * status and release the permit, and animation progress becomes progress messages. cancel() sets
 * the flag and cancels the capture without touching the semaphore. The finally block destroys the
 * surface and removes the task from the shared map.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FilterUtils;
import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.export.offscreen.RenderCapture;
import com.melsatra.insta360.export.offscreen.RenderSurface;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FrameRotateAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FrameStrategySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.IFrameAnimation;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.rajawali3d.postprocessing.passes.RmPurplePass;

public class TemplateTask extends Task implements TextureEncoder.Callbacks {
    private static final String TAG = "TemplateTask";

    private TemplateRequest mTemplateRequest;
    private Map mTaskMap;
    private boolean mCancel;
    /**
     * Zero permits at start; only onComplete and onError release one, which ends waitEnd().
     */
    private Semaphore mSemaphore = new Semaphore(0);
    /**
     * Created in initAnimationAndCapture and null before that, which is why cancel() checks it.
     */
    private RenderCapture mRenderCapture;

    // renderer related
    private Insta360PanoRenderer mRenderer;
    /**
     * Offscreen surface the renderer draws into; destroyed by release() in run()'s finally block.
     */
    private RenderSurface mRenderSurface;

    public TemplateTask(Context context, Map taskMap, TemplateRequest request) {
        mTemplateRequest = request;
        mContext = context;
        mTaskMap = taskMap;
        Log.i("xym", "TemplateTask init:" + mTemplateRequest.toString());
    }

    /**
     * The viewport size equals the requested output size and is used for both the surface and the
     * capture.
     */
    public int getViewportWidth() {
        return mTemplateRequest.getWidth();
    }

    public int getViewportHeight() {
        return mTemplateRequest.getHeight();
    }

    /**
     * Only stops an active capture and flags the task; the surface is destroyed later by run()'s
     * finally block, not here.
     */
    @Override
    public void cancel() {
        Log.i("xym", "cancel : " + mTemplateRequest.getId());
        mCancel = true;
        if (mRenderCapture != null) mRenderCapture.cancel();
        sendCancel(mTemplateRequest.getId());
    }

    private void release() {
        if (mRenderSurface != null) {
            Log.i("xym", "mRenderSurface destroy");
            mRenderSurface.destroy();
            mRenderSurface = null;
        }
    }

    /**
     * Encoder callback that sends the finish message and frees run() from waitEnd().
     */
    @Override
    public void onComplete() {
        Log.i("xym", "onComplete : " + mTemplateRequest.getId());
        sendFinish(mTemplateRequest.getId());
        mSemaphore.release();
    }

    /**
     * Other info codes are ignored; the reported size is the current file length and is skipped
     * while the file does not exist.
     */
    @Override
    public void onInfo(int info, int extra, Object object) {
        // info type 4: the output file was updated
        if (info == 4) {
            File file = new File(mTemplateRequest.getOutput());
            if (file != null && file.exists()) {
                sendFileSizeChanged(mTemplateRequest.getId(), mTemplateRequest.getOutput(), file.length());
            }
        }
    }

    /**
     * The encoder's error code is forwarded unchanged, then run() is woken.
     */
    @Override
    public void onError(int arg) {
        Log.i("xym", "onError : " + mTemplateRequest.getId());
        sendError(mTemplateRequest.getId(), arg);
        mSemaphore.release();
    }

    /**
     * StopExportException covers both a user cancel and an invalid fps or duration from
     * initAnimationAndCapture; both end here with only a log line. Any other exception leaves
     * run() after the finally block.
     */
    @Override
    public void run() {
        super.run();
        try {
            checkCancel();
            // Registered before initRenderer, which reads the input's extra data to decide on the
            // purple-fringe pass.
            ARMetadataRetriever.getInstance().updateARMetadata(mTemplateRequest.getInput(), mTemplateRequest.getMetadata());
            ExtraDataOperator.getInstace().updateData(mTemplateRequest.getInput(), mTemplateRequest.getExtraData());

            initRenderer();
            checkCancel();

            initAnimationAndCapture();
            checkCancel();

            // wait briefly before capturing, checking for cancel in between
            for (int i = 0; i < 2; i++) {
                try {
                    // Two 100 ms sleeps give about 200 ms before capture, with a cancel check
                    // after each; an interrupt only cuts a sleep short.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                checkCancel();
            }

            startFrameSureCapture();
            checkCancel();

            waitEnd();
        } catch (StopExportException exception) {
            Log.v(TAG, "user cancel the task:" + mTemplateRequest.getId());
        } finally {
            // Runs on every exit, so the surface is destroyed even when the task is cancelled or
            // setup fails.
            release();
            mTaskMap.remove(mTemplateRequest.getId());
        }
    }

    private void checkCancel() throws StopExportException {
        if (mCancel) {
            throw new StopExportException("cancel task!!!");
        }
    }

    /**
     * An interrupt is only printed, after which run() proceeds to its finally block without
     * waiting.
     */
    private void waitEnd() {
        try {
            Log.i("xym", "TemplateTask wait begin");
            mSemaphore.acquire();
            Log.i("xym", "TemplateTask wait end");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void startFrameSureCapture() {
        Log.i("xym", "TemplateTask start");
        mRenderCapture.startCapture();
    }

    /**
     * Builds the renderer for the input with a fish-eye strategy and a single screen.
     * Post-processing passes are added in order: a filter derived from the input file, then the
     * request's filter, with a purple-fringe removal pass inserted at index 1 when the input's
     * extra data asks for it. Matrices and the sticker go on the render model, then a surface of
     * the output size is created and rendered twice.
     */
    private void initRenderer() {
        mRenderer = new Insta360PanoRenderer(mContext);
        mRenderer.getSeamlessWorker().setEnabled(mTemplateRequest.useSeamless());
        RenderModel renderModel = mTemplateRequest.getRenderModel(mRenderer.getId());
        mRenderer.init(SourceFactory.create(mTemplateRequest.getInput()), new FishEyeStrategy(), null, renderModel, new SingleScreen());
        GPUImageFilter filter = FilterUtils.getFiltersByFile(mContext, mTemplateRequest.getInput());
        if (filter != null){
            mRenderer.getPostProcessingManager().addPass(new RajawaliFilterAdapter(mRenderer, filter));
        }
        GPUImageFilter filter2 = mTemplateRequest.getFilterParam().createFilter(mContext);
        if (filter2 != null){
            mRenderer.getPostProcessingManager().addPass(new RajawaliFilterAdapter(mRenderer, filter2));
        }

        // 去紫边滤镜
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(mTemplateRequest.getInput());
        // A null data object skips the purple-fringe pass.
        if (data != null && data.getExtraData().isRmPurple()){
            RmPurplePass rmPurple = new RmPurplePass(mRenderer.getId());
            mRenderer.getPostProcessingManager().insertPass(1, rmPurple);
        }

        renderModel.setPreMatrix(mTemplateRequest.getPreMatrix());
        renderModel.setPostMatrix(mTemplateRequest.getPostMatrix());
        ISticker iSticker = getSticker(renderModel);
        if (iSticker != null) renderModel.getStickerManager().addSticker(iSticker.getName(), iSticker);

        mRenderSurface = new RenderSurface(null, getViewportWidth(), getViewportHeight());
        mRenderSurface.setRenderer(mRenderer);

        mRenderSurface.render();
        mRenderSurface.render();
    }

    /**
     * Picks planar or spherical by the render model type, and file or resource by the sticker
     * info. A resid of -1 with a non-null file uses the file; otherwise the resid is used, so
     * resid -1 with a null file still takes the resource branch with -1. Only spherical stickers
     * take a center. Returns null when the request has no sticker.
     */
    private ISticker getSticker(RenderModel model) {
        ISticker iSticker = null;
        if (mTemplateRequest.getSticker() != null) {
            StickerInfo mStickerInfo = mTemplateRequest.getSticker();
            if (model instanceof PlanarRenderModel) {
                if (mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null) {
                    iSticker = StickerFactory.createPlanarSticker(
                        mContext,
                        mRenderer.getId(),
                        mStickerInfo.getFile(),
                        mStickerInfo.getAngle(),
                        mStickerInfo.getRotation(),
                        mStickerInfo.getAlpha(),
                        mStickerInfo.isLogoMode());
                } else {
                    iSticker = StickerFactory.createPlanarSticker(
                        mContext,
                        mRenderer.getId(),
                        mStickerInfo.getResid(),
                        mStickerInfo.getAngle(),
                        mStickerInfo.getRotation(),
                        mStickerInfo.getAlpha(),
                        mStickerInfo.isLogoMode());
                }
            } else {
                if (mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null) {
                    iSticker = StickerFactory.createSphericalSticker(
                        mContext,
                        mRenderer.getId(),
                        mStickerInfo.getFile(),
                        mStickerInfo.getAngle(),
                        mStickerInfo.getCenter(),
                        mStickerInfo.getRotation(),
                        mStickerInfo.getAlpha(),
                        mStickerInfo.isLogoMode());
                } else {
                    iSticker = StickerFactory.createSphericalSticker(
                        mContext,
                        mRenderer.getId(),
                        mStickerInfo.getResid(),
                        mStickerInfo.getAngle(),
                        mStickerInfo.getCenter(),
                        mStickerInfo.getRotation(),
                        mStickerInfo.getAlpha(),
                        mStickerInfo.isLogoMode());
                }
            }
        }
        return iSticker;
    }

    /**
     * Needs mRenderer and mRenderSurface from initRenderer, since the capture takes the renderer
     * and the surface's GL handler. An fps or duration of zero or less throws StopExportException,
     * which run() handles like a cancel.
     */
    private void initAnimationAndCapture() throws StopExportException {
        if (mTemplateRequest.getFps() <= 0) {
            throw new StopExportException("fps has not set or invalid");
        }
        if (mTemplateRequest.getDuration() <= 0) {
            throw new StopExportException("duration has not set or invalid");
        }
        mRenderCapture = new RenderCapture(
            mRenderer, mTemplateRequest.getFps(),
            getViewportWidth(), getViewportHeight(),
            mTemplateRequest.getBitrate(),
            mTemplateRequest.getOutput(),
            false,
            mTemplateRequest.isFragmentFormat());

        // getCropRect must be non-null here because it is dereferenced directly.
        mRenderCapture.setOutputRect(mTemplateRequest.getCropRect().toRect());
        mRenderCapture.setTextureEncoderCallback(this);
        mRenderCapture.setGLHandler(mRenderSurface.getGLHandler());

        // The animator spans the request duration. Rotate, strategy-switch and property-switch
        // animations are bound to the renderer's current render model, and the two switch kinds
        // also get its camera. Animations of any other kind are added without binding.
        Animator animator = new Animator(mTemplateRequest.getDuration());
        for (IFrameAnimation frameAnimation : mTemplateRequest.getFrameAnimations()) {
            if (frameAnimation instanceof FrameStrategySwitchAnimation) {
                FrameStrategySwitchAnimation frameAnimation2 = (FrameStrategySwitchAnimation) frameAnimation;
                frameAnimation2.setTransformable3D(mRenderer.getRenderModel());
                frameAnimation2.setCamera(mRenderer.getRenderModel().getCamera());
            } else if (frameAnimation instanceof FrameRotateAnimation) {
                FrameRotateAnimation frameAnimation2 = (FrameRotateAnimation) frameAnimation;
                frameAnimation2.setTransformable3D(mRenderer.getRenderModel());
            }else if (frameAnimation instanceof FramePropertySwitchAnimation) {
                FramePropertySwitchAnimation  frameAnimation2 = (FramePropertySwitchAnimation) frameAnimation;
                frameAnimation2.setTransformable3D(mRenderer.getRenderModel());
                frameAnimation2.setCamera(mRenderer.getRenderModel().getCamera());
            }
            animator.addFrameAnimation(frameAnimation);
        }
        animator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.i("xym", "onAnimationStart");
            }

            @Override
            public void onAnimationProgress(Animator animator, double progress) {
                // Progress is scaled to a percentage, for example 0.25 becomes 25.
                sendProgress(mTemplateRequest.getId(),(float) progress * 100);
            }

            @Override
            public void onAnimationEnd(Animator animator, boolean userStop) {
                Log.i("xym", "onAnimationEnd");
            }
        });
        mRenderCapture.setAnimator(animator);

        // Every request option is passed to the capture unchanged.
        for (String key : mTemplateRequest.getOptions().keySet()) {
            Object obj = mTemplateRequest.getOptions().get(key);
            mRenderCapture.setOption(key, obj);
        }
    }
}
