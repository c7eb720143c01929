/*
 * Hosts a panoramaView and builds a panoramic renderer around it, then plays sources through that
 * renderer with a logo sticker, gyro and Euler calibration, and saved filters. initPano must run
 * first: it records whether the initial model is the stitched kind, builds the renderer, model,
 * screen and gesture controller, and sets inited, without which playSource throws. On each
 * playSource the model is swapped between stitched and plain spherical when the new source's
 * offset flag differs from the previous source's. applySource then starts the source, calibrates,
 * updates the logo and reapplies filters. Protected init* and need* hooks let subclasses change
 * strategy, player, model, screen, frame rate and logo or filter behavior, while work on GL
 * objects is queued to the render thread with internalOfferTask.
 */
package com.melsatra.insta360air.widget.pano;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.ResumeFilterEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.work.LogoManager;
import com.melsatra.insta360air.service.work.filter.beautify.BeautifyFilter;
import com.melsatra.insta360air.service.work.filter.beautify.BeautifyFilterManager;
import com.melsatra.insta360air.service.work.filter.style.StyleFilter;
import com.melsatra.insta360air.service.work.filter.style.StyleFilterManager;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.ui.common.FilterRenderingHelper;
import com.melsatra.insta360air.ui.setting.logo.Logo;

import org.greenrobot.eventbus.EventBus;
import org.rajawali3d.Object3D;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.postprocessing.passes.RmPurplePass;
import org.rajawali3d.util.OnFPSUpdateListener;

@LayoutId(R.layout.widget_pano_full_display)
public class PanoDisplay extends FrameLayout implements ISurfacePlayer.OnPreparedListener {

    public static final Logger logger = Logger.getLogger(PanoDisplay.class);

    protected Context context;

    /**
     * Set only after initPanorama completes; playSource checks it and throws until then.
     */
    protected boolean inited;

    /**
     * Current sphere model; changeProperModel replaces it when the offset flag changes between
     * sources, so a reference held across playSource calls can go stale.
     */
    protected RenderModel mPanoRenderModel;

    /**
     * Holds the logo sticker only when a custom logo produced a SphericalStickerModel; set to null
     * when a built-in logo is appended.
     */
    protected SphericalStickerModel mSphericalStickerModel;

    protected Insta360PanoRenderer mPanoRenderer;
    protected BaseScreen mScreen;
    protected IRenderEffectStrategy mPanoEffectStrategy;
    protected PlayerDelegate mPlayerDelegate;
    protected GestureController mPanoGestureController;
    protected ISurfacePlayer mSurfacePlayer;

    /*
    Filter
     */
    protected FilterRenderingHelper filterRenderingHelper;

    /**
     * Created asynchronously by a task queued on the render thread, so it stays null until that
     * task has run.
     */
    private RmPurplePass mRmPurplePass;


    public PanoDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The @LayoutId layout is injected first so that ButterKnife.bind on the next line can
        // find the required panoramaView child.
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
    }

    public void initPano(boolean hasOffset) {
        // Stored before initPanorama because initPanoRenderModel reads initHasOffset to choose
        // between SphericalStitchModel and SphericalModel.
        this.initHasOffset = hasOffset;
        initPanorama();
        this.inited = true;
    }

    /**
     * *****************************************************
     * <p>
     * Panorama Init
     * <p>
     * ******************************************************
     */
    @Bind(R.id.panoramaView)
    PanoramaView panoramaView;
    private int frameRate;

//------------------------------------------------------------------------------------------------
    /*
    初始化
     */

    protected void initPanorama() {
        // Frame rate comes from the overridable initPanoFrameRate hook, 60 by default.
        panoramaView.setFrameRate(initPanoFrameRate());
        panoramaView.setRenderMode(0);
        // The renderer must exist before it is attached to the view, and initPanoController needs
        // the model created here for its camera; the filter helper is built last because it wraps
        // the finished renderer.
        initPanoRenderer();
        panoramaView.setRenderer(mPanoRenderer);
        initPanoController();
        filterRenderingHelper = new FilterRenderingHelper(mPanoRenderer);
    }

    public GestureController getPanoGestureController() {
        return mPanoGestureController;
    }
