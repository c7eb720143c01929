/*
 * Runs an offscreen export of one input file to one output file through ARCompose, and acts as the
 * texture processor's callback that supplies the renderer and the viewport and framebuffer sizes.
 * Callers first set paths, sizes, crop rectangle, type and encoder settings through the setters.
 * startAsync then checks them, attaches an ARComposeTextureProcessor that points back to this
 * object, turns the fields into ARCompose option strings and opens the job. start does the same
 * and blocks until the job ends, and release tears everything down under the same lock. The
 * viewport is the full render size and the framebuffer is the crop rectangle.
 */
package com.melsatra.insta360.export.offscreen;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FilterUtils;
import com.melsatra.arcompose.ARCompose;
import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.export.services.ExportParamsException;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.DoublePlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarParallaxModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;

import java.util.HashMap;
import java.util.Locale;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.postprocessing.passes.RmPurplePass;

public class ARTextureComposer implements ARComposeTextureProcessor.Callback {

    /**
     * Built in the constructor and set to null by release; after that the listener setters do
     * nothing and startAsync throws ExportParamsException.
     */
    private ARCompose mARCompose;
    /**
     * Created anew by each startAsync and deinitialised by release.
     */
    private ARComposeTextureProcessor mTextureProcessor;

    private String mInput;
    /**
     * Optional offset string pushed into the source with updateOffset in both startAsync and
     * getRenderer; null or empty leaves the source's own offset alone.
     */
    private String mOffset;
    private String mOutput;

    private int mColor;
    /**
     * Export type code. startAsync rejects 0; ARComposerConfig decides from it whether the job is
     * planar and whether it is video, and getRenderer maps 101/104 and 103/105 to specific
     * projection strategies.
     */
    private int mType;
    private int mWidth;
    private int mHeight;
    private int mBitrate;
    /**
     * JPEG encoding quality, used only on the non-video path.
     */
    private int mQuality = 100;

    /**
     * Together with mDistance, used only when both are greater than zero; otherwise the strategy's
     * no-argument constructor is used.
     */
    private double mFov;
    private double mDistance;

    private Matrix4 mPreMatrix = new Matrix4();
    private Matrix4 mPostMatrix = new Matrix4();
    private Context mContext;
    private CropRect mCropRect;
    /**
     * If left null while mStickerInfo is set, getRenderer builds the sticker once and keeps it
     * here, so later calls reuse the same instance.
     */
    private ISticker mSticker;
    private StickerInfo mStickerInfo;

    private GPUImageFilter mExtraGPUImageFilter;

    /**
     * Used only as the monitor that keeps startAsync and release from running at the same time.
     */
    private int[] mLock = new int[1];
    private boolean mUseHardwareEncoder = true;
    private boolean mUseHardwareDecoder = true;
    private boolean mIsFragmentFormat = false;

    private boolean mUseSeamless = false;
    /**
     * Sent as the ARCompose:SeekPos option; defaults to 0.5.
     */
    private float mSeekPos = 0.5f;

    /**
     * Only the keys Make, Model and CreateTime are turned into muxer metadata, and only for video;
     * any other key is stored but ignored.
     */
    private HashMap<String, Object> mOptions = new HashMap<>();
    /**
     * Read by applyPanoInfo, and only when the output is cropped.
     */
    private boolean mNeedPanoInfo;

    public ARTextureComposer(Context context, int type) {
        mContext = context;
        mType = type;

        // ARCompose is constructed with the main thread's Looper.
        mARCompose = new ARCompose(Looper.getMainLooper());
    }

    /**
     * Each listener setter is a no-op once release has cleared mARCompose.
     */
    public void setOnErrorListener(ARCompose.OnErrorListener listener) {
        if (mARCompose != null) {
            mARCompose.setOnErrorListener(listener);
        }
    }

    public void setOnOutputFileUpdateListener(ARCompose.OnOutputFileUpdateListener listener) {
        if (mARCompose != null) {
            mARCompose.setOutputFileUpdateListener(listener);
        }
    }

    public void setOnCompleteListener(ARCompose.OnCompleteListener listener) {
        if (mARCompose != null) {
            mARCompose.setOnCompleteListener(listener);
        }
    }

