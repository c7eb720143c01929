/*
 * Runs the live camera preview and records it as a live animation. The renderer's player does no
 * decoding: it passes its surface to AirCamera, which draws into it, and it reports playing while
 * the camera previews. The main view is a spherical stitched model, with a planar strip that
 * starts hidden shown in a thumbnail layer. playSource needs a previewing camera and a built
 * renderer; it starts the USB stream source, attaches the strip and reapplies defaults. Recording
 * wraps a RenderCapture beside a 500 ms handler timer, and both forward events to one registered
 * callback.
 */
package com.melsatra.insta360air.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.export.offscreen.RenderCapture;
import com.melsatra.insta360.sdk.render.controller.gyro.OnGyroDecodeGetter;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchLoopModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.camera.SurfacePlayerAdapter;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirLogoManager;
import com.melsatra.insta360air.util.SystemUtils;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.util.OnFPSUpdateListener;

public class CaptureFragment extends BasicPreviewFragment {

    private static Logger sLogger = Logger.getLogger(CaptureFragment.class);

    /**
     * Only startLiveAnimition creates this, and stopLiveAnimition calls it directly, so a stop
     * needs an earlier start.
     */
    private RenderCapture mRenderCapture;

    /**
     * True from startLiveAnimition until stopLiveAnimition; onDestroyView reads it so a running
     * capture is stopped when the view goes away.
     */
    private boolean isLivingAnimition;

    /**
     * Each timer tick adds this many milliseconds, so six ticks report 3000 ms.
     */
    private static final long TIME_COUNTER_INTERVAL = 500;

    private ILiveAnimitionCallback mLiveAnimitionCallback;

    /**
     * Set to true in onCreate. setApplyLogo changes it at any time, and setLogoDefault reads it
     * each time settings are reset.
     */
    private boolean mIsApplyLogo;

    /**
     * Last surface given out by the player. onReleaseSurface clears the camera's surface but not
     * this field, which lets playSource reattach it.
     */
    private Surface mSurface;

