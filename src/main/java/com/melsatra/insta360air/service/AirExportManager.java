/*
 * Runs batches of media exports through one shared ExportManager, one item at a time, and reports
 * each item's progress, file size and result as EventBus events tagged with the caller's event id.
 * startExport enqueues the item at a given index and records its export id in mExportInfoMap under
 * the event id. It also stores a per-item listener in mListenerMap under the export id. The
 * manager-wide listener set up in the constructor routes every engine callback to that per-item
 * listener, whose onComplete starts the next index. stopExport cancels the current export and
 * drops the event id, after which no callback matches and the chain stops. Each item is turned
 * into a plain Request or a TemplateRequest depending on whether a template animation type is set.
 */
package com.melsatra.insta360air.service;

import android.view.animation.Interpolator;

import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360.export.services.TemplateRequest;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.AirExportFileSizeChangedEvent;
import com.melsatra.insta360air.event.AirExportProgressEvent;
import com.melsatra.insta360air.event.AirExportResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.model.setting.Logo;
import com.melsatra.insta360air.service.share.ShareEditParam;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.export.TemplateAnimation;
import com.melsatra.insta360air.service.share.export.WorkExportManager;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.rajawali3d.math.Matrix4;

public class AirExportManager {

    private static final Logger sLogger = Logger.getLogger(AirExportManager.class);

    /**
     * Created on the first getInstance call and then reused, so there is one ExportManager and one
     * pair of maps for the whole app.
     */
    private static AirExportManager mInstance = null;

    private ExportManager mExportManager;

    /**
     * Maps a batch's event id to the export id of its item now enqueued; the empty string marks a
     * batch that has started but has nothing enqueued yet. Per-item listeners compare incoming ids
     * against this entry, so once it changes or is removed, callbacks for an older export are
     * ignored.
     */
    private ConcurrentHashMap<Integer, String> mExportInfoMap;

    /**
     * Maps export id to the listener of the item that was enqueued with it.
     */
    private ConcurrentHashMap<String, OnExportListener> mListenerMap;


    /**
     * Builds and registers the engine with the application context and installs one dispatching
     * listener. Complete, cancel and error remove the map entry, so each item listener gets at
     * most one final call, while progress and size use get and leave it in place. Null ids are
     * filtered first because ConcurrentHashMap throws on a null key.
     */
    private AirExportManager() {
        mExportManager = new ExportManager(AirApplication.getInstance());
        mExportManager.register();
        mExportInfoMap = new ConcurrentHashMap<>();
        mListenerMap = new ConcurrentHashMap<>();
        mExportManager.setOnExportListener(new OnExportListener() {

            @Override
            public void onComplete(String exportId) {
                OnExportListener listener = exportId == null ? null : mListenerMap.remove(exportId);
                if(listener != null) {
                    listener.onComplete(exportId);
                }
            }

            @Override
            public void onCancel(String exportId) {
                OnExportListener listener = exportId == null ? null : mListenerMap.remove(exportId);
                if(listener != null) {
                    listener.onCancel(exportId);
                }
            }

            @Override
            public void onError(String exportId, int errorCode) {
                OnExportListener listener = exportId == null ? null : mListenerMap.remove(exportId);
                if(listener != null) {
                    listener.onError(exportId, errorCode);
                }
            }

            @Override
            public void onProgress(String exportId, int progress) {
                OnExportListener listener = exportId == null ? null : mListenerMap.get(exportId);
                if(listener != null) {
                    listener.onProgress(exportId, progress);
                }
            }

            @Override
            public void onFileSizeChanged(String exportId, String path, long fileSize) {
                OnExportListener listener = exportId == null ? null : mListenerMap.get(exportId);
                if(listener != null) {
                    listener.onFileSizeChanged(exportId, path, fileSize);
                }
            }
        });
    }

    /**
     * Creates the instance lazily; the first call also registers the underlying ExportManager.
     */
    public static AirExportManager getInstance() {
        if(mInstance == null) {
            mInstance = new AirExportManager();
        }
        return mInstance;
    }