    public void setOnProgressListener(ARCompose.OnProgressListener listener) {
        if (mARCompose != null) {
            mARCompose.setOnProgressListener(listener);
        }
    }

    public void setExtraGPUImageFilter(GPUImageFilter extraGPUImageFilter) {
        mExtraGPUImageFilter = extraGPUImageFilter;
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public void setSeekPos(float seekPos) {
        mSeekPos = seekPos;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setCropRect(CropRect cropRect) {
        mCropRect = cropRect;
    }

    /**
     * Full render width, as set by setWidth; the framebuffer may be smaller when a crop is set.
     */
    @Override
    public int getViewportWidth() {
        return mWidth;
    }

    @Override
    public int getViewportHeight() {
        return mHeight;
    }


    /**
     * Framebuffer size is the crop rectangle's size, so setCropRect must be called before
     * startAsync, which reads it for the TargetWidth option.
     */
    @Override
    public int getFboWidth() {
        return mCropRect.getWidth();
    }

    @Override
    public int getFboHeight() {
        return mCropRect.getHeight();
    }

    @Override
    public int getViewportOffsetX() {
        // The viewport is shifted by minus the crop origin; for example, a crop with left 100
        // gives offset -100, so viewport column 100 lands at framebuffer column 0.
        return -mCropRect.left;
    }

    @Override
    public int getViewportOffsetY() {
        return -mCropRect.top;
    }

    public void setInput(String input) {
        mInput = input;
    }

    public void setOffset(String offset) {
        mOffset = offset;
    }

    public void setOutput(String output) {
        mOutput = output;
    }

    public void setFov(double fov) {
        mFov = fov;
    }

    public void setSticker(ISticker sticker) {
        mSticker = sticker;
    }

    public void setStickerInfo(StickerInfo stickerInfo) {
        mStickerInfo = stickerInfo;
    }

    public void setUseSeamless(boolean useSeamless) {
        mUseSeamless = useSeamless;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public void setUseHardwareEncoder(boolean useHardwareEncoder) {
        mUseHardwareEncoder = useHardwareEncoder;
    }

    public void setUseHardwareDecoder(boolean useHardwareDecoder) {
        mUseHardwareDecoder = useHardwareDecoder;
    }

    public void setFragmentFormat(boolean isFragmentFormat) {
        mIsFragmentFormat = isFragmentFormat;
    }

    public void setNeedPanoInfo(boolean needPanoInfo) {
        mNeedPanoInfo = needPanoInfo;
    }

    public ARCompose getARCompose() {
        return mARCompose;
    }

    public void setPreMatrix(Matrix4 preMatrix) {
        mPreMatrix = preMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        mPostMatrix = postMatrix;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setQuality(int quality) {
        mQuality = quality;
    }

    public void setOption(String key, Object value) {
        mOptions.put(key, value);
    }

    /**
     * Builds a new renderer for the given source: it picks a projection strategy and render model
     * from mType, the source's offset data and the viewport shape, adds the sticker, then appends
     * post-processing passes and sets the background colour.
     */
    @Override
    public Insta360PanoRenderer getRenderer(ISource source, boolean isGyroVideo) {
        RenderModel renderModel;
        IRenderEffectStrategy strategy;
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(mContext);
        // Seam blending follows setUseSeamless.
        renderer.getSeamlessWorker().setEnabled(mUseSeamless);

        // Applied before hasOffset is checked below, so an override can change which model is
        // picked.
        if (!TextUtils.isEmpty(mOffset)) {
            source.updateOffset(mOffset);
        }

        // Non-planar types render onto a sphere: 101/104 use LittleStarStrategy, 103/105 use
        // MagicBallStrategy, and any other non-planar type falls back to FishEyeStrategy.
        if (!ARComposerConfig.isPlanarType(mType)) {
            if (mType == 101 || mType == 104) {
                if (mFov > 0 && mDistance > 0) {
                    strategy = new LittleStarStrategy(mFov, mDistance, -1.0, -1.0, 0.0);
                } else {
                    strategy = new LittleStarStrategy();
                }
            } else if (mType == 103 || mType == 105) {
                if (mFov > 0 && mDistance > 0) {
                    strategy = new MagicBallStrategy(mFov, mDistance);
                } else {
                    strategy = new MagicBallStrategy();
                }
            } else {
                if (mFov > 0 && mDistance > 0) {
                    strategy = new FishEyeStrategy(mFov, mDistance);
                } else {
                    strategy = new FishEyeStrategy();
                }
            }

            // A stitch model is used when the source carries offset data; the pre and post
            // matrices are applied in both cases.
            if (source.hasOffset()) {
                renderModel = new SphericalStitchModel(renderer.getId());
                renderModel.setPreMatrix(mPreMatrix);
                renderModel.setPostMatrix(mPostMatrix);
            } else {
                renderModel = new SphericalModel(renderer.getId());
                renderModel.setPreMatrix(mPreMatrix);
                renderModel.setPostMatrix(mPostMatrix);
            }
        } else {
            strategy = new FishEyeStrategy();
            // Planar exports always use the default fisheye strategy; the source's metadata is
            // looked up by its data string and type.
            ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
            if (source.hasOffset()) {

                // A square viewport selects the parallax model, and the stereo case below selects
                // the double stitch model; neither gets the pre and post matrices.
                if (getViewportWidth() == getViewportHeight()) {
                    renderModel = new PlanarParallaxModel(renderer.getId());
                } else {
                    if (arMetadata.getComment() != null && arMetadata.getComment().equals("stereo")) {
                        renderModel = new DoublePlanarStitchModel(renderer.getId());
                    } else {
                        // Gyro video uses the shader-based stitch model; otherwise the plain
                        // stitch model is used.
                        if (isGyroVideo) {
                            renderModel = new ShaderPlanarStitchModel(renderer.getId());
                        } else {
                            renderModel = new PlanarStitchModel(renderer.getId());
                        }
                        renderModel.setPreMatrix(mPreMatrix);
                        renderModel.setPostMatrix(mPostMatrix);
                    }
                }

            } else {
                int width = arMetadata.getWidth();
                int height = arMetadata.getHeight();

                float ratio = width * 1.0f / height;
                float viewportRatio = getViewportWidth() * 1.0f / getViewportHeight();

                // The plane is 4 units wide and keeps the source aspect; for example, 3840x1920
                // gives ratio 2 and a 4 by 2 plane.
                renderModel = new PlanarModel(renderer.getId(), 4.0f, 4.0f / ratio);
                renderModel.setPreMatrix(mPreMatrix);
                renderModel.setPostMatrix(mPostMatrix);

                // The plane is moved only when the viewport aspect differs exactly from the source
                // aspect, and only for the top-bottom and left-right model types.
                if (viewportRatio != ratio) {
                    if (source.getModelType() == MODEL_TYPE.SPHERICAL_TOP_BOTTOM) {
                        // Top-bottom: visible height vh = 4 / viewportRatio, and the plane moves
                        // by -(4 - vh) / 2; for example, viewportRatio 2 gives vh 2 and y -1.
                        float vh = 4 / viewportRatio;
                        float hvh = -(4 - vh) / 2;
                        renderModel.setY(hvh);
                    } else if (source.getModelType() == MODEL_TYPE.SPHERICAL_LEFT_RIGHT) {
                        // Left-right: vw equals viewportRatio and x becomes -(ratio - vw); for
                        // example, ratio 2 with viewportRatio 1 gives x -1.
                        float vw = 1.0f * viewportRatio;
                        float hvw = -(ratio - vw);
                        renderModel.setX(hvw);
                    }
                }
            }
        }

        if (mSticker == null && mStickerInfo != null) {
            if (ARComposerConfig.isPlanarType(mType)) {
                // The file path is used only when the resource id is -1 and a file is set;
                // otherwise the resource id is passed, even when it is -1.
                if (mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null) {
                    mSticker = StickerFactory.createPlanarSticker(mContext,
                            renderer.getId(),
                            mStickerInfo.getFile(),
                            mStickerInfo.getAngle(),
                            mStickerInfo.getRotation(),
                            mStickerInfo.getAlpha(),
                            mStickerInfo.isLogoMode());
                } else {
                    mSticker = StickerFactory.createPlanarSticker(mContext,
                            renderer.getId(),
                            mStickerInfo.getResid(),
                            mStickerInfo.getAngle(),
                            mStickerInfo.getRotation(),
                            mStickerInfo.getAlpha(),
                            mStickerInfo.isLogoMode());
                }
            } else {
                // Spherical stickers also take the sticker centre, which the planar factory calls
                // do not receive.
                if (mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null) {
                    mSticker = StickerFactory.createSphericalSticker(mContext,
                            renderer.getId(),
                            mStickerInfo.getFile(),
                            mStickerInfo.getAngle(),
                            mStickerInfo.getCenter(),
                            mStickerInfo.getRotation(),
                            mStickerInfo.getAlpha(),
                            mStickerInfo.isLogoMode());
                } else {
                    mSticker = StickerFactory.createSphericalSticker(mContext,
                            renderer.getId(),
                            mStickerInfo.getResid(),
                            mStickerInfo.getAngle(),
                            mStickerInfo.getCenter(),
                            mStickerInfo.getRotation(),
                            mStickerInfo.getAlpha(),
                            mStickerInfo.isLogoMode());
                }
            }
        }

        if (mSticker != null) {
            // The sticker is registered under its own name in the model's sticker manager.
            renderModel.getStickerManager().addSticker(mSticker.getName(), mSticker);
        }
        BaseScreen screen = new SingleScreen();
        // Initialised after the model and sticker are ready, with a single-screen layout.
        renderer.init(strategy, null, renderModel, screen);

        // Purple removal is added only when the source has extra data with that flag set.
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(source.getData().toString());
        if (data != null && data.getExtraData().isRmPurple()) {
            renderer.getPostProcessingManager().addPass(new RmPurplePass(renderer.getId()));
        }

        // A filter stored for the source file comes first; the caller's extra filter is added
        // after it, so it follows in the pass list.
        GPUImageFilter gpuImageFilter = FilterUtils.getFiltersByFile(mContext, source.getData().toString());
        if (gpuImageFilter != null) {
            RajawaliFilterAdapter filterAdapter = new RajawaliFilterAdapter(renderer, gpuImageFilter);
            renderer.getPostProcessingManager().addPass(filterAdapter);
        }

        if (mExtraGPUImageFilter != null) {
            RajawaliFilterAdapter filterAdapter = new RajawaliFilterAdapter(renderer, mExtraGPUImageFilter);
            renderer.getPostProcessingManager().addPass(filterAdapter);
        }

        renderer.getRenderModelScene().setBackgroundColor(mColor);
        return renderer;
    }

    /**
     * Checks parameters and starts the job without waiting for it to finish. It throws
     * ExportParamsException when the input, output or type is missing, when called after release,
     * or when a video job has bitrate 0.
     */
    public void startAsync() throws ExportParamsException {

        synchronized (mLock) {
            if (mInput == null || mOutput == null || mType == 0) throw new ExportParamsException("compose input or output has null value!!");
            if (mARCompose == null || mContext == null) {
                Log.e("ARTextureComposer", "mARCompose or mContext is null!!");
                throw new ExportParamsException("arCompose is null or context is null !!");
            }

            // This source is used here only to decide the spherical metadata in applyPanoInfo.
            ISource source = SourceFactory.create(mInput);
            if (!TextUtils.isEmpty(mOffset)) {
                source.updateOffset(mOffset);
            }

            mARCompose.setDataSource(mInput, (String) null);
            // The processor is handed this object as its callback, so the renderer and the
            // viewport and framebuffer sizes come from the methods above.
            mTextureProcessor = new ARComposeTextureProcessor(mInput, this);
            mARCompose.setTextureFilter(mTextureProcessor, true);

            if (ARComposerConfig.isVideoType(mType)) {
                if (mBitrate == 0) throw new ExportParamsException("compose bitrate is zero !!");
                // Target width is the crop width, not the full viewport width.
                mARCompose.setOption(String.format(Locale.US, "ARCompose:TargetWidth=%d", getFboWidth()));
                for (String key : mOptions.keySet()) {
                    String value = null;
                    Object object = mOptions.get(key);
                    if (key.equals("Make")) {
                        value = "FFMuxer:metadata:make=" + object;
                    } else if (key.equals("Model")) {
                        value = "FFMuxer:metadata:model=" + object;
                    } else if (key.equals("CreateTime")) {
                        // CreateTime is written into the muxer's comment field, not into a date
                        // field.
                        value = "FFMuxer:metadata:comment=" + object;
                    }
                    if (value != null) {
                        mARCompose.setOption(value);
                    }
                }
                // Shared video options get the crop height, the bitrate and the hardware codec and
                // fragment flags.
                ARComposerConfig.setupProcessCommonVideoOptions(mARCompose, getFboHeight(), mBitrate, mUseHardwareEncoder, mUseHardwareDecoder, mIsFragmentFormat);
            } else {
                // Still-image path: same target width, thumbnail options with the crop height, and
                // a JPEG quality option.
                mARCompose.setOption(String.format(Locale.US, "ARCompose:TargetWidth=%d", getFboWidth()));
                ARComposerConfig.setupGenerateCommonThumbnailOptions(mARCompose, getFboHeight());
                mARCompose.setOption("FFEncoder:JpegTurboEncodingQuality=" + mQuality);
                Log.i("ARExport", "export image quality:" + mQuality);
            }

            // Locale.US keeps a '.' as the decimal separator; for example, 0.5 becomes "0.500000".
            mARCompose.setOption(String.format(Locale.US, "ARCompose:SeekPos=%f", mSeekPos));

            // All options, including the spherical tag, are set before setOutput and open.
            applyPanoInfo(source);

            mARCompose.setOutput(mOutput);
            mARCompose.open();
        }
    }

    /**
     * A cropped output is tagged mono only when mNeedPanoInfo is set. An uncropped planar output
     * with offset data is tagged top-bottom for a square viewport or mono for a 2:1 one, and any
     * other shape gets no tag. Without offset data, only a non-NORMAL planar source with a 2:1
     * viewport is tagged mono.
     */
    private void applyPanoInfo(ISource source) {
        boolean hasOffsetData = source.hasOffset();
        // Tag the output's spherical layout in the muxer metadata
        if (getViewportWidth() != getFboWidth() || getViewportHeight() != getFboHeight()) {
            if (mNeedPanoInfo) {
                mARCompose.setOption("FFMuxer:SphericalType=mono");
            }
        } else {
            if (hasOffsetData && ARComposerConfig.isPlanarType(mType)) {
                if (getViewportWidth() == getViewportHeight()) {
                    mARCompose.setOption("FFMuxer:SphericalType=top-bottom");
                } else if (getViewportWidth() == 2 * getViewportHeight()) {
                    mARCompose.setOption("FFMuxer:SphericalType=mono");
                }
            } else if (!hasOffsetData && source.getModelType() != MODEL_TYPE.NORMAL
                    && ARComposerConfig.isPlanarType(mType) && getViewportWidth() == 2 * getViewportHeight()) {
                mARCompose.setOption("FFMuxer:SphericalType=mono");
            }
        }
    }

    /**
     * Blocking form of startAsync: it returns waitEnd's result, or -1 after logging when the
     * parameters are rejected.
     */
    public int start() {
        try {
            startAsync();
            return mARCompose.waitEnd();
        } catch (ExportParamsException e) {
            com.melsatra.nativeutils.Log.e("ARTextureComposer", "error:" + e.getMessage());
            return -1;
        }
    }

    /**
     * Holds the same lock as startAsync, so the two never interleave. After this call, startAsync
     * throws, because mARCompose and mContext are null.
     */
    public void release() {
        synchronized (mLock) {
            if (mARCompose != null) {
                com.melsatra.nativeutils.Log.i("ARTextureComposer", "realese arcompose");
                mARCompose.release();
                mARCompose = null;
            }

            if (mTextureProcessor != null) {
                mTextureProcessor.deInit();
                mTextureProcessor = null;
            }

            mContext = null;
        }
    }

}
