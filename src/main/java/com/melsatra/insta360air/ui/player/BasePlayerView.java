/*
 * Hosts a panoramic media player inside a FrameLayout. The first playSource builds a PanoramaView,
 * a renderer, gesture and head-tracker controllers, and the player, source and render listeners.
 * It then loads the URL into a render model chosen from the source and the panorama flag. When a
 * new source needs a model of another type, the controllers are pointed at the new model before
 * the renderer swaps it in; otherwise the model is kept and only the source restarts. Each load
 * re-applies per-file settings through ApplyAttributeUtils and forwards playback events to one
 * listener, and the host must drive onResume, onPause and onDestroy from its lifecycle.
 */
package com.melsatra.insta360air.ui.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.setting.Logo;
import com.melsatra.insta360air.service.AirLogoManager;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilter;
import com.melsatra.insta360air.ui.fragment.ApplyAttributeUtils;
import com.melsatra.insta360air.util.SystemUtils;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;

public class BasePlayerView extends FrameLayout {

    private final Logger sLogger = Logger.getLogger(BasePlayerView.class);

    /**
     * Receives playback, loading and surface events. Every forward in this class checks for a null
     * listener first, so running without one is allowed.
     */
    public interface IBasePlayerViewListener {

        void onVideoPlaying();

        void onVideoPaused();

        void onVideoStopped();

        /**
         * Both values come straight from the player delegate's position callback, unchanged.
         */
        void onVideoProgressChanged(long currentTime, long totalTime);

        void onSourceLoadError();

        /**
         * Fired on every setLoadingSource call, both when a load starts and when it ends, so the
         * listener reads isLoadingSource to learn the new state.
         */
        void onSourceLoadStatusChanged();

        void onRenderSurfaceSizeChanged(int width, int height);
    }

    /**
     * Taken from the constructor context by a cast and cleared in onDestroy.
     */
    protected Activity mActivity;
    protected PanoramaView mPanoramaView;
    protected PlayerDelegate mPlayerDelegate;

    protected Insta360PanoRenderer mRenderer;
    protected RenderModel mRenderModel;
    protected HeadTrackerController mHeadTrackerController;
    protected VideoAntiShakeController mVideoAntiShakeController;
    protected GestureController mGestureController;
    protected IRenderEffectStrategy mRenderEffectStrategy;

    /**
     * True only between createResources and destroyResources; playSource and onResume use it to
     * decide whether the whole view stack must be rebuilt.
     */
    protected boolean mIsResourcesAvailable;
    protected boolean mIsLoadingSource;

    /**
     * Set only by pause(true) while playing. It stops onResume from restarting a video the user
     * paused, and is cleared by resume and by each accepted playSource.
     */
    protected boolean mIsUserPaused;
    protected boolean mIsVREnabled;
    protected boolean mIsHeadTrackerEnabled;

    /**
     * URL of the last source SourceFactory accepted; onResume replays it after resources were
     * destroyed.
     */
    protected String mUrl;
    /**
     * When false, the media is drawn on a flat plane sized from its metadata, and gestures, head
     * tracking and VR are forced off.
     */
    protected boolean mPlayAsPanorama;

    /**
     * Cached setting values that the set methods compare against so an unchanged value is not
     * re-applied unless force is passed.
     */
    protected boolean mIsGyroAutoEnabled;
    protected Matrix4 mGyroManualMatrix;
    protected Logo mLogo;
    protected StyleFilter mStyleFilter;
    protected int mBeautyFilterLevel;
    protected boolean mIsAntishakeEnabled;
    protected boolean mIsRemovePurpleEnabled;
    protected boolean mIsWatermarkEnabled;

    /**
     * Single slot: a new registration replaces the previous listener.
     */
    private IBasePlayerViewListener mBasicPreviewFragmentListener;

