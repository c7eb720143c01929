/*
 * Hosts a media preview that renders one file either as a panorama or as a flat plane, and relays
 * player, loading and surface events to optional listeners. createResources builds a PanoramaView
 * and its renderer, then attaches the gesture and head tracker controllers and the player,
 * source-load and render callbacks that all read the shared renderer fields. playSource picks a
 * render model from the url, then either restarts the source on the current model or rebinds the
 * controllers and swaps in the new model. It then reapplies every per-file setting through
 * resetSettings. Each setting pairs a cached field with a setter whose isForce flag skips the
 * change check. Subclasses adjust behaviour through the protected hooks.
 */
package com.melsatra.insta360air.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.melsatra.insta360air.util.SystemUtils;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;

/**
 * Abstract so that subclasses can override hooks such as needSpherical, getRenderFrameRate or
 * afterRenderModelReplaced; the base class supplies working defaults for every hook.
 */
public abstract class BasicPreviewFragment extends Fragment {
    private final Logger sLogger = Logger.getLogger(BasicPreviewFragment.class);

    /**
     * Both listeners may be null; every call site checks for null before calling them.
     */
    private IBasicPreviewFragmentReadyListener mBasicPreviewFragmentReadyListener;
    private IBasicPreviewFragmentListener mBasicPreviewFragmentListener;

    protected FrameLayout mFrameLayout;
    protected PanoramaView mPanoramaView;
    /**
     * Null from destoryPlayerResources until the next createResources; most public methods below
     * dereference it without a check.
     */
    protected Insta360PanoRenderer mRenderer;
    protected GestureController mGestureController;
    protected HeadTrackerController mHeadTrackerController;
    protected VideoAntiShakeController mVideoAntiShakeController;
    /**
     * Assigned only by playSource and cleared by destoryPlayerResources, so setters that pass it
     * along see null until a source has been played.
     */
    protected RenderModel mRenderModel;
    /**
     * Holds the last strategy given to setRenderEffectStrategy; the strategy the renderer is first
     * built with, from getRenderEffectStrategy, is not stored here.
     */
    protected IRenderEffectStrategy mRenderEffectStrategy;
    protected PlayerDelegate mPlayerDelegate;

    protected String mUrl;
    /**
     * Chooses between the panoramic models and a flat PlanarModel, and also gates gesture control,
     * head tracking and VR.
     */
    protected boolean mPlayAsPanorama;
    /**
     * Position and duration are copied from the player's position callback, so the getters return
     * the last reported values rather than querying the player.
     */
    protected long mVideoCurrentPosition;
    protected long mVideoTotalDuration;

    protected int mBeautyFilterLevel;
    protected boolean mIsGyroAutoEnabled;
    protected boolean mIsLoadingSource;
    /**
     * Set to true only when pause(true) actually stops a playing player; while it stays true,
     * onResume does not resume playback.
     */
    protected boolean mIsUserPaused;
    protected boolean mIsAntishakeEnabled;
    protected boolean mIsRemovePurpleEnabled;
    protected boolean mIsWatermarkEnabled;
    protected StyleFilter mStyleFilter;
    protected Logo mLogo;

    protected boolean mIsPanoramaViewRemoved;
    protected Matrix4 mGyroManualMatrix;

    protected boolean mIsVREnabled;
    protected boolean mIsHeadTrackerEnabled;