//------------------------------------------------------------------------------------------------

    protected double initPanoFrameRate() {
        return 60;
    }

    protected void initPanoRenderer() {
        mPanoRenderer = new Insta360PanoRenderer(context);

        mPanoEffectStrategy = initPanoEffectStrategy();
        IPlayerFactory playerFactory = initPanoPlayerFactory();
        mPanoRenderModel = initPanoRenderModel();
        mScreen = initPanoScreen();

        // Each part comes from a protected hook; the model hook runs after mPanoRenderer is
        // assigned because it needs the renderer id.
        mPanoRenderer.init(mPanoEffectStrategy, playerFactory, mPanoRenderModel, mScreen);

        // The purple-removal pass has to be created on the render thread
        mPanoRenderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                mRmPurplePass = new RmPurplePass(mPanoRenderer.getId());
            }
        });

        mPlayerDelegate = mPanoRenderer.getTextureHolder().getPlayerDelegate();
        // With this view as prepared listener, onPrepared starts each source this delegate
        // prepares.
        mPlayerDelegate.setOnPreparedListener(this);

        // FPS updates are only logged.
        mPanoRenderer.setFPSUpdateListener(new OnFPSUpdateListener() {
            @Override
            public void onFPSUpdate(double fps) {
                logger.d("mPanoRenderer fps:" + fps);
            }
        });
    }

    @Override
    public void onPrepared(ISurfacePlayer surfacePlayer) {
        // Playback loops and starts as soon as the player reports it is prepared, with no separate
        // start call.
        surfacePlayer.setLooping(true);
        surfacePlayer.start();
    }

    protected void initPanoController() {
        // Bound to the initial model's camera; changeProperModel rebinds holders and camera when
        // the model is replaced.
        mPanoGestureController = new GestureController(context, mPanoRenderModel.getCamera());
        mPanoGestureController.setHolders(mPanoRenderModel);
        mPanoGestureController.setEnabled(true);

        // Registered with the renderer's controller manager under the class's simple name.
        mPanoRenderer.getControllerManager().addController(GestureController.class.getSimpleName(), mPanoGestureController);
    }

    protected IRenderEffectStrategy initPanoEffectStrategy() {
        return new FishEyeStrategy();
    }

    protected IPlayerFactory initPanoPlayerFactory() {
        return new IPlayerFactory.DefaultPlayerFactory(IPlayerFactory.DefaultPlayerFactory.TYPE_ARPLAYER);
    }

    protected RenderModel initPanoRenderModel() {
        // Stitched model for offset sources, plain spherical otherwise, both built with the
        // renderer id.
        return initHasOffset ? new SphericalStitchModel(mPanoRenderer.getId()) : new SphericalModel(mPanoRenderer.getId());
    }

    protected BaseScreen initPanoScreen() {
        return new SingleScreen();
    }