    public BasePlayerView(Context context) {
        super(context);
        initView(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException. No GL resources are
     * built here; they are created lazily by the first playSource.
     */
    protected void initView(Context context) {
        mActivity = (Activity) context;
        mUrl = null;
        mPlayAsPanorama = true;
        mIsLoadingSource = false;
        mIsResourcesAvailable = false;
        mIsUserPaused = false;
        mIsVREnabled = false;
        mIsHeadTrackerEnabled = false;
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * With no URL nothing happens. After destroyResources the whole stack is rebuilt by replaying
     * mUrl; otherwise playback resumes unless the user paused it.
     */
    public void onResume() {
        if (mUrl != null) {
            if (!mIsResourcesAvailable) {
                playSource(mUrl, mPlayAsPanorama);
            } else {
                if (!mIsUserPaused) {
                    resume();
                }
            }
        }
    }

    /**
     * Passes false so a lifecycle pause is not taken as a user pause, which lets onResume restart
     * playback.
     */
    public void onPause() {
        pause(false);
    }

    /**
     * Teardown runs first, then the activity reference is dropped so the view no longer holds it.
     */
    public void onDestroy() {
        destroyResources();
        mActivity = null;
    }

    // ========================================================================================== Resource

    protected void createResources() {
        // Step 1: Create PanoramaView
        mPanoramaView = new PanoramaView(mActivity);
        // Build order matters. The renderer must exist before the controllers, which read its
        // render model, and before the listeners, which attach to its texture holder, source
        // manager and render callbacks. On the first call from playSource the model is built from
        // the previous mUrl and mPlayAsPanorama, and playSource swaps it if the new source needs
        // another type.
        mPanoramaView.setBackgroundColor(getPanoramaViewBackgroundColor());
        mPanoramaView.setFrameRate(getRenderFrameRate());
        // The view draws only when a render is requested rather than continuously.
        mPanoramaView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mPanoramaView.setLayoutParams(
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Step 2: Create Renderer
        mRenderer = createRenderer();
        // GLSurfaceView accepts setRenderer only once per view, which is why createResources
        // always makes a new PanoramaView.
        applyRenderer();

        // Step 3: Create GestureController
        mGestureController = createGestureController();
        applyGestureController();

        // Step 4: Create HeadTrackController
        mHeadTrackerController = createHeadTrackerController();
        applyHeadTrackerController();

        // Step 5: Set some listeners
        applyPlayerDelegate();
        applyLoadSourceListener();
        applyOnRenderListener();

        // The ready flag is set only after the view is attached, marking the full stack as usable
        // by playSource and onResume.
        addView(mPanoramaView);
        mIsResourcesAvailable = true;
    }

    protected Insta360PanoRenderer createRenderer() {
        // Built with the application context, not the activity.
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(AirApplication.getInstance());

        // Seamless processing follows a stored app setting that defaults to true.
        renderer.getSeamlessWorker()
                .setEnabled(AppValue.getAsBoolean("SETTING_SEAMLESS", true));

        // The effect strategy, model and screen all come from overridable hooks, and the model and
        // screen are keyed by the renderer id.
        renderer.init(getRenderEffectStrategy(), new IPlayerFactory.DefaultPlayerFactory(),
                getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));

        renderer.getRenderModelScene().setBackgroundColor(getRenderBackgroundColor());
        return renderer;
    }

    protected void applyRenderer() {
        mPanoramaView.setRenderer(mRenderer);
    }

    protected GestureController createGestureController() {
        GestureController gestureController = new GestureController(AirApplication.getInstance(),
                null);
        // Gestures drive the model's first layer. The camera is attached only if the hook asks for
        // it, and gestures are enabled only in panorama mode.
        gestureController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
        gestureController.setCamera(
                isGestureControllerNeedCamera() ? mRenderer.getRenderModel().getCamera() : null);
        gestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
        gestureController.setVerticalEnabled(true);
        gestureController.setHorizontalEnabled(true);
        return gestureController;
    }

    /**
     * Hook for subclasses; the default gives gestures control of the model camera.
     */
    protected boolean isGestureControllerNeedCamera() {
        return true;
    }

    /**
     * Hook for subclasses; whatever it returns, gestures stay off for non-panorama playback.
     */
    protected boolean isGestureControllerEnabled() {
        return true;
    }

    protected void applyGestureController() {
        // Controllers are keyed by simple class name in the controller manager. The null check
        // skips registration when the factory hook returns null.
        if (mGestureController != null) {
            mRenderer.getControllerManager()
                    .addController(GestureController.class.getSimpleName(), mGestureController);
        }
    }

    protected HeadTrackerController createHeadTrackerController() {
        // Holders are set only for spherical models. The controller starts disabled and is
        // switched on later through setHeadTrackerEnabled.
        HeadTrackerController headTrackerController = new HeadTrackerController(mActivity);
        if (mRenderer.getRenderModel() instanceof SphericalRenderModel) {
            headTrackerController.setHolders(mRenderer.getRenderModel());
        }
        headTrackerController.setEnabled(false);
        headTrackerController.setScreenOrientation(getSupportScreenOrientation());
        return headTrackerController;
    }

    protected int getSupportScreenOrientation() {
        // Defaults to the activity's requested orientation and is also passed to the VR setup.
        return mActivity.getRequestedOrientation();
    }

    protected void applyHeadTrackerController() {
        if (mHeadTrackerController != null) {
            mRenderer.getControllerManager()
                    .addController(HeadTrackerController.class.getSimpleName(),
                            mHeadTrackerController);
        }
    }

    /**
     * Called during a model swap in playSource, after the controllers are pointed at the new model
     * and before settings are reset.
     */
    protected void applySecondaryRenderModel() {
        // Override this method
    }

    protected void applyPlayerDelegate() {
        // The delegate belongs to the renderer's texture holder, so it is replaced whenever the
        // renderer is rebuilt.
        mPlayerDelegate = mRenderer.getTextureHolder().getPlayerDelegate();
        mPlayerDelegate.setOnPreparedListener(new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer iSurfacePlayer) {
                // On prepare, the texture holder is told to force a texture update, then playback
                // starts with looping taken from isLooping. This makes every prepared video start
                // playing on its own.
                mRenderer.getTextureHolder().setForceUpdateTexture(true);
                iSurfacePlayer.start();
                iSurfacePlayer.setLooping(isLooping());
            }
        });
        // Each player state callback maps one-to-one onto a listener method.
        mPlayerDelegate.setOnStateChangedListener(new ISurfacePlayer.OnStateChangedListener() {
            @Override
            public void onPlaying() {
                if (mBasicPreviewFragmentListener != null) {
                    mBasicPreviewFragmentListener.onVideoPlaying();
                }
            }

            @Override
            public void onPaused() {
                if (mBasicPreviewFragmentListener != null) {
                    mBasicPreviewFragmentListener.onVideoPaused();
                }
            }

            @Override
            public void onStopped() {
                if (mBasicPreviewFragmentListener != null) {
                    mBasicPreviewFragmentListener.onVideoStopped();
                }
            }

            @Override
            public void onPositionChanged(long currentTime, long totalTime) {
                if (mBasicPreviewFragmentListener != null) {
                    mBasicPreviewFragmentListener
                            .onVideoProgressChanged(currentTime, totalTime);
                }
            }
        });
    }

    protected void applyLoadSourceListener() {
        // Both outcomes clear the loading flag, so the listener always sees the status change;
        // only an error also gets onSourceLoadError.
        mRenderer.getSourceManager().setOnLoadSourceListener(new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                setLoadingSource(false);
            }

            @Override
            public void loadSourceError(SourceException e) {
                setLoadingSource(false);
                if (mBasicPreviewFragmentListener != null) {
                    mBasicPreviewFragmentListener.onSourceLoadError();
                }
            }
        });
    }

    protected void applyOnRenderListener() {
        // Only surface size changes are forwarded; the before and after render hooks do nothing.
        mRenderer.setOnRenderListener(new Insta360PanoRenderer.OnRenderListener() {
            @Override
            public void onRenderBefore() {

            }

            @Override
            public void onRenderAfter() {

            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
                if (mBasicPreviewFragmentListener != null) {
                    mBasicPreviewFragmentListener.onRenderSurfaceSizeChanged(width, height);
                }
            }
        });
    }

    // ========================================================================================== Render

    public IRenderEffectStrategy getRenderEffectStrategy() {
        // Returns a new FishEyeStrategy on each call and is used when the renderer is initialised.
        // It is not stored in mRenderEffectStrategy.
        return new FishEyeStrategy();
    }

    /**
     * Panorama mode picks a spherical or planar model from needSpherical, then a stitch variant
     * only when the source exists and has an offset. Example: with needSpherical false, a source
     * with an offset gives PlanarStitchModel for an image and ShaderPlanarStitchModel otherwise,
     * while a null source gives PlanarModel.
     */
    protected RenderModel getRenderModel(String id) {
        RenderModel renderModel;
        if (mPlayAsPanorama) {
            ISource source = SourceFactory.create(mUrl);
            if (needSpherical()) {
                if (source == null || !source.hasOffset()) {
                    renderModel = new SphericalModel(id);
                } else {
                    renderModel = new SphericalStitchModel(id);
                }
            } else {
                if (source == null || !source.hasOffset()) {
                    renderModel = new PlanarModel(id);
                } else {
                    if (source.getType() == SOURCE_TYPE.IMAGE) {
                        renderModel = new PlanarStitchModel(id);
                    } else {
                        renderModel = new ShaderPlanarStitchModel(id);
                    }
                }
            }
        } else {
            ARMetadata arMetadata = SystemUtils.getARMetadata(mUrl);
            int arMetaDataWidth = arMetadata.getWidth();
            int arMetaDataHeight = arMetadata.getHeight();
            // Despite its name, width holds the aspect ratio. Example: 1920x1080 metadata gives
            // 1.777…, so the plane is 4 wide and 4/1.777… = 2.25 high.
            float width = 1.0f * arMetaDataWidth / arMetaDataHeight;
            renderModel = new PlanarModel(id, 4f, 4f / width);
            ((PlanarModel) renderModel).setCameraAutoAdaptive(true);
        }
        return renderModel;
    }

    protected BaseScreen getRenderScreen(String id) {
        // Hook for subclasses; the default draws one screen.
        return new SingleScreen();
    }

    protected boolean needSpherical() {
        // Hook for subclasses; returning false switches panorama playback to planar models.
        return true;
    }

    protected float getRenderFrameRate() {
        // Frame rate applied to the PanoramaView when it is created.
        return 60f;
    }

    protected int getPanoramaViewBackgroundColor() {
        // Opaque black behind the GL view, while the model scene itself clears to transparent.
        return Color.parseColor("#000000");
    }

    protected int getRenderBackgroundColor() {
        return Color.TRANSPARENT;
    }

    // ========================================================================================== Source

    public void playSource(String url) {
        // Shorthand for panorama playback.
        playSource(url, true);
    }

    public void playSource(String url, boolean playAsPanorama) {
        // Builds the view stack lazily, even if the URL turns out to be rejected.
        if (!mIsResourcesAvailable) {
            createResources();
        }
        ISource source = SourceFactory.create(url);
        // An unsupported URL is dropped quietly: no fields change, no loading status is raised and
        // nothing plays.
        if (source != null) {
            mUrl = url;
            mPlayAsPanorama = playAsPanorama;
            mIsUserPaused = false;
            // The loading flag is cleared later by the source manager's finish or error callback.
            setLoadingSource(true);
            RenderModel newRenderModel = getRenderModel(mRenderer.getId());
            // The model is replaced only when its type differs. Example: moving from an
            // offset-less file (SphericalModel) to one with an offset (SphericalStitchModel) takes
            // the swap path.
            if (!mRenderer.getRenderModel().typeEquals(newRenderModel)) {
                // mRenderModel points at the new model before the renderer swaps it in, so
                // resetSettings below applies per-file settings to the incoming model.
                mRenderModel = newRenderModel;
                // Keep GestureController Remain
                mGestureController.setHolders(newRenderModel.getLayerAt(0));
                mGestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
                if (isGestureControllerNeedCamera()) {
                    mGestureController.setCamera(newRenderModel.getCamera());
                } else {
                    mGestureController.setCamera(null);
                }
                // Keep HeadTrackController Remain
                if (newRenderModel instanceof SphericalRenderModel) {
                    mHeadTrackerController.setHolders(newRenderModel);
                }
                applySecondaryRenderModel();
                // Set RenderModel And StartSource
                resetSettings();
                // In this branch afterRenderModelReplaced runs from the renderer's callback once
                // the swap is done, not right away.
                mRenderer.setRenderModelAndStartSource(newRenderModel,
                        source, new ACallback() {
                            @Override
                            public void callback() {
                                afterRenderModelReplaced();
                            }
                        });
            } else {
                // Keep RenderModel Remain
                mRenderModel = mRenderer.getRenderModel();
                // Start Source
                mRenderer.getSourceManager().start(source);
                resetSettings();
                afterRenderModelReplaced();
            }
        }
    }

    /**
     * Head tracking is re-applied before VR because setVREnabled passes the current head-tracker
     * state. Antishake needs the player delegate, which exists once resources are built.
     */
    protected void resetSettings() {
        setGyroAutoDefault();
        setGyroManualDefault();
        setLogoDefault();
        setStyleFilterDefault();
        setBeautyFilterDefault();
        setRemovePurpleDefault();
        setAntishakeDefault();
        setHeadTrackerDefault();
        setVRDefault();
        setRenderEffectStrategyDefault();
    }

    /**
     * Hook that runs after each load, either after the model swap completes or straight away when
     * the model was kept.
     */
    protected void afterRenderModelReplaced() {

    }

    protected void setLoadingSource(boolean loadingSource) {
        // Notifies the listener even when the value has not changed.
        mIsLoadingSource = loadingSource;
        if (mBasicPreviewFragmentListener != null) {
            mBasicPreviewFragmentListener.onSourceLoadStatusChanged();
        }
    }

    public boolean isLoadingSource() {
        return mIsLoadingSource;
    }

    public void seekTo(int position) {
        // All playback calls do nothing, or return false or 0, while no delegate exists, that is
        // before the first playSource or after destroyResources.
        if (mPlayerDelegate != null) {
            mPlayerDelegate.seekTo(position);
        }
    }

    public void pause(boolean isUserPaused) {
        // The flag is recorded only if the video is actually playing. Example: the user pauses,
        // making the flag true; a later onPause finds nothing playing, so the flag stays true and
        // onResume will not resume.
        if (mPlayerDelegate != null && mPlayerDelegate.isPlaying()) {
            mIsUserPaused = isUserPaused;
            mPlayerDelegate.pause();
        }
    }

    public void resume() {
        // Clears the user-pause flag only when it actually resumes a stopped or paused player.
        if (mPlayerDelegate != null && !mPlayerDelegate.isPlaying()) {
            mIsUserPaused = false;
            mPlayerDelegate.resume();
        }
    }

    public boolean isPlaying() {
        return mPlayerDelegate != null ? mPlayerDelegate.isPlaying() : false;
    }

    public void stop(){
        if (mPlayerDelegate != null){
            mPlayerDelegate.stop();
        }
    }

    public long getVideoCurrentPosition() {
        return mPlayerDelegate != null ? mPlayerDelegate.getCurrentPosition() : 0;
    }

    public long getVideoTotalDuration() {
        return mPlayerDelegate != null ? mPlayerDelegate.getDuration() : 0;
    }

    public boolean isSourceNull() {
        // True before resources exist or while the source manager holds no current source.
        return mRenderer == null || mRenderer.getSourceManager().getCurrentSource() == null;
    }

    public void setVolume(float volume) {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.setVolume(volume);
        }
    }

    public float getVolume() {
        return mPlayerDelegate != null ? mPlayerDelegate.getVolume() : 0;
    }

    public double getFov() {
        // Reads the camera of the renderer's current model, so it needs the renderer to exist.
        return mRenderer.getRenderModel().getCamera().getFieldOfView();
    }

    public double getDistance() {
        // The camera's Z position is reported as the viewing distance.
        return mRenderer.getRenderModel().getCamera().getZ();
    }

    public GestureController getGestureController() {
        return mGestureController;
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        // Forwards to the PanoramaView, which exists only once resources are built.
        mPanoramaView.setInterceptTouchEvent(interceptTouchEvent);
    }

    // ========================================================================================== Destroy

    public void destroyResources() {
        // Only the renderer gets an explicit onDestroy; the other objects are just dereferenced.
        // mUrl and the cached settings are kept so onResume can replay the source.
        if (mRenderer != null) {
            mRenderer.onDestroy();
            mRenderer = null;
        }
        mPanoramaView = null;
        mPlayerDelegate = null;
        mRenderModel = null;
        mGestureController = null;
        mHeadTrackerController = null;
        mVideoAntiShakeController = null;
        mIsResourcesAvailable = false;
    }

    // ========================================================================================== Listener

    public void setBasePlayerViewListener(IBasePlayerViewListener basicPreviewFragmentListener) {
        // Passing null stops all event forwarding.
        mBasicPreviewFragmentListener = basicPreviewFragmentListener;
    }

    public boolean isLooping() {
        // Read in onPrepared each time a video is prepared; subclasses may override it to stop
        // looping.
        return true;
    }

    // ========================================================================================== Setting Gyro Auto

    public void setGyroAutoDefault() {
        // Applies only to files that SystemUtils.isJpegOrPngOrInsp accepts; for any other file the
        // previous gyro-auto state is left as it was.
        if (SystemUtils.isJpegOrPngOrInsp(mUrl)) {
            setGyroAutoEnabled(ApplyAttributeUtils.isGyroAutoEnabledByFile(mUrl), true);
        }
    }

    public void setGyroAutoEnabled(boolean gyroAutoEnabled, boolean force) {
        // With force, the value is applied even when it equals the cached one; resetSettings
        // always forces.
        if (force || mIsGyroAutoEnabled != gyroAutoEnabled) {
            mIsGyroAutoEnabled = gyroAutoEnabled;
            ApplyAttributeUtils.setGyroAutoEnabled(gyroAutoEnabled, mRenderModel, mUrl);
        }
    }

    public boolean isGyroAutoEnabled() {
        return mIsGyroAutoEnabled;
    }

    // ========================================================================================== Setting Gyro Manual

    public void setGyroManualDefault() {
        // Always forced, so the per-file matrix is applied on every load.
        setGyroManualMatrix4(ApplyAttributeUtils.getGyroManualDataByFile(mUrl), true);
    }

    public void setGyroManualMatrix4(Matrix4 matrix4, boolean force) {
        // Because force short-circuits, equals is not called; without force the cached matrix must
        // already be non-null.
        if (force || !mGyroManualMatrix.equals(matrix4)) {
            mGyroManualMatrix = matrix4;
            ApplyAttributeUtils.setGyroManual(matrix4, mRenderModel);
        }
    }

    public Matrix4 getGyroManualMatrix4() {
        return mGyroManualMatrix;
    }

    // ========================================================================================== Setting Logo

    public void setLogoDefault() {
        // The case-insensitive suffix check skips .jpeg, .jpg and .mp4 URLs, leaving mLogo
        // untouched for them. mUrl must be non-null here.
        if (!mUrl.toLowerCase().endsWith(".jpeg")
                && !mUrl.toLowerCase().endsWith(".jpg")
                && !mUrl.toLowerCase().endsWith(".mp4")) {
            setLogo(AirLogoManager.getInstance().getCurrentLogo(), true);
        }
    }

    public void setLogo(Logo logo, boolean force) {
        // Logos are compared by reference, not by content.
        if (force || mLogo != logo) {
            mLogo = logo;
            ApplyAttributeUtils
                    .setLogo(logo, AirApplication.getInstance(), needSpherical(), mRenderer.getId(),
                            mRenderModel);
        }
    }

    public Logo getLogo() {
        return mLogo;
    }

    public void removeLogo(boolean force) {
        // Without force this does nothing when no logo is set.
        if (force || mLogo != null) {
            mLogo = null;
            ApplyAttributeUtils.removeLogo(mRenderModel);
        }
    }

    // ========================================================================================== Setting StyleFilter

    public void setStyleFilterDefault() {
        // Reads the style filter stored for this file and applies it to the renderer.
        setStyleFilter(ApplyAttributeUtils.getStyleFilterByFile(mUrl), true);
    }

    public void setStyleFilter(StyleFilter styleFilter, boolean force) {
        // Compared by reference; the filter is applied to the renderer rather than the model.
        if (force || mStyleFilter != styleFilter) {
            mStyleFilter = styleFilter;
            ApplyAttributeUtils.setStyleFilter(mStyleFilter, mRenderer);
        }
    }

    public StyleFilter getStyleFilter() {
        return mStyleFilter;
    }

    // ========================================================================================== Setting Beauty Filter

    public void setBeautyFilterDefault() {
        // Reads the beauty level stored for this file and forces it onto the renderer.
        setBeautyFilterLevel(ApplyAttributeUtils.getBeautyFilterLevelByFile(mUrl), true);
    }

    public void setBeautyFilterLevel(int beautyFilterLevel, boolean force) {
        if (force || mBeautyFilterLevel != beautyFilterLevel) {
            mBeautyFilterLevel = beautyFilterLevel;
            ApplyAttributeUtils.setBeautyFilterLevel(beautyFilterLevel, mRenderer);
        }
    }

    public int getBeautyFilterLevel() {
        return mBeautyFilterLevel;
    }

    // ========================================================================================== Setting Antishake

    public void setAntishakeDefault() {
        // For files that are not images, a new antishake controller is built from the URL and the
        // current player on every load, then the file's stored flag is forced on. Image files keep
        // the previous controller and flag.
        if (!SystemUtils.isJpegOrPngOrInsp(mUrl)) {
            mVideoAntiShakeController = new VideoAntiShakeController(mUrl,
                    mPlayerDelegate.getPlayer());
            setAntishakeEnabled(ApplyAttributeUtils.isAntishakeEnabledByFile(mUrl), true);
        }
    }

    public void setAntishakeEnabled(boolean antishakeEnabled, boolean force) {
        // The controller stored by setAntishakeDefault is passed along with the flag.
        if (force || mIsAntishakeEnabled != antishakeEnabled) {
            mIsAntishakeEnabled = antishakeEnabled;
            ApplyAttributeUtils
                    .setAntishakeEnabled(antishakeEnabled, mRenderer, mVideoAntiShakeController);
        }
    }

    public boolean isAntiShakeEnabled() {
        return mIsAntishakeEnabled;
    }

    // ========================================================================================== Setting RemovePurple

    public void setRemovePurpleDefault() {
        // Reads the stored remove-purple flag for this file and forces it onto the renderer.
        setRemovePurpleEnabled(ApplyAttributeUtils.isRemovePurpleEnabledByFile(mUrl), true);
    }

    public void setRemovePurpleEnabled(boolean removePurpleEnabled, boolean force) {
        if (force || mIsRemovePurpleEnabled != removePurpleEnabled) {
            mIsRemovePurpleEnabled = removePurpleEnabled;
            ApplyAttributeUtils.setRemovePurpleEnabled(removePurpleEnabled, mRenderer);
        }
    }

    public boolean isRemovePurpleEnabled() {
        return mIsRemovePurpleEnabled;
    }

    // ========================================================================================== Setting Watermark

    public void setWatermarkEnabled(boolean watermarkEnabled, boolean force) {
        // Applies only while a renderer exists. It is not part of resetSettings, so loading a new
        // source does not reset the watermark.
        if ((force || mIsWatermarkEnabled != watermarkEnabled) && mRenderer != null) {
            mIsWatermarkEnabled = watermarkEnabled;
            ApplyAttributeUtils.setWatermarkEnabled(watermarkEnabled, mRenderer);
        }
    }

    public boolean isWatermarkEnabled() {
        return mIsWatermarkEnabled;
    }

    // ========================================================================================== Setting HeadTracker

    public void setHeadTrackerDefault() {
        // Re-applies the user's current choice, not a per-file value, to the controllers after
        // each load.
        setHeadTrackerEnabled(mIsHeadTrackerEnabled, true);
    }

    public void setHeadTrackerEnabled(boolean headTrackerEnabled, boolean force) {
        if (force || mIsHeadTrackerEnabled != headTrackerEnabled) {
            mIsHeadTrackerEnabled = headTrackerEnabled;
            // The effective state is ANDed with panorama mode, but the cached flag keeps the
            // user's choice. Example: with a flat video the tracker is off, yet it comes back on
            // when a panorama is loaded.
            ApplyAttributeUtils.setHeadTrackerEnabled(mPlayAsPanorama && headTrackerEnabled,
                    mGestureController, mHeadTrackerController);
        }
    }

    public boolean isHeadTrackerEnabled() {
        return mIsHeadTrackerEnabled;
    }

    // ========================================================================================== Setting VR

    public void setVRDefault() {
        // Keeps the user's current VR choice across loads by forcing it onto the new model.
        setVREnabled(mIsVREnabled, true);
    }

    public void setVREnabled(boolean VREnabled, boolean force) {
        if (force || mIsVREnabled != VREnabled) {
            mIsVREnabled = VREnabled;
            // VR is enabled only in panorama mode and is configured with the current head-tracker
            // state and screen orientation.
            ApplyAttributeUtils
                    .setVRModeEnabled(mPlayAsPanorama && mIsVREnabled, mActivity,
                            mIsHeadTrackerEnabled, mRenderer, mGestureController,
                            mHeadTrackerController, getSupportScreenOrientation());
        }
    }

    public boolean isVREnabled() {
        return mIsVREnabled;
    }

    // ========================================================================================== Setting Effect Strategy

    public void setRenderEffectStrategyDefault() {
        // mRenderEffectStrategy is set only by setRenderEffectStrategy, so until a strategy is
        // chosen this call is a no-op because of the null check.
        setRenderEffectStrategy(mRenderEffectStrategy, false, true);
    }

    public void setRenderEffectStrategy(IRenderEffectStrategy renderEffectStrategy,
            boolean needAnimation, boolean force) {
        // A null strategy is ignored. Otherwise, unless forced, it is applied only when it differs
        // by equals from the stored one.
        if (renderEffectStrategy != null) {
            if (force || !renderEffectStrategy.equals(mRenderEffectStrategy)) {
                mRenderEffectStrategy = renderEffectStrategy;
                ApplyAttributeUtils
                        .setEffectStrategy(mRenderer, renderEffectStrategy, needAnimation);
            }
        }
    }
}
