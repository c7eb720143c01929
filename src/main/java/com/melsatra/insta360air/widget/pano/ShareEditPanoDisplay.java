/*
 * Keeps two render models, the base spherical one and a planar one built alongside it, and swaps
 * between them with setPlaner. playSource starts the source and then queues the rest of the setup
 * on the renderer: a transparent background, one logo per model, the gyro and manual-fix matrices
 * from the source's extra data, and the filters. The manual fix goes onto both models, so
 * switching views keeps the same correction. switchEditTypeEnabled stays false while a swap is in
 * progress and becomes true when it finishes, so callers poll isSwitchEditTypeEnabled.
 */
package com.melsatra.insta360air.widget.pano;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.work.LogoManager;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.setting.logo.Logo;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

/**
 * 分享编辑界面全景图
 */
@LayoutId(R.layout.widget_pano_full_display)
public class ShareEditPanoDisplay extends PanoDisplay {

    /**
     * planerRenderModel is built in initPanoRenderModel. currentModel records which model is
     * shown, and setPlaner compares it by reference against both models.
     */
    protected RenderModel planerRenderModel;
    protected RenderModel currentModel;
    private boolean isVideo;
    /**
     * Defaults to false, so it reads false until the first setPlaner call completes.
     */
    private boolean switchEditTypeEnabled;
    private boolean isPlaner;

    public ShareEditPanoDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores isVideo before delegating to the base initialisation.
     */
    public void initPano(boolean hasOffset, boolean isVideo) {
        this.isVideo = isVideo;
        super.initPano(hasOffset);
    }

    @Override
    protected RenderModel initPanoRenderModel() {
        // The planar model follows the same offset flag as the base: a stitch variant when there
        // is an offset, a plain one otherwise. currentModel starts as the model the base returns.
        if (initHasOffset) {
            planerRenderModel = new PlanarStitchModel(mPanoRenderer.getId());
        } else {
            planerRenderModel = new PlanarModel(mPanoRenderer.getId());
        }
        currentModel = super.initPanoRenderModel();
        return currentModel;
    }

    @Override
    protected void initPanoController() {
        // Both drag axes are enabled here, with no tap listener and no head tracker.
        mPanoGestureController = new GestureController(context, mPanoRenderModel.getCamera());
        mPanoGestureController.setEnabled(true);
        mPanoGestureController.setVerticalEnabled(true);
        mPanoGestureController.setHorizontalEnabled(true);
        mPanoGestureController.setHolders(mPanoRenderModel.getLayerAt(0));

        mPanoRenderer.getControllerManager().addController(GestureController.class.getSimpleName(), mPanoGestureController);
    }

    public void setVerticalEnabled(boolean enabled) {
        mPanoGestureController.setVerticalEnabled(enabled);
    }

    public Matrix4 getTraceMatrix() {
        return mPanoGestureController.getTraceMatrix();
    }

    public void setTraceModeEnabled(boolean isEnable) {
    }

    /**
     * getFov and getDistance read the camera of the renderer's current model, so they follow
     * whichever model setPlaner last installed.
     */
    public double getFov() {
        return mPanoRenderer.getRenderModel().getCamera().getFieldOfView();
    }

    public double getDistance() {
        return mPanoRenderer.getRenderModel().getCamera().getZ();
    }