//------------------------------------------------------------------------------------------------
    /*
    播放本地源
     */

    protected ISource currentSource;

    /**
     * Need pre init part's panorama first
     *
     */
    public void setOnLoadSourceListener(OnLoadSourceListener onLoadSourceListener) {
        mPanoRenderer.getSourceManager().setOnLoadSourceListener(onLoadSourceListener);
    }

    protected boolean initHasOffset;

    public void playSource(final ISource source) {
        // Renderer and model do not exist before initPano, so calls before it are rejected.
        if (!inited) {
            throw new RuntimeException("Please initPano first !");
        }
        // The model in use before any swap is captured so applySource can remove the logo from it.
        final RenderModel oldModel = mPanoRenderModel;
        // No swap on the first call because currentSource is still null, so the model picked by
        // initPano's hasOffset stays; e.g. initPano(false) followed by offset sources keeps the
        // plain SphericalModel until a source with a different flag arrives.
        if (needChangeModel(source)) {
            // The old model is hidden at once; on this branch applySource runs from the callback
            // handed to replaceRenderModel instead of immediately.
            mPanoRenderModel.setVisible(false);
            mPanoRenderModel = changeProperModel(source, new ACallback() {
                @Override
                public void callback() {
                    applySource(oldModel, source);
                }
            });
        } else {
            applySource(oldModel, source);
        }
        // Kept for the next call's needChangeModel comparison.
        currentSource = source;
    }

    private void applySource(RenderModel oldModel, ISource source) {
        logger.d("PanoDisplay foo");
        // Starting the source makes it the source manager's current source, which getExtraData
        // reads in doCalibrate and resumeFilters.
        mPanoRenderer.getSourceManager().start(source);
        doCalibrate();
        // When onlyAllowOnceForLogo is false, which is the default, the logo is appended on every
        // call. Subclasses returning true get a single append per instance.
        if (needAppendLogo()) {
            logger.d("PanoDisplay onlyAllowOnceForLogo " + onlyAllowOnceForLogo());
            logger.d("PanoDisplay logoAlreadySet " + logoAlreadySet);
            if (!onlyAllowOnceForLogo() || !logoAlreadySet) {
                appendLogo(oldModel, mPanoRenderModel);
                logoAlreadySet = true;
            }
        } else {
            // When a subclass turns logos off, the logo is still removed from the old model so it
            // does not carry over.
            removeLogo(oldModel);
        }
        if (needResumeFilters()) {
            resumeFilters();
        }
    }

    private boolean needChangeModel(ISource source) {
        // True only when a previous source exists and its hasOffset differs from the new source's.
        return currentSource != null && currentSource.hasOffset() != source.hasOffset();
    }

    protected RenderModel changeProperModel(ISource source, final ACallback callback) {
        RenderModel model;
        if (source.hasOffset()) {
            model = new SphericalStitchModel(mPanoRenderer.getId());
        } else {
            model = new SphericalModel(mPanoRenderer.getId());
        }
        // The renderer swaps models and later invokes callback, while the gesture controller is
        // pointed at the new model and its camera straight away.
        mPanoRenderer.replaceRenderModel(model, callback);
        mPanoGestureController.setHolders(model);
        mPanoGestureController.setCamera(model.getCamera());
        return model;
    }

    /**
     * Logo
     */

    private boolean logoAlreadySet;

    protected boolean needAppendLogo() {
        return true;
    }

    protected boolean onlyAllowOnceForLogo() {
        return false;
    }

    protected String getLogoStickerName() {
        // Tied to the renderer id, e.g. id 3 gives logo_3, so removeLogo and appendLogo2 address
        // the same sticker.
        return "logo" + "_" + mPanoRenderer.getId();
    }

    protected void removeLogo(RenderModel oldModel) {
        logger.d("removeLogo");
        String logoStickerName = getLogoStickerName();
        // The sticker entry is dropped from the manager, and the scene object found under the same
        // name is destroyed later on the render thread.
        oldModel.getStickerManager().removeSticker(logoStickerName);

        final Object3D oldObject3D = oldModel.getChildByName(logoStickerName);
        if (oldObject3D != null) {
            mPanoRenderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    oldObject3D.destroy();
                }
            });
        }
    }

    public void appendLogo2(RenderModel newModel) {
        Logo logo = LogoManager.getInstance().getCurrentLogo();

        // Custom logos are looked up by string id and carry their own angle, rotation and alpha;
        // built-in logos use a resource id and fixed placement.
        if (logo.isCustomLogo()) {
            String logoId = logo.getLogoId();
            String logoStickerName = getLogoStickerName();
            // With a null id nothing is added and mSphericalStickerModel keeps its previous value.
            if (logoId != null) {
                ISticker stickerModel = createLogoSticker(logoId, logoStickerName);
                newModel.getStickerManager().addSticker(logoStickerName, stickerModel);
                if (stickerModel instanceof SphericalStickerModel) {
                    mSphericalStickerModel = (SphericalStickerModel) stickerModel;
                }
            }
        } else {
            Integer logoId = logo.getLogoResId();
            String logoStickerName = getLogoStickerName();
            if (logoId != null) {
                ISticker stickerModel = createLogoSticker(logoId, logoStickerName);
                newModel.getStickerManager().addSticker(logoStickerName, stickerModel);
                mSphericalStickerModel = null;
            }
        }
        logger.d("appendLogo2");
    }

    protected ISticker createLogoSticker(String logoId, String logoStickerName) {
        Logo logo = LogoManager.getInstance().getLogo(logoId);
        // Angle is scaled by 0.65, e.g. a logo angle of 50 becomes 32.5, the same value the
        // built-in logo uses; the sticker is placed along Vector3.NEG_Y.
        return StickerFactory.createByAngle(getContext(), mPanoRenderer.getId(),
                logoStickerName, logoId, 0.65 * logo.getAngle(), Vector3.NEG_Y,
                logo.getRotation(), logo.getAlpha());
    }

    protected ISticker createLogoSticker(Integer logoId, String logoStickerName) {
        // Fixed values for built-in logos: angle 32.5, rotation 90 and alpha 1.
        return StickerFactory.createByAngle(getContext(), mPanoRenderer.getId(),
                logoStickerName, logoId, 32.5, Vector3.NEG_Y, 90, 1f);
    }

    protected void appendLogo(RenderModel oldModel, RenderModel newModel) {
        logger.d("appendLogo");
        // Removal runs before the append, so when old and new are the same model, as in resetLogo,
        // the existing sticker and object are cleared before the current logo is added.
        removeLogo(oldModel);
        appendLogo2(newModel);
    }

