/*
 * Runs one panoramic image or video-frame export as a batch render task, then finishes the output
 * file. The constructor and onInit load the request's metadata and extra data into shared caches
 * keyed by the input path. The renderer then asks this task for sizes, matrices, filters, a
 * sticker, an effect strategy and a render model, each derived from the Request and a freshly
 * created ISource. onTaskComplete writes the encoded bytes to the output path, adds pano info,
 * EXIF and extra data, and reports the outcome through at most one package-local broadcast guarded
 * by mSendFlag.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.content.Intent;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FilterUtils;
import com.melsatra.arcompose.BatchImageFilter;
import com.melsatra.arcompose.BatchTask;
import com.melsatra.arcompose.ImageUtils;
import com.melsatra.arcompose.MediaProcessor;
import com.melsatra.arplayer.GyroStabilizerDecoder;
import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExifTools;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.CylinderRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.DoublePlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.PerPlanarRenderModel;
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
import com.melsatra.insta360.sdk.render.renderer.strategy.BaseRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

class BatchTaskImp extends BatchTask implements ITask {

    private Request mRequest;
    /**
     * Shared map of live tasks keyed by request id; this task removes its own entry on completion
     * and then drops the reference.
     */
    private Map mTaskMap;
    /**
     * Held weakly so a queued task does not keep its Context alive; getContext returns null once
     * the Context is collected.
     */
    private WeakReference<Context> mContextRef;
    /**
     * True from onInit until onTaskComplete.
     */
    private boolean mIsRunning;
    /**
     * Set by the first of sendFinish, sendCancel or sendError, so later calls to any of them send
     * nothing.
     */
    protected boolean mSendFlag;

    public BatchTaskImp(Context context, Map taskMap, Request request) {
        // The input path is handed to BatchTask, and the caches are filled here so that anything
        // reading ARMetadata or extra data for this input before onInit already sees the request's
        // values.
        super(request.getInput());
        mRequest = request;
        mTaskMap = taskMap;
        mContextRef = new WeakReference<Context>(context);
        ARMetadataRetriever.getInstance().updateARMetadata(mRequest.getInput(), mRequest.getMetadata());
        ExtraDataOperator.getInstace().updateData(mRequest.getInput(), mRequest.getExtraData());
        Log.i("xym", "BatchTaskImp init:" + mRequest.toString());
    }

    public Request getRequest() {
        return mRequest;
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public boolean onIsCompatibleWithTask(BatchTask task) {
        // Assumes every task in the batch is a BatchTaskImp; tasks are compatible when they share
        // type, offset presence and seamless flag, the inputs that decide render model and
        // strategy setup.
        BatchTaskImp taskImpl = (BatchTaskImp) task;
        return isSameRenderModel(taskImpl);
    }

    @Override
    public void onTaskComplete(int result, byte[] outImgBuf) {
        // Marks the task stopped and unregisters it before writing output, so the map no longer
        // lists this id while the file is being finished.
        mIsRunning = false;
        if (mTaskMap != null) {
            mTaskMap.remove(mRequest.getId());
        }
        // Result 0 means success, -231 is reported as a cancel broadcast, and any other value is
        // forwarded as the error code.
        if (result == 0) {
            android.util.Log.i("Insta360", "task complete, result: " + result + ", out size: " + outImgBuf.length);
            // write buf into a given file
            try {
                // A write failure ends here with ERR_ENCODE, and no pano, EXIF or extra data is
                // written.
                saveOutputToFile(outImgBuf);
            } catch (RuntimeException e) {
                sendError(mRequest.getId(), MediaProcessor.ERR_ENCODE);
                mTaskMap = null;
                return;
            }
            // Pano info and extra data are written into the file already on disk, and the finish
            // broadcast goes out only after both.
            applyPanoInfo();
            applyExtraInfo();
            sendFinish(mRequest.getId());
        } else if (result == -231) {
            sendCancel(mRequest.getId());
            android.util.Log.e("Insta360", "task cancel: " + result);
        } else {
            sendError(mRequest.getId(), result);
            android.util.Log.e("Insta360", "task failed: " + result);
        }
        // With the map dropped, a repeated completion call cannot remove another task registered
        // under the same id.
        mTaskMap = null;
    }

    /**
     * A null buffer writes nothing. Any IOException is rethrown unchecked, and onTaskComplete
     * then skips the metadata steps and sends an error broadcast instead of finish.
     */
    private void saveOutputToFile(byte[] outImgBuf) {
        if (outImgBuf != null) {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(mRequest.getOutput());
                fos.write(outImgBuf);
            } catch (IOException e) {
                android.util.Log.e("Insta360", "failed to save file, path: " + mRequest.getOutput() + ": " + e);
                throw new RuntimeException(e);
            }
            try {
                fos.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Pano info is written only when the output matches a shape this method recognises. With no
     * crop (viewport equals crop size), an offset source in a planar type qualifies at 1:1 or 2:1,
     * e.g. a 4000x2000 viewport; a source without offset whose model type is not NORMAL qualifies
     * only at 2:1. With a crop, the request's needPanoInfo flag alone decides.
     */
    private void applyPanoInfo() {
        ISource source = createSource();
        boolean hasOffset = source.hasOffset();
        if (getViewportWidth() == getFboWidth() && getViewportHeight() == getFboHeight()) {
            if (hasOffset && ARComposerConfig.isPlanarType(mRequest.getType())) {
                if (getViewportWidth() == getViewportHeight()) {
                    // 1:1
                    ImageUtils.writePanoInfo(mRequest.getOutput());
                } else if (getViewportWidth() == getViewportHeight() * 2) {
                    // 2:1
                    ImageUtils.writePanoInfo(mRequest.getOutput());
                }
            } else if (!hasOffset && source.getModelType() != MODEL_TYPE.NORMAL && ARComposerConfig.isPlanarType(mRequest.getType())) {
                if (getViewportWidth() == getViewportHeight() * 2) {
                    // 2:1
                    ImageUtils.writePanoInfo(mRequest.getOutput());
                }
            }
        } else {
            if (mRequest.needPanoInfo()) {
                ImageUtils.writePanoInfo(mRequest.getOutput());
            }
        }
    }

    private void applyExtraInfo() {
        // Runs only when both files exist and the output parses as an image source; it copies EXIF
        // from the input, then extra data, then the request options. Any Throwable is logged and
        // swallowed, so these steps cannot stop the finish broadcast.
        try {
            // 判断原始文件是否存在
            if (new File(mRequest.getInput()).exists()
                    && new File(mRequest.getOutput()).exists()) {
                ISource rs = SourceFactory.create(mRequest.getInput());
                ISource ds = SourceFactory.create(mRequest.getOutput());
                // 判断类型是否存在、以及入参出参的一致性
                if (rs != null && ds != null && ds.getType() == SOURCE_TYPE.IMAGE) {
                    ExifTools.copyExifFromOtherFile(mRequest.getInput(), mRequest.getOutput());
                    writeExtraData();
                    writeExifInfo();
                }
            }
        } catch (Throwable e) {
            Log.e("error", "e:" + e);
        }
    }

    private void writeExtraData() {
        // Both entries come from the ExtraDataOperator cache; the output's entry is edited in
        // place and then persisted by save.
        ExtraDataOperator.Data inputExtraData = ExtraDataOperator.getInstace().getData(mRequest.getInput());
        ExtraDataOperator.Data outputExtraData = ExtraDataOperator.getInstace().getData(mRequest.getOutput());
        // The output is tagged as a stitched file and inherits the camera identity, times, GPS and
        // firmware of the source, with the export time set to the current wall clock in
        // milliseconds.
        outputExtraData.setFileType("stitch");
        outputExtraData.setVersion(inputExtraData.getVersion());
        outputExtraData.getInfo().setSerialNumber(inputExtraData.getInfo().getSerialNumber());
        outputExtraData.getInfo().setCreationTime(inputExtraData.getInfo().getCreationTime());
        outputExtraData.getInfo().setGps(inputExtraData.getInfo().getGps());
        outputExtraData.getInfo().setIp(inputExtraData.getInfo().getIp());
        outputExtraData.getInfo().setExportTime(System.currentTimeMillis());
        outputExtraData.getInfo().setCameraType(inputExtraData.getInfo().getCameraType());
        outputExtraData.getInfo().setFirmwareVersion(inputExtraData.getInfo().getFirmwareVersion());
        ExtraDataOperator.getInstace().save(mRequest.getOutput());
    }

    /**
     * Maps option keys onto metadata: Make and Model to EXIF, CreateTime to the XMP GPano source
     * create time; other keys are skipped via continue. The same ImageMeta accumulates across keys
     * and is written after each recognised one, so the last write carries every collected value; a
     * GPS key adds nothing but still triggers a write.
     */
    private void writeExifInfo() {
        ImageUtils.ImageMeta info = new ImageUtils.ImageMeta();
        for (String key : mRequest.getOptions().keySet()) {
            Object value = mRequest.getOptions().get(key);
            if (value != null) {
                if (key.equals("Make")) {
                    info.exif.put("Exif.Image.Make", ((String) value));
                } else if (key.equals("Model")) {
                    info.exif.put("Exif.Image.Model", ((String) value));
                } else if (key.equals("CreateTime")) {
                    info.xmp.put("Xmp.GPano.SourceImageCreateTime", ((String) value));
                } else if (key.equals("GPS")) {

                } else {
                    continue;
                }
                ImageUtils.writeImageMeta(mRequest.getOutput(), info);
            }
        }
    }

    @Override
    public BatchImageFilter onCreateNewImageFilter() {
        // Each task gets its own filter processor instance.
        return new BatchImageFilterProcessor();
    }

    @Override
    public void cancel() {
        // Only logs; a cancel broadcast is sent solely from onTaskComplete when the result is
        // -231.
        android.util.Log.e("error", "The batch task can't cancel for single");
    }

    @Override
    public int onInit() {
        // Reloading the caches as rendering starts makes the entries keyed by this input hold this
        // request's values.
        mIsRunning = true;
        ARMetadataRetriever.getInstance().updateARMetadata(mRequest.getInput(), mRequest.getMetadata());
        ExtraDataOperator.getInstace().updateData(mRequest.getInput(), mRequest.getExtraData());
        // round width and height down to multiples of 4
        targetWidth = (getFboWidth() / 4) * 4;
        targetHeight = (getFboHeight() / 4) * 4;
        // The match is on the lowercase suffix "png" without a dot; any other output keeps the
        // base class's default format.
        if (mRequest.getOutput().toLowerCase().endsWith("png")) {
            targetFormat = "png";
        }
        android.util.Log.i("BatchTaskImp", "targetWidth:" + targetWidth + " targetHeight:" + targetHeight);
        // Rendering starts at the request's seek position.
        setPos(mRequest.getSeekPosition());
        android.util.Log.i("BatchTaskImp", "getSeekPosition:" + mRequest.getSeekPosition());
        return 0;
    }

    public Matrix4 getPreMatrix() {
        return mRequest.getPreMatrix();
    }

    /**
     * For video, a GyroStabilizerDecoder is built on the input at each call and asked for the
     * stabilisation matrix at the frame timestamp in microseconds, which getMatrix converts.
     * Images, and video frames with no gyro matrix, use the request's fixed post matrix.
     */
    public Matrix4 getPostMatrix(long framePtsUs) {
        Matrix4 matrix4;
        ISource source = createSource();
        if (source.getType() == SOURCE_TYPE.VIDEO) {
            GyroStabilizerDecoder gyroStabilizerDecoder = new GyroStabilizerDecoder(mRequest.getInput());
            float matrix[] = gyroStabilizerDecoder.getMatrix(framePtsUs, true);
            if (matrix != null) {
                matrix4 = getMatrix(matrix);
                android.util.Log.i("xym", "matrix4:" + matrix4 + " framePtsUs:" + framePtsUs);
            } else {
                matrix4 = mRequest.getPostMatrix();
            }
        } else {
            matrix4 = mRequest.getPostMatrix();
        }
        return matrix4;
    }

    /**
     * Builds a Matrix4 from the 16 floats, transposes it, then multiplies each element of its
     * getDoubleValues array by the matching ±1 factor from a constant sign pattern.
     */
    private static Matrix4 getMatrix(float[] fromCameraFrameMatrix) {
        if (fromCameraFrameMatrix == null) {
            new Matrix4();
        }
        Matrix4 matrix3 = new Matrix4(fromCameraFrameMatrix);
        matrix3.transpose();
        double[] values = matrix3.getDoubleValues();
        double[] factors = new org.rajawali3d.math.Matrix4(new float[]{1, 1, -1, 1, 1, 1, -1, 1, -1, -1, 1, 1, 1, 1, 1, 1}).getDoubleValues();
        for (int k = 0; k < values.length; k++) values[k] *= factors[k];
        return matrix3;
    }

    /**
     * True only when extra data is cached for the input and its isRmPurple flag is set.
     */
    public boolean needRmPurplePass() {
        ExtraDataOperator.Data extraData = ExtraDataOperator.getInstace().getData(mRequest.getInput());
        return extraData != null && extraData.getExtraData().isRmPurple();
    }

    /**
     * Viewport size is the request's width and height, while the FBO size is the crop rectangle's
     * size, which onInit rounds for the encoded output.
     */
    public int getViewportWidth() {
        return mRequest.getWidth();
    }

    public int getViewportHeight() {
        return mRequest.getHeight();
    }

    public int getFboWidth() {
        return mRequest.getCropRect().getWidth();
    }

    public int getFboHeight() {
        return mRequest.getCropRect().getHeight();
    }

    /**
     * Offsets place the crop rectangle inside the viewport: crop left 100 and bottom 1500 with
     * viewport height 2000 give offsets -100 and -500.
     */
    public int getViewportOffsetX() {
        return -mRequest.getCropRect().left;
    }

    public int getViewportOffsetY() {
        return mRequest.getCropRect().bottom - getViewportHeight();
    }

    /**
     * Each call builds a new ISource from the input path, so callers never share one; the request
     * offset, when present, is applied before callers read hasOffset or the model type.
     */
    public ISource createSource() {
        ISource source = SourceFactory.create(mRequest.getInput());
        if (mRequest.getOffset() != null) {
            source.updateOffset(mRequest.getOffset());
        }
        return source;
    }

    public GPUImageFilter createFileGPUImageFilter() {
        ISource source = createSource();
        // Filters are looked up from the string form of the source data rather than from the
        // request.
        GPUImageFilter fileGPUImageFilter = FilterUtils.getFiltersByFile(getContext(), source.getData().toString());
        return fileGPUImageFilter;
    }

    public GPUImageFilter createExtraGPUImageFilter() {
        GPUImageFilter extraGPUImageFilter = mRequest.getFilterParam().createFilter(getContext());
        return extraGPUImageFilter;
    }

    /**
     * Returns null when the request carries no sticker. A file image is used only when the
     * resource id is -1 and a file is set; otherwise the resource id is passed, even if it is -1.
     * Planar types get a planar sticker, others a spherical one that also takes the sticker
     * center.
     */
    public ISticker createSticker(String rendererId) {
        StickerInfo mStickerInfo = mRequest.getSticker();
        if (mStickerInfo == null) return null;
        ISticker sticker;
        if (ARComposerConfig.isPlanarType(mRequest.getType())) {
            if (mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null) {
                sticker = StickerFactory.createPlanarSticker(getContext(), rendererId, mStickerInfo.getFile(), mStickerInfo.getAngle(), mStickerInfo.getRotation(), mStickerInfo.getAlpha(),
                        mStickerInfo.isLogoMode());
            } else {
                sticker = StickerFactory.createPlanarSticker(getContext(), rendererId, mStickerInfo.getResid(), mStickerInfo.getAngle(), mStickerInfo.getRotation(), mStickerInfo.getAlpha(),
                        mStickerInfo.isLogoMode());
            }
        } else {
            if (mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null) {
                sticker = StickerFactory.createSphericalSticker(getContext(), rendererId, mStickerInfo.getFile(), mStickerInfo.getAngle(),
                        mStickerInfo.getCenter(), mStickerInfo.getRotation(), mStickerInfo.getAlpha(),
                        mStickerInfo.isLogoMode());
            } else {
                sticker = StickerFactory.createSphericalSticker(getContext(), rendererId, mStickerInfo.getResid(), mStickerInfo.getAngle(),
                        mStickerInfo.getCenter(), mStickerInfo.getRotation(), mStickerInfo.getAlpha(),
                        mStickerInfo.isLogoMode());
            }
        }
        return sticker;
    }

    public Context getContext() {
        return mContextRef.get();
    }

    public boolean useSeamless() {
        return mRequest.useSeamless();
    }

    /**
     * Planar types get a default FishEyeStrategy, ignoring fov and distance. Otherwise types 108
     * to 110 get an inline strategy, 101 and 104 LittleStar, 103 and 105 MagicBall, and the rest
     * FishEye; these last three take the request fov and distance only when both are positive, so
     * fov 0 falls back to the strategy's defaults.
     */
    public IRenderEffectStrategy createRenderEffectStrategy() {
        IRenderEffectStrategy renderEffectStrategy;
        int type = mRequest.getType();
        double mFov = mRequest.getFov();
        double mDistance = mRequest.getDistance();
        if (ARComposerConfig.isPlanarType(type)) {
            renderEffectStrategy = new FishEyeStrategy();
        } else {
            if (type == 108 || type == 109 || type == 110) {
                // Uses the request's fov and distance unchecked as the normal values, and replaces
                // the default orientation with the request's initial orientation when one is
                // given.
                renderEffectStrategy = new BaseRenderEffectStrategy() {
                    @Override
                    protected void initParams() {
                        mNormalFov = mFov;
                        mNormalDistance = mDistance;
                    }

                    @Override
                    public Quaternion changeDefaultOrientation(Quaternion initOrientation) {
                        if (mRequest.getInitOrientation() != null) {
                            return mRequest.getInitOrientation();
                        }
                        return super.changeDefaultOrientation(initOrientation);
                    }
                };
            } else if (type == 101 || type == 104) {
                if (mFov > 0 && mDistance > 0) {
                    renderEffectStrategy = new LittleStarStrategy(mFov, mDistance, -1, -1, 0);
                } else {
                    renderEffectStrategy = new LittleStarStrategy();
                }
            } else if (type == 103 || type == 105) {
                if (mFov > 0 && mDistance > 0) {
                    renderEffectStrategy = new MagicBallStrategy(mFov, mDistance);
                } else {
                    renderEffectStrategy = new MagicBallStrategy();
                }
            } else {
                if (mFov > 0 && mDistance > 0) {
                    renderEffectStrategy = new FishEyeStrategy(mFov, mDistance);
                } else {
                    renderEffectStrategy = new FishEyeStrategy();
                }
            }
        }
        return renderEffectStrategy;
    }

    /**
     * Builds fresh sources for both tasks to compare whether each has an offset.
     */
    private boolean isSameRenderModel(BatchTaskImp taskImpl) {
        Request taskImplRequest = taskImpl.getRequest();
        ISource taskImplSource = taskImpl.createSource();
        return taskImplRequest.getType() == mRequest.getType()
                && taskImplSource.hasOffset() == createSource().hasOffset()
                && taskImplRequest.useSeamless() == mRequest.useSeamless();
    }

    /**
     * Picks the geometry the renderer draws the source onto. Planar types with an offset source
     * use a parallax model for a 1:1 viewport, a double stitch model when the metadata comment is
     * "stereo", a shader stitch model for video whose gyro decoder reports isDefaultApplyed, and a
     * plain stitch model otherwise.
     */
    public RenderModel createRenderModel(Insta360PanoRenderer renderer) {
        String rendererId = renderer.getId();
        RenderModel renderModel;
        ISource source = createSource();
        int type = mRequest.getType();
        if (ARComposerConfig.isPlanarType(type)) {
            ARMetadata metadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
            if (source.hasOffset()) {
                if (getViewportWidth() == getViewportHeight()) {
                    // 1:1
                    renderModel = new PlanarParallaxModel(rendererId);
                } else {
                    if (metadata.getComment() != null && metadata.getComment().equals("stereo")) {
                        renderModel = new DoublePlanarStitchModel(rendererId);
                    } else {
                        GyroStabilizerDecoder gyroStabilizerDecoder = null;
                        if (source.getType() == SOURCE_TYPE.VIDEO) {
                            gyroStabilizerDecoder = new GyroStabilizerDecoder(mRequest.getInput());
                        }
                        boolean gyroVideo = false;
                        if (gyroStabilizerDecoder != null) {
                            gyroVideo = gyroStabilizerDecoder.isDefaultApplyed();
                        }
                        if (gyroVideo) {
                            renderModel = new ShaderPlanarStitchModel(renderer.getId());
                        } else {
                            renderModel = new PlanarStitchModel(renderer.getId());
                        }
                    }
                }
            } else {
                // The plane is 4 units wide and 4/imageRate tall: a 4000x2000 image gives rate 2
                // and a 4x2 plane.
                int imageWidth = metadata.getWidth();
                int imageHeight = metadata.getHeight();
                float imageRate = (imageWidth * 1.0f / imageHeight);
                float viewportRate = (getViewportWidth() * 1.0f / getViewportHeight());
                renderModel = new PlanarModel(renderer.getId(), 4.0f, 4.f / imageRate);
                // Rates are compared as exact floats. Top-bottom sources move down by half the gap
                // between 4 and 4/viewportRate, so viewportRate 4 gives setY(-1.5); left-right
                // sources get x = viewportRate - imageRate, so image rate 2 and viewport rate 1
                // give setX(-1).
                if (viewportRate != imageRate) {
                    if (source.getModelType() == MODEL_TYPE.SPHERICAL_TOP_BOTTOM) {
                        float y = (float) ((4.f - 4.f / viewportRate) / 2);
                        renderModel.setY(-y);
                    } else if (source.getModelType() == MODEL_TYPE.SPHERICAL_LEFT_RIGHT) {
                        float x = 1.0f * viewportRate;
                        renderModel.setX((float) -(imageRate - x));
                    }
                }

            }
        } else {
            // Types 108 and 109 turn the request angle into a fraction of a full turn, so 180
            // gives 0.5; all other non-planar types, 110 included, get a spherical model, stitched
            // when the source has an offset.
            if (type == 108) {
                renderModel = new CylinderRenderModel(rendererId, mRequest.getAngle() / 360f, mRequest.getRadius(), mRequest.getOffsetY());
            } else if (type == 109) {
                renderModel = new PerPlanarRenderModel(rendererId, mRequest.getAngle() / 360f, mRequest.getRadius(), mRequest.getOffsetY());
            } else {
                if (source.hasOffset()) {
                    renderModel = new SphericalStitchModel(rendererId);
                } else {
                    renderModel = new SphericalModel(rendererId);
                }
            }
        }
        return renderModel;
    }

    /**
     * Broadcasts are limited to this app's package; the lock on this and the shared mSendFlag make
     * finish, cancel and error mutually exclusive, so at most one reaches receivers per task.
     */
    protected void sendFinish(String id) {
        synchronized (this) {
            if (!mSendFlag) {
                Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.FINISH");
                intent.putExtra("id", id);
                intent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intent);
                mSendFlag = true;
            }
        }
    }

    protected void sendCancel(String id) {
        synchronized (this) {
            if (!mSendFlag) {
                Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.CANCEL");
                intent.putExtra("id", id);
                intent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intent);
                mSendFlag = true;
            }
        }
    }

    /**
     * The error broadcast also carries the code under "error", either the render result or
     * ERR_ENCODE for a failed write.
     */
    protected void sendError(String id, int code) {
        synchronized (this) {
            if (!mSendFlag) {
                Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.ERROR");
                intent.putExtra("id", id);
                intent.putExtra("error", code);
                intent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intent);
                mSendFlag = true;
            }
        }
    }

}