    /**
     * -2 is the sentinel for "not captured yet"; createHeadTrackerController replaces it and
     * onDetach restores it.
     */
    protected int mActivityOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init value
        mUrl = "";
        mPlayAsPanorama = true;
        mIsLoadingSource = false;
        mIsUserPaused = false;
        mIsPanoramaViewRemoved = false;
        mIsVREnabled = false;
        mIsHeadTrackerEnabled = false;
        mActivityOrientation = -2;
        // get property
        Bundle bundle = getArguments();
        if (bundle != null) {
            // playSource writes the same keys back, so a fragment recreated from its arguments
            // reloads the last source in the same mode.
            mUrl = bundle.getString("pano_fragment_source_file_path", "");
            mPlayAsPanorama = bundle.getBoolean("pano_fragment_play_as_panorama", true);
            mIsVREnabled = bundle.getBoolean("pano_fragment_vr_enabled", false);
            mIsHeadTrackerEnabled = bundle.getBoolean("pano_fragment_rotation_enabled", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view itself.
        mFrameLayout = (FrameLayout)inflater.inflate(R.layout.fragment_basic_preview, container,false);
        // Raises the overlay layout above the views inflated with it. createResources then adds the
        // PanoramaView to mFrameLayout beneath it, so it must run after the inflate.
        mFrameLayout.findViewById(R.id.fragment_basic_preview_layout).bringToFront();
        // createResources adds the PanoramaView into mFrameLayout, so it can run only after the
        // inflate.
        createResources();

        // Fired after the renderer and controllers exist, so the listener may call playSource
        // straight away.
        if (mBasicPreviewFragmentReadyListener != null) {
            mBasicPreviewFragmentReadyListener.onFragmentReady();
        }

        return mFrameLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null view here means destoryPlayerResources tore it down while the fragment stayed
        // alive. The view is rebuilt and the last url is replayed; otherwise playback resumes
        // unless the user paused it.
        if (mPanoramaView == null) {
            createResources();
            playSource(mUrl, mPlayAsPanorama);
        } else if (!mIsUserPaused) {
            resume();
        }
    }

    @Override
    public void onPause() {
        // pause play
        pause(false);

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Releases the renderer and player while the view hierarchy still exists.
        destoryPlayerResources();

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Puts back the requested orientation that createHeadTrackerController read; -2 means it
        // was never read, so nothing is restored.
        if (mActivityOrientation != -2) {
            getActivity().setRequestedOrientation(mActivityOrientation);
        }
        super.onDetach();
    }

    // <editor-fold desc="PanoramaView">

    protected void createResources() {
        // create PanoramaView
        mPanoramaView = new PanoramaView(getActivity());
        mPanoramaView.setBackgroundColor(getPanoramaViewBackgroundColor());
        mPanoramaView.setFrameRate(getRenderFrameRate());
        mPanoramaView.setRenderMode(0);
        // -1 is MATCH_PARENT in both dimensions, so the view fills the frame.
        mPanoramaView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        // create renderer
        mRenderer = createRenderer();
        // The order matters: the gesture and head tracker factories read mRenderer's render model,
        // and each apply step registers on mRenderer, so the renderer must be built first.
        applyRenderer();

        // create gesture controller
        mGestureController = createGestureController();
        applyGestureController();

        // create head tracker controller
        mHeadTrackerController = createHeadTrackerController();
        applyHeadTrackerController();

        // The player delegate comes from the renderer's texture holder, so it has to be fetched
        // after the renderer exists.
        applyPlayerDelegate();

        applyLoadSourceListener();

        applyOnRenderListener();

        // add PanoramaView beneath the overlay
        mFrameLayout.addView(mPanoramaView, 0);
    }

    protected Insta360PanoRenderer createRenderer() {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(AirApplication.getInstance());
        // Seamless stitching follows the stored app setting and is on when the setting was never
        // saved.
        renderer.getSeamlessWorker().setEnabled(AppValue.getAsBoolean("SETTING_SEAMLESS", true));
        // getRenderModel reads mUrl and mPlayAsPanorama, so onCreate must have set them first. The
        // model and the screen are both keyed by the new renderer's id.
        renderer.init(getRenderEffectStrategy(), new IPlayerFactory.DefaultPlayerFactory(),
                getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));
        renderer.getRenderModelScene().setBackgroundColor(getRenderBackgroundColor());
        return renderer;
    }

    protected void applyRenderer() {
        mPanoramaView.setRenderer(mRenderer);
    }

    protected GestureController createGestureController() {
        GestureController gestureController = new GestureController(AirApplication.getInstance(), null);
        // Gestures act on the model's first layer. The camera is attached only when the subclass
        // hook asks for it.
        gestureController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
        gestureController.setCamera(isGestureControllerNeedCamera() ? mRenderer.getRenderModel().getCamera() : null);
        // Gestures are off for flat playback even if the subclass enables them.
        gestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
        gestureController.setVerticalEnabled(true);
        gestureController.setHorizontalEnabled(true);
        return gestureController;
    }

    protected boolean isGestureControllerNeedCamera() {
        return true;
    }

    protected boolean isGestureControllerEnabled() {
        return true;
    }

    protected void applyGestureController() {
        if (mGestureController != null) {
            mRenderer.getControllerManager().addController(GestureController.class.getSimpleName(), mGestureController);
        }
    }