    @Override
    public void playSource(ISource source) {
        // The source starts at once, and the rest of the setup is queued with internalOfferTask so
        // it runs later on the renderer.
        mPanoRenderer.getSourceManager().start(source);
        mPanoRenderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                logger.d("mPanoRenderer.internalOfferTask");

                // render model设置背景色
                mPanoRenderer.getRenderModelScene().setBackgroundColor(Color.TRANSPARENT);

                // The boolean selects the planar or spherical sticker and the name prefix. With
                // renderer id 3, the spherical logo is named logo1_3 and the planar one logo0_3.
                appendLogo(mPanoRenderModel, mPanoRenderModel, false);
                appendLogo(planerRenderModel, planerRenderModel, true);

                // The extra data is looked up by the source data's string form. The same object
                // feeds both the gyro and the manual-fix steps.
                ExtraDataOperator.Data d = ExtraDataOperator.getInstace().getData(source.getData().toString());

                useGyro(d);

                useManualFix(d);

                logger.i("zxz", "playSource resumeFilters before");
                resumeFilters();

            }
        });
    }

    public boolean togglePlay() {
        // Returns the new state: true after resuming, false after pausing.
        final boolean play;
        if (mPlayerDelegate.isPlaying()) {
            mPlayerDelegate.pause();
            play = false;
        } else {
            mPlayerDelegate.resume();
            play = true;
        }
        return play;
    }

    public void setPerspective(IRenderEffectStrategy strategy, boolean animate) {
        // Chooses between an animated change of the effect strategy and an immediate one.
        if (animate) {
            mPanoRenderer.setRenderEffectStrategyWithAnimation(strategy);
        } else {
            mPanoRenderer.setRenderEffectStrategy(strategy);
        }
    }

    private boolean usePlanerLogo;

    protected void appendLogo(RenderModel planarRenderModel, RenderModel renderModel, boolean usePlanerLogo) {
        // The flag is kept in a field so that any call back into getLogoStickerName or
        // createLogoSticker during super.appendLogo reads it.
        this.usePlanerLogo = usePlanerLogo;
        super.appendLogo(planarRenderModel, renderModel);
    }

    @Override
    protected String getLogoStickerName() {
        return "logo" + (usePlanerLogo ? 0 : 1) + "_" + mPanoRenderer.getId();
    }

    @Override
    protected ISticker createLogoSticker(String logoFilePath, String logoStickerName) {
        // A logo loaded from a file takes its angle, rotation and alpha from LogoManager's current
        // logo. The spherical version is also given Vector3.NEG_Y.
        Logo logo = LogoManager.getInstance().getCurrentLogo();

        ISticker sticker;
        if (usePlanerLogo) {
            logger.d("lyp", "createPlanarLogo " + logoStickerName);
            sticker = StickerFactory.createPlanarLogo(getContext(), mPanoRenderer.getId(), logoStickerName,
                    logoFilePath, logo.getAngle(), logo.getRotation(), logo.getAlpha());
        } else {
            logger.d("lyp", "createByAngle " + logoStickerName);
            sticker = StickerFactory.createByAngle(getContext(), mPanoRenderer.getId(), logoStickerName, logoFilePath, logo.getAngle(), Vector3.NEG_Y, logo.getRotation(), logo.getAlpha());
        }
        return sticker;
    }

    @Override
    protected ISticker createLogoSticker(Integer logoId, String logoStickerName) {
        // A logo from a resource id uses fixed values instead of the LogoManager settings. The
        // spherical branch also passes Vector3.NEG_Y and an alpha of 1.0f.
        ISticker sticker;
        if (usePlanerLogo) {
            logger.d("lyp", "createPlanarLogo " + logoStickerName);
            sticker = StickerFactory.createByAngle(getContext(), mPanoRenderer.getId(), logoStickerName, logoId, 32.5, 90f);
        } else {
            logger.d("lyp", "createByAngle " + logoStickerName);
            sticker = StickerFactory.createByAngle(getContext(), mPanoRenderer.getId(), logoStickerName, logoId, 32.5, Vector3.NEG_Y, 90f, 1.0f);
        }
        return sticker;
    }

    public void setGyroEnabled(boolean isApply) {
        // Same as the player view: disabling sets the post matrix to identity, and enabling builds
        // a rotation from the gyro data.
        if (!isApply) {
            mPanoRenderModel.setPostMatrixOnGLThread(mPanoRenderer, new Matrix4());
        } else {
            ExtraDataOperator.Data data = getExtraData();
            CImageGyroController mCImageGyroController = new CImageGyroController(data.getInfo().getGyro().getGyro());
            Matrix4 reverseMatrix = mCImageGyroController.getGyroQuaternion().toRotationMatrix();
            mPanoRenderModel.setPostMatrixOnGLThread(mPanoRenderer, reverseMatrix);
        }
    }

    @Override
    protected void useManualFix(ExtraDataOperator.Data data) {
        // Does nothing when there is no data or no Euler angles. The same matrix goes onto both
        // models, so a later setPlaner swap shows the same correction.
        if (data != null && data.getExtraData().getEuler() != null) {
            ExtraDataOperator.Data.ExtraData.Euler euler = data.getExtraData().getEuler();
            Matrix4 m = GestureController.getMatrixFromEuler(euler);
            mPanoRenderModel.setPreMatrixOnGLThread(mPanoRenderer, m);
            planerRenderModel.setPreMatrixOnGLThread(mPanoRenderer, m);
        }
    }

    public boolean isSwitchEditTypeEnabled() {
        logger.d("lyp", "switchEditTypeEnabled " + switchEditTypeEnabled);
        return switchEditTypeEnabled;
    }

    public synchronized void setPlaner(boolean isPlaner) {
        logger.d("lyp", "setPlaner " + isPlaner);
        // The flag is cleared first and set again by onSwitchModelDone. That happens inside the
        // replace callback when a swap is needed, or straight away when the requested model is
        // already current. For example, with the spherical model current, setPlaner(true) replaces
        // it, and the callback sets currentModel to planar and the flag to true.
        this.switchEditTypeEnabled = false;
        this.isPlaner = isPlaner;

        if (isPlaner) {
            if (currentModel == mPanoRenderModel) {
                mPanoRenderer.replaceRenderModel(planerRenderModel, new ACallback() {
                    @Override
                    public void callback() {
                        currentModel = planerRenderModel;
                        onSwitchModelDone();
                    }
                }, false);
            } else {
                onSwitchModelDone();
            }
        } else {
            if (currentModel == planerRenderModel) {
                mPanoRenderer.replaceRenderModel(mPanoRenderModel, new ACallback() {
                    @Override
                    public void callback() {
                        currentModel = mPanoRenderModel;
                        onSwitchModelDone();
                    }
                }, false);
            } else {
                onSwitchModelDone();
            }
        }
    }

    private void onSwitchModelDone() {
        logger.d("lyp", "Thread " + Thread.currentThread().getName());
        logger.d("lyp", "onSwitchModelDone " + switchEditTypeEnabled);
        logger.d("lyp", "currentModel " + currentModel);
        // Marks the swap as finished, so isSwitchEditTypeEnabled returns true.
        this.switchEditTypeEnabled = true;
    }
}
