/*
 * Applies a media file's saved view settings to an Insta360PanoRenderer: gyro orientation, manual
 * orientation, logo sticker, image filter, anti-shake and purple-boundary removal, plus head
 * tracking and VR mode. Each "Default" method reads the stored setting for a file path, returns
 * early if no data is found, and passes the value to its matching setter. Setters that change
 * post-processing passes or controllers queue their work through internalOfferTask, so it runs
 * inside the renderer. The constant names are keys: each setter first removes the component stored
 * under its key, so calling it again replaces that component.
 */
package com.melsatra.insta360air.ui.share.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FilterUtils;
import com.melsatra.insta360.arutils.protobuf.PBExtraData;
import com.melsatra.insta360.arutils.protobuf.PBExtraDataOperator;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.service.work.LogoManager;
import com.melsatra.insta360air.ui.setting.logo.Logo;

import java.io.IOException;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.postprocessing.passes.RmPurplePass;

public class ApplyAttributeUtils {

    /**
     * Key for the logo sticker in the sticker manager; ChooseLogoFragment uses the same key, so
     * the two replace each other's sticker.
     */
    public static final String LOGO_NAME = "logo_name";
    public static final String IMAGE_FILTER_NAME = "image_filter_name";
    public static final String REMOVE_PURPLE_BOUNDARY_NAME = "remvoe_purple_boundary_name";

    /**
     * Reads the gyro flag stored in the file's extra data and applies it; nothing happens if the
     * file has no extra data.
     */
    public static void enableGyroAutoDefault(Insta360PanoRenderer renderer, String filePath) {
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(filePath);
        if (data == null) return;
        enableGyroAuto(data.getExtraData().isGyroEnabled(), renderer, filePath);
    }

    /**
     * The gyro data is read again from the file, so the flag only chooses whether to apply it.
     * Passing false leaves the render model untouched.
     */
    public static void enableGyroAuto(boolean enabled, Insta360PanoRenderer renderer, String filePath) {
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(filePath);
        if (data == null) return;
        if (enabled) {
            // Turns the file's recorded gyro reading into a rotation matrix and sets it as the
            // model's post matrix.
            CImageGyroController gyroController = new CImageGyroController(data.getInfo().getGyro().getGyro());
            Matrix4 gyroQuaternion = gyroController.getGyroQuaternion().toRotationMatrix();
            renderer.getRenderModel().setPostMatrixOnGLThread(renderer, gyroQuaternion);
        }
    }

    /**
     * Builds a rotation matrix from the Euler angles stored in the file's extra data and applies
     * it as the manual orientation.
     */
    public static void setGyroManualDefault(Insta360PanoRenderer renderer, String filePath) {
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(filePath);
        if (data == null) return;
        ExtraDataOperator.Data.ExtraData.Euler euler = data.getExtraData().getEuler();
        Matrix4 matrix = GestureController.getMatrixFromEuler(euler);
        setGyroManual(matrix, renderer, filePath);
    }

    /**
     * Manual orientation is applied as the pre matrix, while automatic gyro uses the post matrix,
     * so both can be set together.
     */
    public static void setGyroManual(Matrix4 matrix, Insta360PanoRenderer renderer, String filePath) {
        renderer.getRenderModel().setPreMatrixOnGLThread(renderer, matrix);
    }

    public static void setLogoDefault(Context context, boolean isSpherical, Insta360PanoRenderer renderer) {
        Logo logo = LogoManager.getInstance().getCurrentLogo();
        setLogo(logo, context, isSpherical, renderer);
    }

