/*
 * Plays a panorama source as a paused cover preview and exports a flat still image of it.
 * getRenderModel picks the planar model from whether the source has an offset and keeps it in
 * mPlanarRenderModel. That model is handed to the thumbnail screen as an undrawn thumb holder and
 * is later passed to the renderer for capture. The load-finish path and the prepare path both
 * leave the player paused. Export writes the image, copies metadata from the source URL onto it,
 * then reports to the listener with 0 on success or -9999 on failure.
 */
package com.melsatra.insta360air.ui.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.arcompose.PanoInfo;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360air.service.camera.setting.CaptureResolution;

import java.io.File;
import java.io.IOException;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public class CoverPlayerView extends BasePlayerView {

    /**
     * Optional, and every callback checks it for null, so events that fire before
     * setCoverPlayerViewListener is called are dropped.
     */
    private ICoverPlayerViewListener mCoverPlayerViewListener;

    public CoverPlayerView(Context context) {
        super(context);
    }

    public CoverPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoverPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Assigned only in getRenderModel, so applySecondaryRenderModel and export rely on that having
     * run first. Each new render model replaces it.
     */
    private PlanarRenderModel mPlanarRenderModel;

    /**
     * The cast holds because getRenderScreen always returns a ThumbnailScreen. The planar model
     * becomes the thumb holder with element drawing turned off.
     */
    @Override
    protected void applySecondaryRenderModel() {
        ((ThumbnailScreen) mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
        mPlanarRenderModel.setDrawElement(false);
    }

    @Override
    protected void applyLoadSourceListener() {
        // Once a source loads, the player rewinds to the start and pauses when the seek lands, so
        // the view rests on the first frame. mIsUserPaused marks that pause as intended. Load
        // errors are ignored.
        mRenderer.getSourceManager().setOnLoadSourceListener(new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource iSource) {
                mRenderer.getTextureHolder().getPlayerDelegate().seekTo(0);
                mRenderer.getTextureHolder().getPlayerDelegate().setOnSeekCompleteListener(new ISurfacePlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(ISurfacePlayer iSurfacePlayer) {
                        mIsUserPaused = true;
                        iSurfacePlayer.pause();
                    }
                });
            }

            @Override
            public void loadSourceError(SourceException e) {
            }
        });
    }

    /**
     * Stitching is used only when the source reports an offset. A null source from the factory
     * falls back to the plain planar model. The main model still comes from the base class.
     */
    @Override
    protected RenderModel getRenderModel(String url) {
        ISource source = SourceFactory.create(mUrl);
        if (source != null && source.hasOffset()) {
            mPlanarRenderModel = new ShaderPlanarStitchModel(url);
        } else {
            mPlanarRenderModel = new PlanarModel(url);
        }
        return super.getRenderModel(url);
    }

    @Override
    protected BaseScreen getRenderScreen(String projectionType) {
        ThumbnailScreen screen = new ThumbnailScreen();
        screen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int viewportWidth, int viewportHeight) {
                // Both sides come from the viewport width, so the thumb layer is always 2:1
                // whatever the height; a 1080-wide viewport gives 540 by 270.
                return new BaseScreen.RenderLayer(0, 0, viewportWidth / 2, viewportWidth / 4);
            }
        });
        return screen;
    }

    @Override
    public IRenderEffectStrategy getRenderEffectStrategy() {
        // Builds a new strategy object on every call.
        return new LittleStarStrategy();
    }

    /**
     * Host callbacks: onPrepared fires after the player is started and paused, and
     * onCoverSourceExported gets the output path with 0 for success or -9999 for failure.
     */
    public interface ICoverPlayerViewListener {
        void onPrepared();

        void onCoverSourceExported(String path, int error);
    }

    /**
     * Creates any missing parent directories, then renders the planar model at the 3K capture size
     * straight to path. The result arrives through the callback, not on return.
     */
    public void export(final String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        mRenderer.renderAndCapture(CaptureResolution.CAPTURE_3K.mWidth, CaptureResolution.CAPTURE_3K.mHeight, mPlanarRenderModel, path, new CaptureCallback() {
            @Override
            public void onBeforeRender() {

            }

            @Override
            public void onSuccess() {
                try {
                    // If the metadata step fails, the stack trace is only printed, and the
                    // listener below still receives 0 because the image itself was already
                    // written.
                    PanoInfo.writeImagePanoramaInfo(path);

                    // ExtraData
                    ExtraDataOperator.Data originalExtraData = ExtraDataOperator.getInstace().getData(mUrl);
                    // The exported file's data is filled field by field from the source URL's
                    // data. Only the export time is new, taken as current epoch milliseconds.
                    // Nothing reaches disk until save(path).
                    ExtraDataOperator.Data exportedExtraData = ExtraDataOperator.getInstace().getData(path);
                    exportedExtraData.setVersion(originalExtraData.getVersion());
                    exportedExtraData.getInfo().setSerialNumber(originalExtraData.getInfo().getSerialNumber());
                    exportedExtraData.getInfo().setGps(originalExtraData.getInfo().getGps());
                    exportedExtraData.getInfo().setIp(originalExtraData.getInfo().getIp());
                    exportedExtraData.getInfo().setExportTime(System.currentTimeMillis());
                    exportedExtraData.getInfo().setCameraType(originalExtraData.getInfo().getCameraType());
                    exportedExtraData.getInfo().setFirmwareVersion(originalExtraData.getInfo().getFirmwareVersion());
                    exportedExtraData.getInfo().setGyro(originalExtraData.getInfo().getGyro());
                    exportedExtraData.getExtraData().setEuler(originalExtraData.getExtraData().getEuler());
                    ExtraDataOperator.getInstace().save(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (mCoverPlayerViewListener != null) {
                    mCoverPlayerViewListener.onCoverSourceExported(path, 0);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                e.printStackTrace();

                if (mCoverPlayerViewListener != null) {
                    mCoverPlayerViewListener.onCoverSourceExported(path, -9999);
                }
            }
        });
    }
    
    @Override
    protected void applyPlayerDelegate() {
        super.applyPlayerDelegate();

        // Replaces the base delegate's prepared handling. Texture updates are forced on, and the
        // player starts and is paused at once, so playback stays stopped. Looping follows
        // isLooping() before the listener is told.
        mPlayerDelegate.setOnPreparedListener(new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer iSurfacePlayer) {
                mRenderer.getTextureHolder().setForceUpdateTexture(true);
                iSurfacePlayer.start();
                iSurfacePlayer.pause();
                iSurfacePlayer.setLooping(isLooping());
                if (mCoverPlayerViewListener != null) {
                    mCoverPlayerViewListener.onPrepared();
                }
            }
        });
    }

    /**
     * Passing null stops all further callbacks.
     */
    public void setCoverPlayerViewListener(ICoverPlayerViewListener coverPlayerViewListener) {
        this.mCoverPlayerViewListener = coverPlayerViewListener;
    }

}