//------------------------------------------------------------------------------------------------
    /*
    矫正
     */
    protected void doCalibrate() {
        // Gyro correction needs extra data; useManualFix is called regardless and checks for null
        // itself.
        ExtraDataOperator.Data data = getExtraData();
        if (data != null) {
            useGyro(data);
        }
        useManualFix(data);
    }

    protected void useGyro(ExtraDataOperator.Data data) {
        if (data.getExtraData().isGyroEnabled() == false) {
            // An identity post-matrix clears any gyro rotation left from an earlier source when
            // this one has gyro disabled.
            mPanoRenderModel.setPostMatrixOnGLThread(mPanoRenderer, new Matrix4());
        } else {
            // The recorded gyro quaternion becomes the post-matrix rotation, applied on the GL
            // thread.
            CImageGyroController conObject = new CImageGyroController(data.getInfo().getGyro().getGyro());
            Matrix4 postMatrix = conObject.getGyroQuaternion().toRotationMatrix();
            mPanoRenderModel.setPostMatrixOnGLThread(mPanoRenderer, postMatrix);
        }
    }

    protected void useManualFix(ExtraDataOperator.Data data) {
        // Without Euler data the pre-matrix is left untouched, so a pre-matrix set for an earlier
        // source stays.
        if (data != null && data.getExtraData().getEuler() != null) {
            ExtraDataOperator.Data.ExtraData.Euler euler = data.getExtraData().getEuler();
            Matrix4 preMatrix = GestureController.getMatrixFromEuler(euler);
            mPanoRenderModel.setPreMatrixOnGLThread(mPanoRenderer, preMatrix);
        }
    }

    public void setRmPurple(final boolean isCheck) {
        // Post-processing passes are changed on the render thread.
        mPanoRenderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                if (isCheck) {
                    // Removing first keeps the pass from being inserted twice when enabled again;
                    // it goes in at index 1 of the pass chain.
                    if (mRmPurplePass != null) {
                        mPanoRenderer.getPostProcessingManager().removePass(mRmPurplePass);
                    }
                    mPanoRenderer.getPostProcessingManager().insertPass(1, mRmPurplePass);
                } else if (mRmPurplePass != null) {
                    mPanoRenderer.getPostProcessingManager().removePass(mRmPurplePass);
                }
            }
        });
    }