    /**
     * A logo is added only when the current source has an offset or is not a video; a plain video
     * without offset gets no logo. Spherical views get a sticker placed by angle along the
     * negative Y axis; planar views get a flat logo. Custom logos are loaded by their string id
     * and built-in logos by their resource id.
     */
    public static void setLogo(Logo logo, Context context, boolean isSpherical, Insta360PanoRenderer renderer) {
        if (renderer.getSourceManager().getCurrentSource().hasOffset()
                || renderer.getSourceManager().getCurrentSource().getType() != SOURCE_TYPE.VIDEO) {
            ISticker stickerModel = null;
            if (isSpherical) {
                if (logo.isCustomLogo()) {
                    stickerModel = StickerFactory.createByAngle(context, renderer.getId(), LOGO_NAME, logo.getLogoId(), logo.getAngle() *  0.65, Vector3.NEG_Y, logo.getRotation(), logo.getAlpha());
                } else {
                    stickerModel = StickerFactory.createByAngle(context, renderer.getId(), LOGO_NAME, logo.getLogoResId(), logo.getAngle() *  0.65, Vector3.NEG_Y, logo.getRotation(), logo.getAlpha());
                }
            } else {
                if (logo.isCustomLogo()) {
                    stickerModel = StickerFactory.createPlanarLogo(context, renderer.getId(), LOGO_NAME, logo.getLogoId(), logo.getAngle() * 0.65, logo.getRotation(), logo.getAlpha());
                } else {
                    stickerModel = StickerFactory.createPlanarLogo(context, renderer.getId(), LOGO_NAME, logo.getLogoResId(), logo.getAngle() * 0.65, logo.getRotation(), logo.getAlpha());
                }
            }
            // The old sticker is removed before the new one is added under LOGO_NAME, so each call
            // replaces the previous logo.
            renderer.getRenderModel().getStickerManager().removeSticker(LOGO_NAME);
            renderer.getRenderModel().getStickerManager().addSticker(LOGO_NAME, stickerModel);
        }
    }

    /**
     * Looks up the filter saved for the file; the result may be null, and a null filter clears any
     * current filter.
     */
    public static void setImageFilterDefault(Context context, Insta360PanoRenderer renderer, String filePath) {
        GPUImageFilter filter = FilterUtils.getFiltersByFile(context, filePath);
        setImageFilter(filter, context, renderer, filePath);
    }

