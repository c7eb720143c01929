/*
 * Static helpers that read settings stored with a media file and apply them to a panorama renderer
 * or its render model: gyro and manual orientation, watermark, logo sticker, style and beauty
 * filters, anti-shake, purple-fringe removal, head tracking, VR split screen and effect strategy.
 * Each "ByFile" reader returns a default (false, 0, null or the original style filter) when the
 * file has no metadata, so its result can go straight into the matching setter. Post-processing
 * setters queue their work through renderer.internalOfferTask rather than acting at once. Each one
 * first removes and destroys any component under its fixed name before adding a new one, so
 * repeated calls replace a pass instead of stacking copies.
 */
package com.melsatra.insta360air.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;
import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.insta360.arutils.protobuf.PBExtraData;
import com.melsatra.insta360.arutils.protobuf.PBExtraDataOperator;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator.Data.ExtraData;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.model.setting.Logo;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilter;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.IOException;
import java.util.List;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.postprocessing.IManagedComponent;
import org.rajawali3d.postprocessing.passes.RmPurplePass;

public class ApplyAttributeUtils {

    /**
     * True only when metadata exists, carries extra data and has its gyro flag set; any missing
     * level yields false.
     */
    public static boolean isGyroAutoEnabledByFile(String filePath) {
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(filePath);
        return data != null && data.getExtraData() != null && data.getExtraData().isGyroEnabled();
    }

    /**
     * Gyro correction goes into the post-matrix, while setGyroManual uses the pre-matrix, so both
     * can be applied at once. A file with no metadata leaves the model's current post-matrix
     * unchanged.
     */
    public static void setGyroAutoEnabled(boolean enable, RenderModel model, String filePath) {
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(filePath);
        if (data == null) {
            return;
        }
        if (enable) {
            // The rotation is built from the gyro values stored in the file and turned into a
            // rotation matrix for the model.
            CImageGyroController controller = new CImageGyroController(data.getInfo().getGyro().getGyro());
            Matrix4 matrix4 = controller.getGyroQuaternion().toRotationMatrix();
            model.setPostMatrix(matrix4);
        } else {
            // Disabling replaces the gyro rotation with a freshly constructed Matrix4 rather than
            // leaving the previous one in place.
            model.setPostMatrix(new Matrix4());
        }
    }

    /**
     * Turns the Euler angles saved in the file's extra data into a rotation matrix. It returns
     * null when there is no metadata or extra data, and setGyroManual treats that as "change
     * nothing".
     */
    public static Matrix4 getGyroManualDataByFile(String filePath) {
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(filePath);
        if (data != null) {
            ExtraData extraData = data.getExtraData();
            if (extraData != null) {
                Matrix4 matrix = GestureController.getMatrixFromEuler(extraData.getEuler());
                return matrix;
            }
        }
        return null;
    }

    /**
     * A null matrix keeps whatever pre-matrix the model already had.
     */
    public static void setGyroManual(Matrix4 matrix4, RenderModel model) {
        if (matrix4 != null) {
            model.setPreMatrix(matrix4);
        }
    }

    // 水印
    public static final String WATERMARK_NAME = "watermark_name";