    /**
     * Built in getRenderModel next to the spherical main model. applySecondaryRenderModel makes it
     * the thumbnail holder, and setPanoramaViewVisible shows or hides it.
     */
    private PlanarRenderModel mPlanarRenderModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = AirCamera.getInstance().getUSBStreamName();
        mIsApplyLogo = true;
    }

    @Override
    protected Insta360PanoRenderer createRenderer() {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(AirApplication.getInstance());
        renderer.getSeamlessWorker().setEnabled(AppValue.getAsBoolean("SETTING_SEAMLESS", true));
        // The getRenderModel call here also sets mPlanarRenderModel, so the strip exists before
        // applySecondaryRenderModel or setPanoramaViewVisible can use it.
        renderer.init(getRenderEffectStrategy(), getPlayerFactory(), getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));
        renderer.setFPSUpdateListener(new OnFPSUpdateListener() {
            @Override
            public void onFPSUpdate(double fps) {
                sLogger.i("xym", "fps:" + fps);
            }
        });

        return renderer;
    }

    @Override
    protected void applySecondaryRenderModel() {
        ((ThumbnailScreen) mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
    }

    @Override
    protected IRenderEffectStrategy getRenderEffectStrategy() {
        return new LittleStarStrategy(100.0, 650.0, -1.0, -1.0, 0);
    }

    protected IPlayerFactory getPlayerFactory() {
        return new IPlayerFactory() {
            @Override
            public ISurfacePlayer makePlayer(PlayerCallback playerCallback) {
                return new SurfacePlayerAdapter() {

                    @Override
                    public void onCreateSurface(Surface surface) {
                        // The camera now renders into the renderer's texture surface; keeping it
                        // in mSurface lets playSource restore it later.
                        AirCamera.getInstance().setCameraSurface(surface);
                        mSurface = surface;
                    }

                    @Override
                    public void onReleaseSurface(Surface surface) {
                        AirCamera.getInstance().setCameraSurface(null);
                    }

                    @Override
                    public boolean isPlaying() {
                        return AirCamera.getInstance().isPreviewing();
                    }
                };
            }
        };
    }

    @Override
    protected RenderModel getRenderModel(String rendererId) {
        // Starts hidden; only the spherical model is returned as the main render model.
        mPlanarRenderModel = new PlanarStitchLoopModel(rendererId, 1.67f);
        mPlanarRenderModel.setVisible(false);
        return new SphericalStitchModel(rendererId);
    }

    @Override
    protected BaseScreen getRenderScreen(String rendererId) {
        ThumbnailScreen thumbnailScreen = new ThumbnailScreen();
        thumbnailScreen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int windowWidth, int windowHeight) {
                // Full-width layer whose height is a quarter of the width, placed 152 dp plus its
                // own height up from the window's bottom edge. For a 1080x1920 window where
                // dp2px(152) returns 456, the height is 270 and the y value is 1920 - 456 - 270 =
                // 1194.
                return new BaseScreen.RenderLayer(0, windowHeight - SystemUtils.dp2px(152) - windowWidth / 4, windowWidth, windowWidth / 4);
            }
        });

        return thumbnailScreen;
    }

    @Override
    protected float getRenderFrameRate() {
        return 30.0f;
    }

    /**
     * Does nothing unless the camera is previewing and a renderer exists, so it is safe to call
     * again once both are ready.
     */
    public void playSource() {
        AirCamera airCamera = AirCamera.getInstance();

        if (!airCamera.isPreviewing()) {
            return;
        }

        if (mRenderer == null) {
            return;
        }

        // creating source
        if (mSurface != null) {
            // A released surface was cleared from the camera, so the stored one is set again
            // before the source starts.
            airCamera.setCameraSurface(mSurface);
        }

        // The source is keyed by the USB stream name and uses the camera's offset for stitching.
        ISource source = SourceFactory.create(airCamera.getUSBStreamName(), AirCamera.getInstance().getCameraInfo().mOffset);
        // Refreshed from the renderer so the defaults below act on the model that is actually
        // drawn.
        mRenderModel = mRenderer.getRenderModel();
        mRenderer.getSourceManager().start(source);

        // apply model and screen
        applySecondaryRenderModel();

        // set default values
        resetSettings();
    }

    @Override
    protected void resetSettings() {
        setLogoDefault();
        setStyleFilterDefault();
        setBeautyFilterDefault();
        setRemovePurpleDefault();
        setAntishakeDefault();
        setRenderEffectStrategyDefault();
    }

    public void setPanoramaViewVisible(boolean visible) {
        // Needs createRenderer to have run first, because that is what creates mPlanarRenderModel.
        mPlanarRenderModel.setVisible(visible);
    }

    public void captureScreen(CaptureConfig config) {
        mRenderer.captureScreen(config);
    }

    public void updateRendererOffset(String dataStr) {
        // Needs a current source. Marking the model dirty makes the source manager rebuild it with
        // the new offset.
        mRenderer.getSourceManager().getCurrentSource().updateOffset(dataStr);
        mRenderer.getSourceManager().setModelDirty();
    }

    public void setEffectStrategy(IRenderEffectStrategy effectStrategy) {
        // Compares classes only, so a new strategy of the same class with other parameters is
        // ignored. Gestures are paused during the swap and enabled again afterwards.
        if (mRenderer != null && !mRenderer.getRenderEffectStrategy().getClass().equals(effectStrategy.getClass())) {
            if (mGestureController != null) {
                mGestureController.setEnabled(false);
            }
            ApplyAttributeUtils.setEffectStrategy(mRenderer, effectStrategy, true);
            if (mGestureController != null) {
                mGestureController.setEnabled(true);
            }
        }
    }

    public void setApplyLogo(boolean isApplyLogo) {
        // The flag is kept even when nothing is playing yet; setLogoDefault applies it on the next
        // resetSettings.
        mIsApplyLogo = isApplyLogo;

        if (mRenderer == null) {
            return;
        }
        if (mRenderer.getSourceManager().getCurrentSource() == null) {
            return;
        }

        if (mIsApplyLogo) {
            setLogo(AirLogoManager.getInstance().getCurrentLogo(), false);
        } else {
            removeLogo(false);
        }

    }

    @Override
    public void setStyleFilterDefault() {
        // Only reapplies a style filter that has already been chosen; with no filter, nothing
        // changes.
        if (mStyleFilter != null) {
            setStyleFilter(mStyleFilter, true);
        }
    }

    @Override
    public void setBeautyFilterDefault() {
        setBeautyFilterLevel(mBeautyFilterLevel, true);
    }

    /**
     * On each update, once the camera is ready, it rebuilds the model from the current source and
     * then tilts layer 1 by the camera's gyro matrix. A null matrix leaves the orientation as the
     * rebuild left it.
     */
    private VideoAntiShakeController mVideoAntiShakeController = new VideoAntiShakeController(new OnGyroDecodeGetter() {
        @Override
        public void onUpdate() {
            if (AirCamera.getInstance().isReady()) {

                // rebuild the model before applying the current gyro orientation
                mRenderer.getRenderModel().buildModel(mRenderer, mRenderer.getSourceManager().getCurrentSource());

                float[] gyroMatrix = AirCamera.getInstance().getCurrentGyroMatrix();
                if (null != gyroMatrix) {
                    Quaternion quaternion = VideoAntiShakeController.transformGyroToVertexMatrix(gyroMatrix);
                    mRenderer.getRenderModel().getLayerAt(1).setOrientation(quaternion);
                }
            }
        }
    });

    @Override
    public void setAntishakeDefault() {
        // Registered under the controller's simple class name, so every call uses the same key.
        mRenderer.getControllerManager().addController(VideoAntiShakeController.class.getSimpleName(), mVideoAntiShakeController);
    }

    @Override
    public void setAntishakeEnabled(boolean isEnabled, boolean forceSetEvenEnabled) {
        mIsAntishakeEnabled = isEnabled;
        mVideoAntiShakeController.setEnabled(isEnabled);
        if (!isEnabled) {
            // Turning anti-shake off sets layer 1 back to the identity quaternion, so the last
            // gyro tilt does not stay applied.
            mRenderer.getRenderModel().getLayerAt(1).setOrientation(new Quaternion());
        }
    }

    @Override
    public void setRemovePurpleDefault() {
        setRemovePurpleEnabled(mIsRemovePurpleEnabled, true);
    }

    @Override
    public void setLogoDefault() {
        if (mIsApplyLogo) {
            setLogo(AirLogoManager.getInstance().getCurrentLogo(), true);
        }
    }

    public void startLiveAnimition(int left, int top, int right, int bottom, int width, int height, int bitrate, String path) {
        isLivingAnimition = true;
        // The bitrate argument is scaled by 1024 * 1024; for example, 10 becomes 10,485,760.
        mRenderCapture = new RenderCapture(mRenderer, 30, width, height, bitrate * 1024 * 1024, path, true);
        mRenderCapture.setTextureEncoderCallback(new TextureEncoder.Callbacks() {
            @Override
            public void onError(int i) {
                sLogger.i("live animation onError i: " + i);
                if (mLiveAnimitionCallback != null) {
                    mLiveAnimitionCallback.onError(i);
                }
            }

            @Override
            public void onComplete() {
                sLogger.i("live animation onComplete");
                if (mLiveAnimitionCallback != null) {
                    mLiveAnimitionCallback.onComplete();
                }
            }

            @Override
            public void onInfo(int i, int i1, Object o) {
                sLogger.i("live animation onInfo i: " + i + ", i1: " + i1);
                if (mLiveAnimitionCallback != null) {
                    mLiveAnimitionCallback.onInfo(i, i1, o);
                }
            }
        });
        sLogger.d("left:" + left + ", top:" + top + ", right:" + right + ", bottom:" + bottom);
        // The capture covers only this rectangle of the rendered frame.
        mRenderCapture.setOutputRect(new Rect(left, top, right, bottom));
        // The time counter restarts at zero, and its first tick comes 500 ms after capture starts.
        mTimeCounterInMillis = 0l;
        mRenderCapture.startCapture(true);
        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
    }

    public void stopLiveAnimition() {
        isLivingAnimition = false;
        // The counter is not reset here, so getLiveTimeMillis still gives the final length after a
        // stop.
        mRenderCapture.stopCapture();
        mHandler.removeCallbacks(mTimeCounterRunnable);
    }

    public boolean isLivingAnimition() {
        return isLivingAnimition;
    }

    public interface ILiveAnimitionCallback {
        void onError(int i);

        void onComplete();

        void onInfo(int i, int i1, Object o);

        void refreshTime();
    }

    private long mTimeCounterInMillis;
    /**
     * Uses the looper of the thread that creates the fragment, so ticks run on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mTimeCounterRunnable = new Runnable() {
        @Override
        public void run() {
            mTimeCounterInMillis = mTimeCounterInMillis + TIME_COUNTER_INTERVAL;
            // Schedules the next tick before notifying, so the timer keeps running until
            // removeCallbacks is called.
            mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
            if (mLiveAnimitionCallback != null) {
                mLiveAnimitionCallback.refreshTime();
            }
        }
    };

    public long getLiveTimeMillis() {
        return mTimeCounterInMillis;
    }

    public void pauseTimeCount() {
        mHandler.removeCallbacks(mTimeCounterRunnable);
    }

    public void resumeTimeCount() {
        // Starts a new 500 ms interval, so time counted in the interval cut off by pauseTimeCount
        // is lost.
        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isLivingAnimition) {
            stopLiveAnimition();
        }
    }

    public void setLiveAnimitionCallback(ILiveAnimitionCallback liveAnimitionCallback) {
        mLiveAnimitionCallback = liveAnimitionCallback;
    }


}