    public static void setImageFilter(final GPUImageFilter filter, Context context, final Insta360PanoRenderer renderer, String filePath) {
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // The earlier filter pass is always removed, so passing null turns filtering off.
                renderer.getPostProcessingManager().removeComponent(IMAGE_FILTER_NAME);
                if (filter != null) {
                    // Wraps the GPUImage filter so it can run as a renderer post-processing pass,
                    // named so a later call can remove it.
                    RajawaliFilterAdapter rajawaliFilterAdapter = new RajawaliFilterAdapter(renderer, filter);
                    rajawaliFilterAdapter.setName(IMAGE_FILTER_NAME);
                    renderer.getPostProcessingManager().addPass(rajawaliFilterAdapter);
                }
            }
        });
    }

    /**
     * Reads the anti-shake flag from the file's protobuf extra data; if reading fails, the error
     * is printed and anti-shake is not set.
     */
    public static void enableAntishakeDefault(Insta360PanoRenderer renderer, String filePath) {
        PBExtraDataOperator pBExtraDataOperator = new PBExtraDataOperator(filePath);
        if (pBExtraDataOperator == null) return;
        PBExtraData pBExtraData = null;
        try {
            pBExtraData = pBExtraDataOperator.getPBExtraData();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (pBExtraData == null) return;
        enableAntishake(pBExtraData.gyrodata.isApply, renderer, filePath);
    }

    public static void enableAntishake(final boolean enabled, final Insta360PanoRenderer renderer, final String filePath) {
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // The model is rebuilt for the current source before the controller is attached to
                // it.
                renderer.getRenderModel().buildModel(renderer.getId(), renderer.getSourceManager().getCurrentSource());
                // The controller is built from the file path and the renderer's current player, so
                // it follows the player's playback.
                VideoAntiShakeController antiShakeController = new VideoAntiShakeController(filePath, renderer.getTextureHolder().getPlayerDelegate().getPlayer());
                // Spherical models are stabilized through their layer at index 1; planar models
                // through the whole model. Any other model type gets no holders.
                if (renderer.getRenderModel() instanceof SphericalRenderModel) {
                    antiShakeController.setHolders(renderer.getRenderModel().getLayerAt(1));
                } else if (renderer.getRenderModel() instanceof PlanarRenderModel) {
                    antiShakeController.setHolders(renderer.getRenderModel());
                }
                antiShakeController.setEnabled(enabled);
                // Registered under the controller class's simple name, the key used on every call.
                renderer.getControllerManager().addController(VideoAntiShakeController.class.getSimpleName(), antiShakeController);
            }
        });
    }

    /**
     * Returns early if the file has no data or no extra data, and otherwise applies the stored
     * purple-removal flag.
     */
    public static void enableRemovePurpleBoundaryDefault(final Insta360PanoRenderer renderer, final String filePath) {
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(filePath);
        if (data == null) return;
        ExtraDataOperator.Data.ExtraData extraData = data.getExtraData();
        if (extraData == null) return;
        enableRemovePurpleBoundary(extraData.isRmPurple(), renderer, filePath);
    }

    public static void enableRemovePurpleBoundary(final boolean enabled, final Insta360PanoRenderer renderer, String filePath) {
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                renderer.getPostProcessingManager().removeComponent(REMOVE_PURPLE_BOUNDARY_NAME);
                if (enabled) {
                    RmPurplePass rmPurplePass = new RmPurplePass(renderer.getId());
                    rmPurplePass.setName(REMOVE_PURPLE_BOUNDARY_NAME);
                    // Inserted at index 1 of the pass list, not appended as the image filter is,
                    // so it keeps a fixed place near the front.
                    renderer.getPostProcessingManager().insertPass(1, rmPurplePass);
                }
            }
        });
    }

    /**
     * Gestures and the head tracker take turns on the vertical axis: enabling tracking turns off
     * vertical dragging and resets gesture holders; disabling it turns dragging back on and resets
     * the tracker's holders.
     */
    public static void enableHeadTracker(boolean enabled, GestureController gestureController, HeadTrackerController headTrackerController) {
        if (enabled) {
            gestureController.setVerticalEnabled(false);
            headTrackerController.setEnabled(true);
            gestureController.resetHolders();
        } else {
            gestureController.setVerticalEnabled(true);
            headTrackerController.setEnabled(false);
            headTrackerController.resetHolders();
        }
    }

    /**
     * Precondition: the renderer's screen must be a DoubleScreen, because both branches cast to
     * it. VR mode resets layer 0 to an identity orientation, shows two views, forces head tracking
     * and locks landscape. Leaving it shows one view, restores the caller's head-tracker choice
     * and locks portrait, or reverse portrait when the SETTING_SCREEN_REVERSE value is set.
     */
    public static void enableVRMode(boolean enabled, Activity activity, boolean isHeadTrackerEnable, Insta360PanoRenderer renderer, GestureController gestureController, HeadTrackerController headTrackerController) {
        if (enabled) {
            renderer.getRenderModel().getLayerAt(0).setOrientation(new Quaternion());
            ((DoubleScreen) renderer.getRenderScreen()).setSingleOnGLThread(false, renderer);
            ApplyAttributeUtils.enableHeadTracker(true, gestureController, headTrackerController);
            headTrackerController.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            ((DoubleScreen) renderer.getRenderScreen()).setSingleOnGLThread(true, renderer);
            enableHeadTracker(isHeadTrackerEnable, gestureController, headTrackerController);
            if (AppValue.notEmpty("SETTING_SCREEN_REVERSE")) {
                headTrackerController.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else {
                headTrackerController.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * The new effect strategy is applied with the renderer's animated transition, not switched at
     * once.
     */
    public static void setEffectStrategy(Insta360PanoRenderer renderer, IRenderEffectStrategy strategy) {
        renderer.setRenderEffectStrategyWithAnimation(strategy);
    }
}