    /**
     * Only one watermark pass can exist: the previous one is looked up by WATERMARK_NAME, removed
     * and destroyed, then a new pass is added only if enable is true.
     */
    public static void setWatermarkEnabled(final boolean enable, final Insta360PanoRenderer renderer) {
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                IManagedComponent comp = renderer.getPostProcessingManager().removeComponent(WATERMARK_NAME);
                if (comp != null) {
                    comp.onDestroy();
                }
                if (enable) {
                    GPUImageSourceOverBlendFilter watermarkFilter = new GPUImageSourceOverBlendFilter();
                    watermarkFilter.setBitmapByIndex(AirApplication.getInstance().getResources(), R.mipmap.insta360_air_video_logo, 0);
                    // The logo's pixel size and the renderer's default viewport size together
                    // determine the rectangle where the blend filter draws the logo.
                    int[] size = SystemUtils.getResourceWidthAndHeight(R.mipmap.insta360_air_video_logo);
                    CropRect cropRect = SystemUtils.getWatermarkRect(renderer.getDefaultViewportWidth(), renderer.getDefaultViewportHeight(), size[0], size[1]);
                    watermarkFilter.setBoarder(cropRect);
                    // The GPUImage filter is wrapped as a Rajawali pass and tagged with
                    // WATERMARK_NAME so a later call can find and remove it.
                    RajawaliFilterAdapter watermarkPass = new RajawaliFilterAdapter(renderer, watermarkFilter);
                    watermarkPass.setName(WATERMARK_NAME);
                    renderer.getPostProcessingManager().addPass(watermarkPass);
                }
            }
        });
    }

    // Logo
    public static final String LOGO_NAME = "logo_name";

    /**
     * Custom logos are created from getLogoId and built-in ones from getLogoResId. Spherical
     * models get a sphere sticker placed along the negative Y axis; planar models get a flat
     * sticker. For both, the size argument is 0.65 times the logo angle, so an angle of 40 gives
     * 26.
     */
    public static void setLogo(Logo logo, Context context, boolean isSpherical, String renderId, RenderModel renderModel) {
        ISticker sticker;
        if (isSpherical) {
            if (logo.isCustomLogo()) {
                sticker = StickerFactory.createSphericalSticker(context, renderId, logo.getLogoId(), 0.65 * logo.getAngle(), Vector3.NEG_Y, logo.getRotation(), logo.getAlpha(), true);
            } else {
                sticker = StickerFactory.createSphericalSticker(context, renderId, logo.getLogoResId(), 0.65 * logo.getAngle(), Vector3.NEG_Y, logo.getRotation(), logo.getAlpha(), true);
            }
        } else {
            if (logo.isCustomLogo()) {
                sticker = StickerFactory.createPlanarSticker(context, renderId, logo.getLogoId(), 0.65 * logo.getAngle(), logo.getRotation(), logo.getAlpha(), true);
            } else {
                sticker = StickerFactory.createPlanarSticker(context, renderId, logo.getLogoResId(), 0.65 * logo.getAngle(), logo.getRotation(), logo.getAlpha(), true);
            }
        }
        // Removing before adding keeps at most one sticker registered under LOGO_NAME.
        removeLogo(renderModel);
        renderModel.getStickerManager().addSticker(LOGO_NAME, sticker);
    }

    public static void removeLogo(RenderModel renderModel) {
        renderModel.getStickerManager().removeSticker(LOGO_NAME);
    }

    /**
     * Checks the scene graph, not the sticker manager: true when the model's last node has a child
     * named LOGO_NAME.
     */
    public static boolean hasLogo(RenderModel renderModel) {
        return renderModel.getLastNode().getChildByName(LOGO_NAME) != null;
    }

    // 风格滤镜
    public static final String STYLE_FILTER_NAME = "style_filter_name";

    /**
     * Starts from the original (unfiltered) style and looks for a supported filter whose name
     * equals the stored one. A null stored name matches a filter whose name is also null, the
     * first match wins, and an unknown name keeps the original style.
     */
    public static StyleFilter getStyleFilterByFile(String filePath) {
        StyleFilter styleFilter = StyleFilterOriginal.getInstance();
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(filePath);
        if (data != null) {
            ExtraData extraData = data.getExtraData();
            if (extraData != null) {
                String filterName = extraData.getFilter();
                List<StyleFilter> list = SystemUtils.getSupportedStyleFilterList();
                for (StyleFilter sf : list) {
                    if ((sf.getFilterName() == null && filterName == null)
                            || (sf.getFilterName() != null && sf.getFilterName().equals(filterName))) {
                        styleFilter = sf;
                        break;
                    }
                }
            }
        }
        return styleFilter;
    }

    /**
     * The old style pass is always removed. When newGPUImageFilter returns null, no new pass is
     * added, so calling this clears the style effect.
     */
    public static void setStyleFilter(final StyleFilter styleFilter, final Insta360PanoRenderer renderer) {
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                IManagedComponent component = renderer.getPostProcessingManager().removeComponent(STYLE_FILTER_NAME);
                if (component != null) {
                    component.onDestroy();
                }
                GPUImageFilter gpuImageFilter = styleFilter.newGPUImageFilter();
                if (gpuImageFilter != null) {
                    RajawaliFilterAdapter pass = new RajawaliFilterAdapter(renderer, gpuImageFilter);
                    pass.setName(STYLE_FILTER_NAME);
                    renderer.getPostProcessingManager().addPass(pass);
                }
            }
        });
    }

    // 美颜滤镜
    public static final String BEAUTY_FILTER_NAME = "beauty_filter_name";

    /**
     * The stored value has the form "Beautify" followed by a number: "Beautify3" gives 3, while
     * null or "none" gives 0. A suffix that is not an integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static int getBeautyFilterLevelByFile(String filePath) {
        int beautyLevel = 0;
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(filePath);
        if (data != null) {
            ExtraData extraData = data.getExtraData();
            if (extraData != null) {
                String beforStr = extraData.getBefilter();
                if (beforStr != null && !beforStr.equals("none")) {
                    beforStr = beforStr.replaceFirst("Beautify", "");
                    beautyLevel = Integer.valueOf(beforStr);
                }
            }
        }
        return beautyLevel;
    }

    /**
     * Level 0 or below removes the beauty pass without adding one. A positive level maps to filter
     * type level - 1, so level 3 creates BeautifyTypeFilter type 2.
     */
    public static void setBeautyFilterLevel(final int level, final Insta360PanoRenderer renderer) {
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                IManagedComponent component = renderer.getPostProcessingManager().removeComponent(BEAUTY_FILTER_NAME);
                if (component != null) {
                    component.onDestroy();
                }
                GPUImageFilter gpuImageFilter = null;
                if (level > 0) {
                    gpuImageFilter = new BeautifyTypeFilter(AirApplication.getInstance(), level - 1);
                }
                if (gpuImageFilter != null) {
                    RajawaliFilterAdapter pass = new RajawaliFilterAdapter(renderer, gpuImageFilter);
                    pass.setName(BEAUTY_FILTER_NAME);
                    renderer.getPostProcessingManager().addPass(pass);
                }
            }
        });
    }

    // 防抖
    public static boolean isAntishakeEnabledByFile(String filePath) {
        PBExtraDataOperator operator = new PBExtraDataOperator(filePath);
        PBExtraData pb = null;
        try {
            pb = operator.getPBExtraData();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pb != null ? pb.gyrodata.isApply : false;
    }

    /**
     * True when the protobuf metadata could be read and is non-null, whatever its anti-shake flag
     * says.
     */
    public static boolean hasAntiShakeDataByFile(String filePath) {
        PBExtraDataOperator operator = new PBExtraDataOperator(filePath);
        PBExtraData pb = null;
        try {
            pb = operator.getPBExtraData();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pb != null;
    }

    /**
     * The model is rebuilt from the current source before the controller is pointed at it.
     * Spherical models hand over layer 1 and planar models hand over the whole model. The
     * controller is then registered again under its simple class name on every call.
     */
    public static void setAntishakeEnabled(final boolean enable, final Insta360PanoRenderer renderer, final VideoAntiShakeController videoAntiShakeController) {
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // 重新建立RenderModel
                renderer.getRenderModel().buildModel(renderer, renderer.getSourceManager().getCurrentSource());
                if (renderer.getRenderModel() instanceof SphericalRenderModel) {
                    videoAntiShakeController.setHolders(renderer.getRenderModel().getLayerAt(1));
                } else if (renderer.getRenderModel() instanceof PlanarRenderModel) {
                    videoAntiShakeController.setHolders(renderer.getRenderModel());
                }
                videoAntiShakeController.setEnabled(enable);
                renderer.getControllerManager().addController(VideoAntiShakeController.class.getSimpleName(), videoAntiShakeController);
                // Without this reset, layer 1 would keep the last stabilisation rotation after
                // anti-shake is turned off.
                if (!enable) {
                    renderer.getRenderModel().getLayerAt(1).setOrientation(new Quaternion());
                }
            }
        });
    }

    // 去紫边
    public static final String REMOVE_PURPLE_BOUNDARY_NAME = "remove_purple_boundary_name";

    /**
     * Returns false unless the file's extra data exists and has its purple-removal flag set.
     */
    public static boolean isRemovePurpleEnabledByFile(String filePath) {
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(filePath);
        if (data != null) {
            ExtraData extraData = data.getExtraData();
            if (extraData != null) {
                return extraData.isRmPurple();
            }
        }
        return false;
    }

    /**
     * The previous pass is always removed and destroyed first. When enabled, the new pass is
     * inserted at position 1 of the pass list rather than appended at the end like the other
     * passes here.
     */
    public static void setRemovePurpleEnabled(final boolean enable, final Insta360PanoRenderer renderer) {
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                IManagedComponent component = renderer.getPostProcessingManager().removeComponent(REMOVE_PURPLE_BOUNDARY_NAME);
                if (component != null) {
                    component.onDestroy();
                }
                if (enable) {
                    RmPurplePass pass = new RmPurplePass(renderer.getId());
                    pass.setName(REMOVE_PURPLE_BOUNDARY_NAME);
                    renderer.getPostProcessingManager().insertPass(1, pass);
                }
            }
        });
    }

    // 头部追踪
    public static void setHeadTrackerEnabled(boolean enable, GestureController gestureController, HeadTrackerController headTrackerController) {
        if (enable) {
            gestureController.setVerticalEnabled(false);
            gestureController.resetHolders();
            headTrackerController.setEnabled(true);
        } else {
            gestureController.setVerticalEnabled(true);
            headTrackerController.setEnabled(false);
            headTrackerController.resetHolders();
        }
    }

    // VR模式
    public static void setVRModeEnabled(boolean enable, Activity activity, boolean isHeadTrackerEnabled, Insta360PanoRenderer renderer, GestureController gestureController, HeadTrackerController headTrackerController, int normalOrientation) {
        if (renderer.getRenderScreen() instanceof DoubleScreen) {
            if (enable) {
                renderer.getRenderModel().getLayerAt(0).setOrientation(new Quaternion());
                ((DoubleScreen) renderer.getRenderScreen()).setSingle(false);
                setHeadTrackerEnabled(true, gestureController, headTrackerController);
                headTrackerController.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                ((DoubleScreen) renderer.getRenderScreen()).setSingle(true);
                setHeadTrackerEnabled(isHeadTrackerEnabled, gestureController, headTrackerController);
                headTrackerController.setScreenOrientation(normalOrientation);
                activity.setRequestedOrientation(normalOrientation);
            }
        }
    }

    // RenderEffectStrategy
    public static void setEffectStrategy(Insta360PanoRenderer renderer, IRenderEffectStrategy strategy, boolean animation) {
        if (animation) {
            renderer.setRenderEffectStrategyWithAnimation(strategy);
        } else {
            renderer.setRenderEffectStrategy(strategy);
        }
    }

}