    protected HeadTrackerController createHeadTrackerController() {
        HeadTrackerController headTrackerController = new HeadTrackerController(getActivity());
        // Only spherical models become holders; for any other model the tracker is left without
        // holders.
        if (mRenderer.getRenderModel() instanceof SphericalRenderModel) {
            headTrackerController.setHolders(mRenderer.getRenderModel());
        }
        // disabled until head tracking is switched on
        headTrackerController.setEnabled(false);
        // The orientation is read again each time resources are built, so onDetach restores the
        // most recent capture.
        mActivityOrientation = getSupportScreenOrientation();
        headTrackerController.setScreenOrientation(mActivityOrientation);
        return headTrackerController;
    }

    protected int getSupportScreenOrientation() {
        return getActivity().getRequestedOrientation();
    }

    protected void applyHeadTrackerController() {
        if (mHeadTrackerController != null) {
            mRenderer.getControllerManager().addController(HeadTrackerController.class.getSimpleName(), mHeadTrackerController);
        }
    }

    /**
     * Called from playSource only when the render model type changes, after the controllers are
     * rebound and before resetSettings.
     */
    protected void applySecondaryRenderModel() {
        // Override if needed
    }

    protected void applyPlayerDelegate() {
        // This reference is borrowed from the renderer and is dropped in destoryPlayerResources
        // together with the renderer.
        mPlayerDelegate = mRenderer.getTextureHolder().getPlayerDelegate();
        mPlayerDelegate.setOnPreparedListener(new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer player) {
                // Forces a texture refresh before starting, then sets every prepared video to
                // loop.
                mRenderer.getTextureHolder().setForceUpdateTexture(true);
                player.start();
                player.setLooping(true);
            }
        });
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
            public void onPositionChanged(long position, long duration) {
                // Stored before notifying, so the listener can also read the getters during the
                // callback.
                mVideoCurrentPosition = position;
                mVideoTotalDuration = duration;
                if (mBasicPreviewFragmentListener != null) {
                    mBasicPreviewFragmentListener.onVideoProgressChanged(position, duration);
                }
            }
        });
    }

    protected void applyLoadSourceListener() {
        mRenderer.getSourceManager().setOnLoadSourceListener(new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                // Both outcomes clear the loading flag through setLoadingSource, so the listener
                // is told either way; an error additionally triggers onSourceLoadError.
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

    /**
     * Used only when the renderer is created; later changes go through setRenderEffectStrategy.
     */
    protected IRenderEffectStrategy getRenderEffectStrategy() {
        return new FishEyeStrategy();
    }

    /**
     * Builds a new model and does not install it. Panoramic spherical: a source with an offset
     * gives SphericalStitchModel, otherwise SphericalModel. Panoramic non-spherical: offset plus a
     * non-image type gives ShaderPlanarStitchModel, offset plus an image gives PlanarStitchModel,
     * and no offset gives PlanarModel. A null source from an unrecognised url falls back to the
     * non-stitch model.
     */
    protected RenderModel getRenderModel(String id) {
        RenderModel renderModel;
        if (mPlayAsPanorama) {
            ISource source = SourceFactory.create(mUrl);
            if (needSpherical()) {
                renderModel = source != null && source.hasOffset() ? new SphericalStitchModel(id) : new SphericalModel(id);
            } else {
                renderModel = source != null && source.hasOffset() ? source.getType() != SOURCE_TYPE.IMAGE ? new ShaderPlanarStitchModel(id) :
                        new PlanarStitchModel(id) : new PlanarModel(id);
            }
        } else {
            ARMetadata metadata = SystemUtils.getARMetadata(mUrl);
            int width = metadata.getWidth();
            int height = metadata.getHeight();
            // Multiplying by 1.0f forces float division. For 1920x1080 the ratio is 1.777…, so the
            // plane is 4 wide and 2.25 high; integer division would give 1 and a 4x4 plane.
            float ratio = width * 1.0f / height;
            renderModel = new PlanarModel(id, 4f, 4f / ratio);
            ((PlanarModel) renderModel).setCameraAutoAdaptive(true);
        }
        return renderModel;
    }

    /**
     * The id is unused here but lets subclasses build a screen tied to the renderer.
     */
    protected BaseScreen getRenderScreen(String id) {
        return new SingleScreen();
    }

    protected boolean needSpherical() {
        return true;
    }

    protected float getRenderFrameRate() {
        return 60f;
    }

    /**
     * The view's own background is opaque black, while the render scene defaults to transparent on
     * top of it.
     */
    protected int getPanoramaViewBackgroundColor() {
        return Color.parseColor("#000000");
    }

    protected int getRenderBackgroundColor() {
        return Color.TRANSPARENT;
    }

    // </editor-fold>

    // <editor-fold desc="playback functions">

    public void playSource(String url) {
        // Defaults to panoramic playback.
        playSource(url, true);
    }

    public void playSource(String url, boolean playAsPanorama) {
        // An unrecognized url is ignored and all state stays unchanged. A fragment made without
        // arguments (onCreate allows it) plays without keeping the source in them.
        ISource source = SourceFactory.create(url);
        if (source == null) {
            return;
        }
        // Stored before getRenderModel, which reads both fields to pick the model.
        mUrl = url;
        mPlayAsPanorama = playAsPanorama;
        mIsUserPaused = false;
        // Keeping the arguments current lets onCreate restore this source if the fragment is
        // recreated.
        if (getArguments() != null) {
            getArguments().putString("pano_fragment_source_file_path", mUrl);
            getArguments().putBoolean("pano_fragment_play_as_panorama", mPlayAsPanorama);
        }
        // Stays true until the load listener reports that loading finished or failed.
        setLoadingSource(true);
        // When typeEquals says the current model already matches, this instance is discarded and
        // the existing model is reused, so only the source restarts.
        RenderModel model = getRenderModel(mRenderer.getId());
        if (mRenderer.getRenderModel().typeEquals(model)) {
            mRenderModel = mRenderer.getRenderModel();
            mRenderer.getSourceManager().start(source);
            // reset parameters
            resetSettings();
            // call after finish job
            afterRenderModelReplaced();
        } else {
            // mRenderModel points at the new model before the renderer actually switches, so
            // resetSettings below applies settings to the model about to be installed.
            mRenderModel = model;
            // reset mGestureController
            mGestureController.setHolders(model.getLayerAt(0));
            mGestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
            if (isGestureControllerNeedCamera()) {
                mGestureController.setCamera(model.getCamera());
            } else {
                mGestureController.setCamera(null);
            }
            // reset mHeadTrackerController
            if (model instanceof SphericalRenderModel) {
                // For a non-spherical model the head tracker keeps its previous holders.
                mHeadTrackerController.setHolders(model);
            }

            applySecondaryRenderModel();

            // reset parameters
            resetSettings();
            // real change model
            mRenderer.setRenderModelAndStartSource(model, source, new ACallback() {
                @Override
                public void callback() {
                    // call after finish job
                    afterRenderModelReplaced();
                }
            });
        }
    }

    /**
     * Each step forces its setting from the file or from the stored flag. Gyro auto only acts on
     * still images and antishake only on non-images, while the logo default skips .jpeg, .jpg and
     * .mp4 files; in those cases the previous value stays in place.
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
        // Last step
        setRenderEffectStrategyDefault();
    }

    /**
     * A hook with no default work; it runs once the model is in place, on both the reuse path and
     * the swap path.
     */
    protected void afterRenderModelReplaced() {
    }

    /**
     * Every call notifies the listener, even without a change, and the listener reads the new
     * state through isLoadingSource.
     */
    protected void setLoadingSource(boolean flag) {
        mIsLoadingSource = flag;
        if (mBasicPreviewFragmentListener != null) {
            mBasicPreviewFragmentListener.onSourceLoadStatusChanged();
        }
    }

    public boolean isLoadingSource() {
        return mIsLoadingSource;
    }

    public void seekTo(int position) {
        // Ignored until createResources has fetched a player delegate.
        if (mPlayerDelegate != null) {
            mPlayerDelegate.seekTo(position);
        }
    }

    public void pause(boolean isUserPaused) {
        // Does nothing unless the player is playing, so the flag is not overwritten when pause is
        // called again on a stopped player.
        if (mPlayerDelegate != null && mPlayerDelegate.isPlaying()) {
            mIsUserPaused = isUserPaused;
            mPlayerDelegate.pause();
        }
    }

    public void resume() {
        // Clears the user pause flag only when a resume actually happens.
        if (mPlayerDelegate != null && !mPlayerDelegate.isPlaying()) {
            mIsUserPaused = false;
            mPlayerDelegate.resume();
        }
    }

    public void resetPlayer() {
        // The same player object is destroyed and then initialised again, while the delegate keeps
        // its reference to it.
        if (mPlayerDelegate != null && mPlayerDelegate.getPlayer() != null) {
            mPlayerDelegate.getPlayer().destroy();
            mPlayerDelegate.getPlayer().initPlayer();
        }
    }

    public boolean isPlaying() {
        return mPlayerDelegate != null ? mPlayerDelegate.isPlaying() : false;
    }

    public long getVideoCurrentPosition() {
        return mVideoCurrentPosition;
    }

    public long getVideoTotalDuration() {
        return mVideoTotalDuration;
    }

    public boolean isSourceNull() {
        // True before the first source loads and after destoryPlayerResources.
        return mRenderer == null || mRenderer.getSourceManager().getCurrentSource() == null;
    }

    public void setVolume(float volume) {
        // This and the three getters below need createResources to have run, with no
        // destoryPlayerResources call since.
        mPlayerDelegate.setVolume(volume);
    }

    public float getVolume() {
        return mPlayerDelegate.getVolume();
    }

    public double getFov() {
        // Read from the camera of the model that is currently installed, which during a swap may
        // still be the old one.
        return mRenderer.getRenderModel().getCamera().getFieldOfView();
    }

    public double getDistance() {
        return mRenderer.getRenderModel().getCamera().getZ();
    }

    // </editor-fold>

    // get functions

    public GestureController getGestureController() {
        return mGestureController;
    }

    // <editor-fold desc="Listener">

    public void setBasicPreviewFragmentReadyListener(IBasicPreviewFragmentReadyListener readyListener) {
        mBasicPreviewFragmentReadyListener = readyListener;
    }

    public void setBasicPreviewFragmentListener(IBasicPreviewFragmentListener listener) {
        mBasicPreviewFragmentListener = listener;
    }

    public interface IBasicPreviewFragmentListener {
        void onSourceLoadStatusChanged();

        void onSourceLoadError();

        void onRenderSurfaceSizeChanged(int width, int height);

        void onVideoPlaying();

        void onVideoPaused();

        void onVideoStopped();

        void onVideoProgressChanged(long position, long duration);
    }

    public interface IBasicPreviewFragmentReadyListener {
        void onFragmentReady();
    }

    // </editor-fold>

    public void destoryPlayerResources() {
        // The view is removed and nulled only when the layout exists; a null mPanoramaView is what
        // makes onResume rebuild everything.
        if (mFrameLayout != null) {
            mFrameLayout.removeView(mPanoramaView);
            mPanoramaView = null;
        }
        if (mRenderer != null) {
            // Releases the renderer's resources before its reference is dropped.
            mRenderer.onDestroy();
            mRenderer = null;
        }
        // mFrameLayout is kept, so a later createResources can add a fresh PanoramaView to it.
        mPlayerDelegate = null;
        mRenderModel = null;
        mGestureController = null;
        mHeadTrackerController = null;
        mVideoAntiShakeController = null;
    }

    // <editor-fold desc="功能开关">

    // <editor-fold desc="陀螺仪开关">

    public void setGyroAutoDefault() {
        // Applies only when SystemUtils.isJpegOrPngOrInsp matches; for other files the flag keeps
        // its previous value.
        if (SystemUtils.isJpegOrPngOrInsp(mUrl)) {
            setGyroAutoEnabled(ApplyAttributeUtils.isGyroAutoEnabledByFile(mUrl), true);
        }
    }

    public void setGyroAutoEnabled(boolean isEnabled, boolean isForce) {
        // The common pattern: isForce skips the change check, and the cached field is updated
        // before the value reaches ApplyAttributeUtils.
        if (isForce || mIsGyroAutoEnabled != isEnabled) {
            mIsGyroAutoEnabled = isEnabled;
            ApplyAttributeUtils.setGyroAutoEnabled(isEnabled, mRenderModel, mUrl);
        }
    }

    public boolean isGyroAutoEnabled() {
        return mIsGyroAutoEnabled;
    }

    // </editor-fold>

    // <editor-fold desc="陀螺仪调节">

    public void setGyroManualDefault() {
        setGyroManualMatrix4(ApplyAttributeUtils.getGyroManualDataByFile(mUrl), true);
    }

    public void setGyroManualMatrix4(Matrix4 matrix4, boolean isForce) {
        // With isForce the equals call is skipped; without it mGyroManualMatrix must already hold
        // a matrix, as setGyroManualDefault leaves it during playSource.
        if (isForce || !mGyroManualMatrix.equals(matrix4)) {
            mGyroManualMatrix = matrix4;
            ApplyAttributeUtils.setGyroManual(matrix4, mRenderModel);
        }
    }

    public Matrix4 getGyroManualMatrix4() {
        return mGyroManualMatrix;
    }

    // </editor-fold>

    // <editor-fold desc="LOGO">

    public void setLogoDefault() {
        // The check is case-insensitive, so "PIC.JPG" lowercases to "pic.jpg" and is skipped,
        // keeping whatever logo was set before.
        if (!(mUrl.toLowerCase().endsWith(".jpeg") || mUrl.toLowerCase().endsWith(".jpg") || mUrl.toLowerCase().endsWith(".mp4"))) {
            setLogo(AirLogoManager.getInstance().getCurrentLogo(), true);
        }
    }

    public void setLogo(Logo logo, boolean isForce) {
        // Compared by reference, so an equal but distinct Logo object is still applied.
        if (isForce || mLogo != logo) {
            mLogo = logo;
            // needSpherical and the renderer id are passed so the logo is built for the same kind
            // of model.
            ApplyAttributeUtils.setLogo(logo, AirApplication.getInstance(), needSpherical(), mRenderer.getId(), mRenderModel);
        }
    }

    public Logo getLogo() {
        return mLogo;
    }

    public void removeLogo(boolean isForce) {
        // Without force, the logo is removed only when one is set.
        if (isForce || mLogo != null) {
            mLogo = null;
            ApplyAttributeUtils.removeLogo(mRenderModel);
        }
    }

    //</editor-fold>

    // <editor-fold desc="Custom Style">

    public void setStyleFilterDefault() {
        setStyleFilter(ApplyAttributeUtils.getStyleFilterByFile(mUrl), true);
    }

    public void setStyleFilter(StyleFilter style, boolean isForce) {
        if (isForce || mStyleFilter != style) {
            mStyleFilter = style;
            // Unlike the gyro and logo settings, the filter goes to the renderer rather than to
            // the model.
            ApplyAttributeUtils.setStyleFilter(mStyleFilter, mRenderer);
        }
    }

    public StyleFilter getStyleFilter() {
        return mStyleFilter;
    }

    // </editor-fold>

    // <editor-fold desc="Beauty Filter">

    public void setBeautyFilterDefault() {
        setBeautyFilterLevel(ApplyAttributeUtils.getBeautyFilterLevelByFile(mUrl), true);
    }

    public void setBeautyFilterLevel(int level, boolean isForce) {
        if (isForce || mBeautyFilterLevel != level) {
            mBeautyFilterLevel = level;
            ApplyAttributeUtils.setBeautyFilterLevel(level, mRenderer);
        }
    }

    public int getBeautyFilterLevel() {
        return mBeautyFilterLevel;
    }

    // </editor-fold>

    // <editor-fold desc="防抖">

    public void setAntishakeDefault() {
        // A new antishake controller is built for each non-image source and bound to the current
        // player, so mPlayerDelegate must already exist.
        if (!SystemUtils.isJpegOrPngOrInsp(mUrl)) {
            mVideoAntiShakeController = new VideoAntiShakeController(mUrl, mPlayerDelegate.getPlayer());
            setAntishakeEnabled(ApplyAttributeUtils.isAntishakeEnabledByFile(mUrl), true);
        }
    }

    public void setAntishakeEnabled(boolean isEnabled, boolean isForce) {
        if (isForce || mIsAntishakeEnabled != isEnabled) {
            mIsAntishakeEnabled = isEnabled;
            // The controller is null for images, because setAntishakeDefault creates one only for
            // other files.
            ApplyAttributeUtils.setAntishakeEnabled(isEnabled, mRenderer, mVideoAntiShakeController);
        }
    }

    public boolean isAntiShakeEnabled() {
        return mIsAntishakeEnabled;
    }

    // </editor-fold>

    // <editor-fold desc="去紫边">

    public void setRemovePurpleDefault() {
        // The per-file value is reapplied on every playSource.
        setRemovePurpleEnabled(ApplyAttributeUtils.isRemovePurpleEnabledByFile(mUrl), true);
    }

    public void setRemovePurpleEnabled(boolean isEnabled, boolean isForce) {
        if (isForce || mIsRemovePurpleEnabled != isEnabled) {
            mIsRemovePurpleEnabled = isEnabled;
            ApplyAttributeUtils.setRemovePurpleEnabled(isEnabled, mRenderer);
        }
    }

    public boolean isRemovePurpleEnabled() {
        return mIsRemovePurpleEnabled;
    }

    // </editor-fold>

    // <editor-fold desc="Watermark">

    public void setWatermarkEnabled(boolean isEnabled, boolean isForce) {
        if (isForce || mIsWatermarkEnabled != isEnabled) {
            // With no renderer the flag stays unchanged, so a later call can still apply it;
            // resetSettings does not reset the watermark.
            if (mRenderer != null) {
                mIsWatermarkEnabled = isEnabled;
                ApplyAttributeUtils.setWatermarkEnabled(isEnabled, mRenderer);
            }
        }
    }

    public boolean isWatermarkEnabled() {
        return mIsWatermarkEnabled;
    }

    // </editor-fold>

    // <editor-fold desc="HeadTracker">

    public void setHeadTrackerDefault() {
        // Reapplies the stored flag, which came from the arguments or from the last setter call,
        // to the newly bound controllers.
        setHeadTrackerEnabled(mIsHeadTrackerEnabled, true);
    }

    public void setHeadTrackerEnabled(boolean isEnabled, boolean isForce) {
        if (isForce || mIsHeadTrackerEnabled != isEnabled) {
            mIsHeadTrackerEnabled = isEnabled;
            // The stored flag keeps the requested value, but the applied value also needs
            // panoramic playback: true with flat playback stores true and applies false.
            ApplyAttributeUtils.setHeadTrackerEnabled(mPlayAsPanorama && isEnabled, mGestureController, mHeadTrackerController);
        }
    }

    public boolean isHeadTrackerEnabled() {
        return mIsHeadTrackerEnabled;
    }

    // </editor-fold>

    // <editor-fold desc="VR">

    public void setVRDefault() {
        // Reapplies the stored VR flag in the same way head tracking is reapplied just before it.
        setVREnabled(mIsVREnabled, true);
    }

    public void setVREnabled(boolean isEnabled, boolean isForce) {
        if (isForce || mIsVREnabled != isEnabled) {
            mIsVREnabled = isEnabled;
            // VR receives the head tracker flag and the captured orientation, so the head tracker
            // must be applied before it, as resetSettings does.
            ApplyAttributeUtils.setVRModeEnabled(mPlayAsPanorama && isEnabled, getActivity(), mIsHeadTrackerEnabled, mRenderer, mGestureController, mHeadTrackerController, mActivityOrientation);
        }
    }

    public boolean isVREnabled() {
        return mIsVREnabled;
    }

    // </editor-fold>

    // <editor-fold desc="效果模式">

    public void setRenderEffectStrategyDefault() {
        // Reapplies the last strategy without animation; while none has been set, the null field
        // makes the setter return without effect.
        setRenderEffectStrategy(mRenderEffectStrategy, false, true);
    }

    public void setRenderEffectStrategy(IRenderEffectStrategy renderEffectStrategy, boolean isAnimate, boolean isForce) {
        // A null strategy is ignored, and the current one stays in effect.
        if (renderEffectStrategy == null) {
            return;
        }
        // Compared with equals, so an equal strategy is reapplied only when forced.
        if (isForce || !renderEffectStrategy.equals(mRenderEffectStrategy)) {
            mRenderEffectStrategy = renderEffectStrategy;
            ApplyAttributeUtils.setEffectStrategy(mRenderer, renderEffectStrategy, isAnimate);
        }
    }

    // </editor-fold>

    // </editor-fold>

    // <editor-fold desc="Views">

    public void setInterceptTouchEvent(boolean set) {
        // Requires the PanoramaView to exist, which it does not after destoryPlayerResources.
        mPanoramaView.setInterceptTouchEvent(set);
    }

    public void setCornerRadius(int radius) {
        // Applied to the frame layout, so both the panorama and the overlay are cropped.
        SystemUtils.cropViewByCornerRadius(mFrameLayout, radius);
    }

    // </editor-fold>
}