    /**
     * Exports exportParams[index] for batch eventId; index must lie within the array. A target
     * that already exists counts as success, and the next item is started straight away by
     * recursion. For example, with three items where the first two targets exist, it posts success
     * for 0 and 1 and then enqueues only item 2. Otherwise it makes sure the target folder exists,
     * enqueues the request and remembers its ids.
     */
    public void startExport(final int eventId, final ExportParams exportParams[], final int index) {
        // Only sets the empty marker when the batch is new, so an export id already stored for
        // this batch is kept while existing files are skipped.
        if(!mExportInfoMap.containsKey(eventId)) {
            mExportInfoMap.put(eventId, "");
        }
        sLogger.d("startExport " + index + " source: " + exportParams[index].mSourcePath + ", target: " + exportParams[index].mTargetPath);

        File file = new File(exportParams[index].mTargetPath);
        if(file.exists()) {
            sLogger.d("try to export but file already existed, treat as export success");
            AirExportResultEvent event = new AirExportResultEvent(eventId);
            event.setErrorCode(0);
            event.setExportParams(exportParams);
            event.setItemIndex(index);
            EventBus.getDefault().post(event);
            // If stopExport has already removed this batch, the chain ends here instead of moving
            // on.
            if(mExportInfoMap.get(eventId) != null) {
                if(index < exportParams.length -1) {
                    sLogger.d("export continue");
                    startExport(eventId, exportParams, index + 1);
                } else {
                    sLogger.d("export end for all exported");
                    mExportInfoMap.remove(eventId);
                }
            }
        } else {
            File folder = new File(exportParams[index].mTargetPath).getParentFile();
            if(!folder.exists()){
                sLogger.d("export folder not exist, make dirs");
                folder.mkdirs();
            }
            // Each item gets its own listener, kept under its export id. It captures this item's
            // index and the whole params array.
            OnExportListener listener = new OnExportListener() {

                // On a matching id, the next item is enqueued before this item's success event is
                // posted, so subscribers can see index+1 already running. The success event itself
                // is posted even when the id no longer matches this batch.
                @Override
                public void onComplete(String exportId) {
                    sLogger.d("export complete " + index);
                    String mExportId = mExportInfoMap.get(eventId);
                    if(exportId != null && exportId.equals(mExportId)) {
                        if(mExportInfoMap.get(eventId) != null) {
                            if(index < exportParams.length -1) {
                                sLogger.d("export continue");
                                startExport(eventId, exportParams, index + 1);
                            } else {
                                sLogger.d("export end for all exported");
                                mExportInfoMap.remove(eventId);
                            }
                        }
                    }
                    AirExportResultEvent event = new AirExportResultEvent(eventId);
                    event.setErrorCode(0);
                    event.setExportParams(exportParams);
                    event.setItemIndex(index);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onCancel(String exportId) {
                    sLogger.d("export cancel " + index);
                    String mExportId = mExportInfoMap.get(eventId);
                    if(exportId != null && exportId.equals(mExportId)) {
                        AirExportResultEvent event = new AirExportResultEvent(eventId);
                        // Cancellation is reported with code -11001, and the batch entry is
                        // removed, so the remaining items are never started.
                        event.setErrorCode(-11001);
                        event.setExportParams(exportParams);
                        event.setItemIndex(index);
                        EventBus.getDefault().post(event);
                        mExportInfoMap.remove(eventId);
                    }
                }

                @Override
                public void onError(String exportId, int errorCode) {
                    sLogger.d("export error");
                    String mExportId = mExportInfoMap.get(eventId);
                    if(exportId != null && exportId.equals(mExportId)) {
                        AirExportResultEvent event = new AirExportResultEvent(eventId);
                        // Failures are reported with code -11000, and the engine's own error code
                        // is passed along through setError.
                        event.setErrorCode(-11000);
                        event.setError(errorCode);
                        event.setExportParams(exportParams);
                        event.setItemIndex(index);
                        EventBus.getDefault().post(event);
                        // Removing the batch after an error stops the chain; later items in the
                        // array are not exported.
                        mExportInfoMap.remove(eventId);
                    }
                }

                @Override
                public void onProgress(String exportId, int progress) {
                    String mExportId = mExportInfoMap.get(eventId);
                    if(exportId != null && exportId.equals(mExportId)) {
                        // Progress events are only posted for targets that SystemUtils.isJpegOrPng
                        // rejects, so image exports report only their final result.
                        if(!SystemUtils.isJpegOrPng(exportParams[index].mTargetPath)) {
                            AirExportProgressEvent event = new AirExportProgressEvent(eventId);
                            event.setErrorCode(0);
                            event.setExportParams(exportParams);
                            event.setItemIndex(index);
                            event.setProgress(progress);
                            EventBus.getDefault().post(event);
                        }
                    }
                }

                @Override
                public void onFileSizeChanged(String exportId, String path, long fileSize) {
                    String mExportId = mExportInfoMap.get(eventId);
                    if(exportId != null && exportId.equals(mExportId)) {
                        AirExportFileSizeChangedEvent event = new AirExportFileSizeChangedEvent(eventId);
                        event.setErrorCode(0);
                        event.setExportParams(exportParams);
                        event.setItemIndex(index);
                        event.setFileSize(fileSize);
                        EventBus.getDefault().post(event);
                    }
                }
            };
            // A set template animation type selects buildTemplateRequest; otherwise the plain
            // request builder is used.
            final String exportId = exportParams[index].mTemplateAnimationType == null ?
                    mExportManager.enqueue(buildRequest(exportParams[index])) :
                    mExportManager.enqueue(buildTemplateRequest(exportParams[index]));
            // After these two puts, the dispatcher can find this listener by export id, and the
            // listener's match check against mExportInfoMap passes for this export.
            mListenerMap.put(exportId, listener);
            mExportInfoMap.put(eventId, exportId);
        }
    }

    /**
     * Exports a photo work as a template animation video, the way the single share flow makes one
     * for a link (720 high at the chosen ratio, 9:16 as 720x1280, 30 fps, 3 MiB/s), under a new
     * event id; the AirExport* events carry that id.
     */
    public void startExportTemplateAnimation(LocalWork work, ShareEditParam shareEditParam) {
        ExportParams exportParams = new ExportParams();
        exportParams.mSourcePath = work.getUrl();
        exportParams.mTemplateAnimationType = TemplateAnimation.getTemplateAnimationType(shareEditParam.getTemplateAnimationType());
        int ratioWidth = shareEditParam.ratio[0];
        int ratioHeight = shareEditParam.ratio[1];
        // Output height is 720 except for 9:16, which is 720x1280. Width follows from the ratio
        // with integer division: 4:3 gives 960x720, 1:1 gives 720x720 and 16:9 gives 1280x720.
        if (ratioWidth == 9 && ratioHeight == 16) {
            exportParams.mWidth = 720;
            exportParams.mHeight = 1280;
        } else {
            exportParams.mHeight = 720;
            exportParams.mWidth = exportParams.mHeight * ratioWidth / ratioHeight;
        }
        exportParams.mBitrate = 3 * 1024 * 1024;
        exportParams.mFps = 30;
        exportParams.mDuration = ShareUtils.SHARE_SINGLE_TEMPLATE_ANIMATION_DURATION;
        // One file per source, template and size, so an export already made is reused.
        File saveDir = new File(WorkExportManager.getInstance().getExportBaseDir(), "template_animation");
        // The key hashes the source path together with a string such as the template name followed
        // by "1280x720". Because startExport treats an existing target as success, asking again
        // for the same work, template and size posts a result without re-encoding.
        String key = Utils.getFileMd5Key(exportParams.mSourcePath, exportParams.mTemplateAnimationType.name() + exportParams.mWidth + "x" + exportParams.mHeight);
        exportParams.mTargetPath = new File(saveDir, key + ".mp4").getAbsolutePath();
        // The crop rect is derived from the output size and the logo bitmap's pixel size. Only
        // when it is set does buildTemplateRequest add the blend filter that draws the watermark.
        if (ShareUtils.isNeedWatermark(ShareType.TEMPLATE_ANIMATION, exportParams.mSourcePath)) {
            int[] size = SystemUtils.getResourceWidthAndHeight(R.mipmap.insta360_air_video_logo);
            exportParams.mWatermarkCropRect = SystemUtils.getWatermarkRect(exportParams.mWidth, exportParams.mHeight, size[0], size[1]);
        }
        exportParams.mModel = "Air.Animation.Photo";
        exportParams.mMake = "Panocam";
        exportParams.mCreateTime = SystemUtils.getDate();
        exportParams.mGps = work.getGps();
        // Uses a fresh event id from the application and a one-item batch, so the result event
        // arrives with item index 0.
        startExport(AirApplication.getInstance().getEventId(), new ExportParams[]{exportParams}, 0);
    }

    /**
     * Cancels the batch's current export and forgets the batch. Any callback that arrives after
     * the removal finds no matching id, so it neither posts an event nor chains to the next item.
     */
    public void stopExport(int eventId) {
        String exportId = mExportInfoMap.get(eventId);
        if(exportId != null) {
            mExportManager.cancel(exportId);
        }
        mExportInfoMap.remove(eventId);
    }

    /**
     * Picks the stitch model when the source reports an offset and the plain spherical model
     * otherwise. It then fills in size, timing, metadata, frame animations, orientation matrices,
     * logo and watermark from the params.
     */
    private TemplateRequest buildTemplateRequest(ExportParams exportParams) {
        Class model;
        if (SourceFactory.create(exportParams.mSourcePath).hasOffset()) {
            model = SphericalStitchModel.class;
        } else {
            model = SphericalModel.class;
        }

        // 生成Request
        TemplateRequest request = new TemplateRequest(model);

        // 输入与输出
        request.setInput(exportParams.mSourcePath);
        request.setOutput(exportParams.mTargetPath);

        // 输出的高与宽
        request.setHeight(exportParams.mHeight);
        request.setWidth(exportParams.mWidth);


        // 是否使用seamless模式
        request.setUseSeamless(AppValue.getAsBoolean("SETTING_SEAMLESS", true));

        // 是否使用前台服务
        request.setForegroundTask(true);

        // 是否执行分段任务
        request.setFragmentFormat(ShareUtils.isNeedFragmentFormat(exportParams.mTargetPath, exportParams.mUploadToServer));

        // 设置前台服务自定义消息
        request.setNotificationTitle(StrKit.getString(R.string.app_name));
        request.setNotificationContent(StrKit.getString(R.string.exporting));

        // 设置导出的视频的帧率
        request.setFps(exportParams.mFps);

        // 设置视频码率
        request.setBitrate(exportParams.mBitrate);

        // 设置持续时间
        request.setDuration(exportParams.mDuration);

        request.setOption("Make", exportParams.mMake);
        request.setOption("Model", exportParams.mModel);
        request.setOption("GPS", exportParams.mGps);
        request.setOption("CreateTime", exportParams.mCreateTime);

        AnimationState[] animationStates = TemplateAnimation.getAnimationStates(exportParams.mTemplateAnimationType);
        Interpolator[] interpolators = TemplateAnimation.getInterpolators(exportParams.mTemplateAnimationType);
        // Each interpolator drives one segment between consecutive states, so the state array must
        // hold one more entry than the interpolator array. For example, three interpolators use
        // states 0→1, 1→2 and 2→3.
        for (int i = 0; i < interpolators.length; i++) {
            FramePropertySwitchAnimation animation = new FramePropertySwitchAnimation(animationStates[i], animationStates[i + 1]);
            animation.setInterpolator(interpolators[i]);
            request.getFrameAnimations().add(animation);
        }

        //set gyro and su data
        ExtraDataOperator.Data extraData = ExtraDataOperator.getInstace().getData(exportParams.mSourcePath);
        if (extraData != null) {
            if (extraData.getExtraData().isGyroEnabled()) {
                CImageGyroController imageGyroController = new CImageGyroController(extraData.getInfo().getGyro().getGyro());
                Matrix4 rotationMatrix = imageGyroController.getGyroQuaternion().toRotationMatrix();
                request.setPostMatrix(rotationMatrix);
            }
            Matrix4 suQuaternion = GestureController.getMatrixFromEuler(extraData.getExtraData().getEuler());
            request.setPreMatrix(suQuaternion);
        }

        //set logo
        if (!SystemUtils.isJpegOrPng(exportParams.mSourcePath)) {
            Logo currentLogo = AirLogoManager.getInstance().getCurrentLogo();
            StickerInfo sticker;
            if (currentLogo.isCustomLogo()) {
                sticker = StickerFactory.createStickerInfo(currentLogo.getLogoId(), (int) (currentLogo.getAngle() * 0.65), currentLogo.getRotation(), currentLogo.getAlpha(), true);
            } else {
                sticker = StickerFactory.createStickerInfo(currentLogo.getLogoResId(), 32, 0, true);
            }
            request.setSticker(sticker);
        }

        //set Watermark
        if (exportParams.mWatermarkCropRect != null) {
            GPUImageSourceOverBlendFilter filter = new GPUImageSourceOverBlendFilter();

            filter.setBitmapByIndex(AirApplication.getInstance().getResources(), R.mipmap.insta360_air_video_logo, 0);
            filter.setBoarder(exportParams.mWatermarkCropRect);
            request.setExtraGPUImageFilter(filter);
        }
        return request;
    }

    /**
     * Builds a plain export request of the type given in the params. Compared with the template
     * builder, it also sets FOV, distance, quality, an optional crop rect and an optional extra
     * matrix, and it sets no fps or duration.
     */
    private Request buildRequest(ExportParams exportParams) {
        //请求类型
        Request request = new Request(exportParams.mType);

        //输入与输出
        request.setInput(exportParams.mSourcePath);
        request.setOutput(exportParams.mTargetPath);

        //输出的高与宽
        request.setHeight(exportParams.mHeight);
        request.setWidth(exportParams.mWidth);

        //是否使用seamless模式
        request.setUseSeamless(AppValue.getAsBoolean("SETTING_SEAMLESS", true));

        //是否使用前台服务
        request.setForegroundTask(true);

        // 设置分段
        request.setFragmentFormat(ShareUtils.isNeedFragmentFormat(exportParams.mTargetPath, exportParams.mUploadToServer));

        // 设置前台服务自定义消息
        request.setNotificationTitle(StrKit.getString(R.string.app_name));
        request.setNotificationContent(StrKit.getString(R.string.exporting));

        request.setColor(0xFFFFFFFF);

        // 设置FOV
        request.setFov(exportParams.mFov);

        // 设置距离
        request.setDistance(exportParams.mDistance);

        //设置质量
        request.setQuality(exportParams.mQuality);

        //设置码率
        request.setBitrate(exportParams.mBitrate);

        request.setBatchProcesses(true);

        // 设置 MetaData 信息
        request.setOption("Make", exportParams.mMake);
        request.setOption("Model", exportParams.mModel);
        request.setOption("GPS", exportParams.mGps);
        request.setOption("CreateTime", exportParams.mCreateTime);

        //将输入内容裁剪出一块矩形区域输出
        if (exportParams.mCropRect != null) {
            request.setCropRect(exportParams.mCropRect);
        }

        //设置外部矩阵
        Matrix4 extraMatrix = exportParams.mExtraMatrix;

        // mExtraMatrix is applied only inside this block, so it has no effect when no extra data
        // is found for the source.
        ExtraDataOperator.Data extraData = ExtraDataOperator.getInstace().getData(exportParams.mSourcePath);
        if (extraData != null) {
            if (extraData.getExtraData().isGyroEnabled()) {
                CImageGyroController imageGyroController = new CImageGyroController(extraData.getInfo().getGyro().getGyro());
                Matrix4 rotationMatrix = imageGyroController.getGyroQuaternion().toRotationMatrix();
                request.setPostMatrix(rotationMatrix);
            }
            Matrix4 suQuaternion = GestureController.getMatrixFromEuler(extraData.getExtraData().getEuler());
            if (extraMatrix != null) {
                // The caller's extra matrix is combined with the Euler-angle matrix as
                // suQuaternion.multiply(extraMatrix), and the result is used as the pre matrix.
                request.setPreMatrix(suQuaternion.multiply(extraMatrix));
            } else {
                request.setPreMatrix(suQuaternion);
            }

        }

        //设置logo
        if (!SystemUtils.is3KMp4(exportParams.mSourcePath) && !SystemUtils.isJpegOrPng(exportParams.mSourcePath)) {
            Logo currentLogo = AirLogoManager.getInstance().getCurrentLogo();
            StickerInfo sticker;
            if (currentLogo.isCustomLogo()) {
                sticker = StickerFactory.createStickerInfo(currentLogo.getLogoId(), (int) (currentLogo.getAngle() * 0.65), currentLogo.getRotation(), currentLogo.getAlpha(), true);
            } else {
                sticker = StickerFactory.createStickerInfo(currentLogo.getLogoResId(), 32, 0, true);
            }

            request.setSticker(sticker);
        }

        // Same watermark step as in the template builder: a source-over blend of the logo resource
        // inside the precomputed rect.
        if (exportParams.mWatermarkCropRect != null) {
            GPUImageSourceOverBlendFilter filter = new GPUImageSourceOverBlendFilter();

            filter.setBitmapByIndex(AirApplication.getInstance().getResources(), R.mipmap.insta360_air_video_logo, 0);

            filter.setBoarder(exportParams.mWatermarkCropRect);
            request.setExtraGPUImageFilter(filter);
        }

        return request;
    }

}
