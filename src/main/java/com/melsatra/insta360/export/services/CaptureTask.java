/*
 * Runs one export job by building an export strategy from a capture request and handing it to an
 * editor. It then reports the editor's progress, end, error or cancel through the base task's send
 * methods, keyed by the request id. It is also the texture processor's callback: it creates a
 * panorama renderer set up with the request's matrices, sticker, filters and background colour,
 * and supplies the frame-buffer and viewport sizes. cancel has no effect until run has started the
 * editor, and each end, error or cancel callback removes the request id from the shared task map.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FilterUtils;
import com.melsatra.arveditor.INSEditor;
import com.melsatra.arveditor.strategy.Strategy;
import com.melsatra.arveditor.strategy.StrategyExport;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import java.io.File;
import java.util.Map;

import org.rajawali3d.postprocessing.passes.RmPurplePass;

public class CaptureTask extends Task implements INSEditor.Callback, CaptureTextureProcessor.Callback {

    private static final String TAG = "CaptureTask";
    private CaptureRequest mCaptureRequest;

    private INSEditor mEditor;
    private Strategy mStrategy;
    /**
     * Starts true so that cancel is ignored until run has created the editor and started it.
     */
    private boolean mCancel = true;
    /**
     * Shared map of running tasks keyed by request id; this task removes its own entry on end,
     * error or cancel.
     */
    private Map mTaskMap;
    private CaptureTextureProcessor mTextureProcessor;

    public CaptureTask(Context context, Map taskMap, CaptureRequest captureRequest) {
        mCaptureRequest = captureRequest;
        this.mContext = context;
        this.mTaskMap = taskMap;
Log.i("xym","CaptureTask init:" + captureRequest.toString());
    }


    @Override
    public void run() {
        super.run();

        // The editor and strategy are built first, and mCancel is cleared only afterwards, so
        // cancel does not act until there is an editor to stop.
        initStrategy();

        mCancel = false;
        mEditor.start();
    }

    private void initStrategy() {
        mEditor = new INSEditor();

        mTextureProcessor = new CaptureTextureProcessor(mContext, mCaptureRequest, this);

        // One media item per capture item copies that item's time range, playback speed and OST
        // flag, and every item is aligned to video.
        StrategyExport.MediaItem[] mediaItems = new StrategyExport.MediaItem[mCaptureRequest.getCaptureItems().size()];

        for (int i = 0; i < mCaptureRequest.getCaptureItems().size(); i++) {
            mediaItems[i] = new StrategyExport.MediaItem();
            mediaItems[i].startTime = mCaptureRequest.getCaptureItems().get(i).startTime;
            mediaItems[i].endTime = mCaptureRequest.getCaptureItems().get(i).endTime;
            mediaItems[i].playbackSpeed = mCaptureRequest.getCaptureItems().get(i).playbackSpeed;
            mediaItems[i].align = StrategyExport.MediaItem.Align.Video;
            mediaItems[i].enableOST = mCaptureRequest.getCaptureItems().get(i).enableOST;
        }

        // Background music settings are copied from the request as they are.
        StrategyExport.BGM bgm = new StrategyExport.BGM();
        bgm.fileUrl = mCaptureRequest.getBgmUrl();
        bgm.offset = mCaptureRequest.getBgmOffset();
        bgm.weight = mCaptureRequest.getBgmWeight();


        // The output size comes from the crop rectangle rounded down to a multiple of 4, not from
        // the viewport size.
        int width = getFboWidth();
        int height = getFboHeight();
        Log.i("CaptureTask", "fboWidth:" + width + " fboHeight:" + height);

        // The texture processor is passed as the strategy's texture filter, and that processor
        // calls back into this task for its renderer and sizes.
        mStrategy = new StrategyExport(
                mCaptureRequest.getInput(),
                mCaptureRequest.getOutput(),
                width,
                height,
                mediaItems,
                bgm,
                mTextureProcessor
        );

        mEditor.setStrategy(mStrategy);
        mEditor.addCallback(this);
    }

    @Override
    public void onEditorError(int reason) {
        Log.i("CaptureTask", "onEditorError");
        // The task leaves the shared map before the error is reported, so the id is no longer
        // listed as running when listeners hear of it.
        mTaskMap.remove(mCaptureRequest.getId());
        sendError(mCaptureRequest.getId(), reason);
    }

    @Override
    public void onEditorEnd() {

        Log.i("CaptureTask", "onEditorEnd");
        mTaskMap.remove(mCaptureRequest.getId());
        sendFinish(mCaptureRequest.getId());

    }

    @Override
    public void onEditorCanceled() {
        Log.i("CaptureTask", "onEditorCanceled");
        // A cancelled export deletes any output file written so far before the cancel is reported.
        File file = new File(mCaptureRequest.getOutput());
        if (file.exists()) {
            Log.i("CaptureTask", "delete file:" + mCaptureRequest.getOutput());
            file.delete();
        }
        mTaskMap.remove(mCaptureRequest.getId());
        sendCancel(mCaptureRequest.getId());

    }

    @Override
    public void onEditorProgress(double progress) {
        Log.i("CaptureTask", "onEditorProgress:" + progress);
        // The float cast applies to progress before the multiply, which turns a fraction into a
        // percentage; for example, 0.42 becomes 42.0.
        sendProgress(mCaptureRequest.getId(), (float) progress * 100);
    }

    @Override
    public void cancel() {
        // Acts only once after run, because mCancel is set before stop, so repeated calls do
        // nothing.
        if (!mCancel && mEditor != null) {

            mCancel = true;
            Log.i("CaptureTask", "mEditor.stop begin");
            mEditor.stop();
            Log.i("CaptureTask", "mEditor.stop end");
        }
    }

    /**
     * Builds a new renderer on each call with a fish-eye effect strategy and a single screen. A
     * source with an offset gets the stitched spherical model and any other source gets the plain
     * one, and both take the request's pre and post matrices.
     */
    @Override
    public Insta360PanoRenderer getRenderer(ISource source, boolean useGyroVideo) {

        Insta360PanoRenderer renderer = new Insta360PanoRenderer(mContext);

        IRenderEffectStrategy renderEffectStrategy = new FishEyeStrategy();

        RenderModel renderModel;


        if (source.hasOffset()) {
            renderModel = new SphericalStitchModel(renderer.getId());

            renderModel.setPreMatrix(mCaptureRequest.getPreMatrix());
            renderModel.setPostMatrix(mCaptureRequest.getPostMatrix());
        } else {
            renderModel = new SphericalModel(renderer.getId());
            renderModel.setPreMatrix(mCaptureRequest.getPreMatrix());
            renderModel.setPostMatrix(mCaptureRequest.getPostMatrix());
        }


        ISticker mSticker = null;
        StickerInfo stickerInfo = mCaptureRequest.getSticker();
        if (stickerInfo != null) {
            // A resource id of -1 with a file set selects a file-based sticker; any other case,
            // including -1 with no file, uses the resource id.
            if (stickerInfo.getResid() == -1 && stickerInfo.getFile() != null) {
                mSticker = StickerFactory.createSphericalSticker(mContext, renderer.getId(), stickerInfo.getFile(), stickerInfo.getAngle(), stickerInfo.getCenter(), stickerInfo.getRotation(), stickerInfo.getAlpha(), stickerInfo.isLogoMode());
            } else {
                mSticker = StickerFactory.createSphericalSticker(mContext, renderer.getId(), stickerInfo.getResid(), stickerInfo.getAngle(), stickerInfo.getCenter(), stickerInfo.getRotation(), stickerInfo.getAlpha(), stickerInfo.isLogoMode());

            }
        }
        if (mSticker != null) {
            // The sticker is registered in the model's sticker manager under its own name.
            renderModel.getStickerManager()
                    .addSticker(mSticker.getName(), mSticker);
        }


        BaseScreen baseScreen = new SingleScreen();
        renderer.init(renderEffectStrategy, null, renderModel, baseScreen);


        // The RmPurple pass is added only when the source's extra data, looked up by its path
        // string, asks for it.
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(source.getData().toString());
        if (data != null && data.getExtraData().isRmPurple()) {
            RmPurplePass rmPurplePass = new RmPurplePass(renderer.getId());
            renderer.getPostProcessingManager().addPass(rmPurplePass);
        }

        // Passes are added in this order: RmPurple, then the filter stored with the source file,
        // then the request's filter. The texture processor later flips whichever component ends
        // the manager's list, so this order decides which pass gets that flag.
        GPUImageFilter filter = FilterUtils.getFiltersByFile(mContext, source.getData().toString());

        if (filter != null) {
            RajawaliFilterAdapter rajawaliFilterAdapter = new RajawaliFilterAdapter(renderer, filter);
            renderer.getPostProcessingManager().addPass(rajawaliFilterAdapter);
        }

        // 滤镜
        GPUImageFilter extraFilter = mCaptureRequest.getFilterParam().createFilter(mContext);

        if (extraFilter != null) {
            RajawaliFilterAdapter rajawaliFilterAdapter = new RajawaliFilterAdapter(renderer, extraFilter);
            renderer.getPostProcessingManager().addPass(rajawaliFilterAdapter);
        }

        renderer.getRenderModelScene().setBackgroundColor(mCaptureRequest.getColor());
        return renderer;
    }

    @Override
    public int getFboWidth() {
        // Rounds the crop width down to a multiple of 4; for example, 1922 / 4 = 480 and 480 * 4 =
        // 1920. Widths under 4 give 0.
        return mCaptureRequest.getCropRect().getWidth() / 4 * 4;
    }

    @Override
    public int getFboHeight() {
        return mCaptureRequest.getCropRect().getHeight() / 4 * 4;
    }

    @Override
    public int getViewportWidth() {
        return mCaptureRequest.getWidth();
    }

    @Override
    public int getViewportHeight() {
        return mCaptureRequest.getHeight();
    }

    @Override
    public int getViewportOffsetX() {
        // The X offset is the crop's left edge negated, while the Y offset below uses the top edge
        // unchanged. Both go to the post-processing manager as target frame-buffer offsets.
        return - mCaptureRequest.getCropRect().left;
    }

    @Override
    public int getViewportOffsetY() {
        return mCaptureRequest.getCropRect().top;
    }
}