//------------------------------------------------------------------------------------------------
    /*
    滤镜
     */
    protected boolean needResumeFilters() {
        return true;
    }

    protected ExtraDataOperator.Data getExtraData() {
        // Extra data is keyed by the string form of the current source's data, so the source
        // manager must have started the source first.
        String url = mPanoRenderer.getSourceManager().getCurrentSource().getData().toString();
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(url);
        return data;
    }

    protected void resumeFilters() {
        ExtraDataOperator.Data data = getExtraData();
        if (data != null) {
            ExtraDataOperator.Data.ExtraData extraData = data.getExtraData();
            if (extraData != null) {
                // Saved beauty and style filter names are resolved through their managers and
                // applied together through the helper.
                String beautifyFilterName = extraData.getBefilter();
                String styleFilterName = extraData.getFilter();
                BeautifyFilter beautifyFilter = BeautifyFilterManager.getInstance().findByName(beautifyFilterName);
                StyleFilter styleFilter = StyleFilterManager.getInstance().findByName(styleFilterName);
                logger.d("resumeFilters styleFilterName ", styleFilterName);
                logger.d("resumeFilters beautifyFilter ", beautifyFilter.getFilterName());
                logger.d("resumeFilters styleFilter ", styleFilter.getFilterName());
                filterRenderingHelper.setBeautyAndFilter(beautifyFilter.getGPUFilter(context), styleFilter.getGPUFilter(context));
                // One ResumeFilterEvent is posted per filter so subscribers can reflect the
                // restored choices.
                EventBus.getDefault().post(new ResumeFilterEvent(beautifyFilter));
                EventBus.getDefault().post(new ResumeFilterEvent(styleFilter));
            }
        }
    }
//------------------------------------------------------------------------------------------------

    public Insta360PanoRenderer getPanoRenderer() {
        return mPanoRenderer;
    }

    public void onContextPause() {
        // mPanoRenderer is null after onContextDestroy, so pause and resume do nothing from then
        // on.
        if (mPanoRenderer != null) {
            mPanoRenderer.pause();
            // The player delegate, when present, is paused together with rendering.
            if (mPanoRenderer.getTextureHolder().getPlayerDelegate() != null) {
                mPanoRenderer.getTextureHolder().getPlayerDelegate().pause();
            }
        }
    }

    public void onContextResume() {
        if (mPanoRenderer != null) {
            mPanoRenderer.resume();
            if (mPanoRenderer.getTextureHolder().getPlayerDelegate() != null) {
                mPanoRenderer.getTextureHolder().getPlayerDelegate().resume();
            }
        }
    }

    public void onContextDestroy() {
        if (mPanoRenderer != null) {
            mPanoRenderer.onDestroy();
            // Cleared so later pause and resume calls are skipped.
            mPanoRenderer = null;
        }
    }

    public void setPerspective(IRenderEffectStrategy effectStrategy) {
        // Switches strategy with the renderer's transition animation; FishEyeStrategy is the
        // default from initPanoEffectStrategy.
        mPanoRenderer.setRenderEffectStrategyWithAnimation(effectStrategy);
    }

    public PlayerDelegate getPlayerDelegate() {
        // Read fresh from the texture holder rather than from the mPlayerDelegate captured at
        // init.
        return mPanoRenderer.getTextureHolder().getPlayerDelegate();
    }

    public void resetLogo() {
        // Passing the current model as both old and new rebuilds the logo on it from LogoManager's
        // current logo.
        appendLogo(mPanoRenderModel, mPanoRenderModel);
    }
}
