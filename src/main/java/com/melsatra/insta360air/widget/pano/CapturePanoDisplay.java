/*
 * Shows the live camera picture on a sphere, with an optional full-width thumbnail strip fed by a
 * second, planar model. The player factory hands the renderer's surface to AirCamera, and
 * isPlaying reports only what setPlaying stores. initPanorama must run before
 * setRequestedOrientation, because it creates the head tracker. It must also run before
 * playSource, which attaches the planar model and gives both models to the ThumbnailScreen. The
 * thumbnail's visibility lives in thumbVisible and is saved under CAPTURE_THUMB_VISIBLE, so it is
 * restored when the layer is next created.
 */
package com.melsatra.insta360air.widget.pano;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.renderer.layer.RenderLayer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarLoopModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.camera.SurfacePlayerAdapter;
import com.melsatra.insta360air.service.camera.device.CaptureMode;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.DensityKit;

import java.util.HashMap;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.textures.ISurfacePlayer;

@LayoutId(R.layout.widget_pano_full_display)
public class CapturePanoDisplay extends PanoDisplay {

    public static final int ANGLE = 50;

    private RenderLayer thumbLayer;
    private boolean thumbVisible;

    private HeadTrackerController headTrackerController;
    private Surface cameraSurface;
    private boolean playing;
    private RenderModel planarModel;

    public CapturePanoDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRequestedOrientation(int orientation) {
        headTrackerController.setScreenOrientation(orientation);
    }

    @Override
    protected void initPanorama() {
        super.initPanorama();

        // Planar model for the thumbnail strip. It is only added to the renderer in
        // initThumbScreen.
        planarModel = new PlanarLoopModel(mPanoRenderer.getId(), 1.67F);

        // The cast requires this view's context to be an Activity.
        headTrackerController = new HeadTrackerController((Activity) context);
    }

    @Override
    protected BaseScreen initPanoScreen() {
        // 选择 ThumbnailScreen 输出预览画面
        ThumbnailScreen screen = new ThumbnailScreen();
        screen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public RenderLayer createRenderLayers(String name, double viewPortWidth, double viewPortHeight) {
                // Only layers whose name starts with thumbnail get a custom layer; any other name
                // returns null. For a 1080 by 1920 viewport with 156dp at 468px, the strip is 1080
                // wide and 270 high, and its top sits at 1920 - 468 - 270 = 1182.
                if (name.startsWith("thumbnail")) {
                    // full-width strip, a quarter of the width high, 156dp above the bottom edge
                    thumbLayer = new RenderLayer(mPanoRenderer.getId(), name
                            , 0, viewPortHeight - DensityKit.dip2px(getContext(), 156) - viewPortWidth / 4, viewPortWidth, viewPortWidth / 4, viewPortWidth, viewPortHeight);

                    // Restores the last saved visibility, which defaults to hidden.
                    thumbVisible = AppValue.getAsBoolean("CAPTURE_THUMB_VISIBLE", false);
                    thumbLayer.setVisible(thumbVisible);
                    return thumbLayer;
                }
                return null;
            }
        });
        return screen;
    }

    @Override
    protected IPlayerFactory initPanoPlayerFactory() {
        return new IPlayerFactory() {
            @Override
            public ISurfacePlayer makePlayer(PlayerCallback callback) {
                return new SurfacePlayerAdapter() {
                    @Override
                    public void setSurface(Surface surface) {
                        // Keeps the surface for getCameraSurface and passes it to the camera only
                        // when an AirCamera instance exists. Otherwise the stored field is the
                        // only effect of the call.
                        cameraSurface = surface;
                        AirCamera airCamera = AirCamera.getInstance();
                        if (airCamera != null) {
                            airCamera.setCameraSurface(surface);
                        }
                    }

                    @Override
                    public boolean isPlaying() {
                        return playing;
                    }
                };
            }
        };
    }

    @Override
    protected RenderModel initPanoRenderModel() {
        // 球形模式
        RenderModel renderModel = new SphericalModel(mPanoRenderer.getId());
        return renderModel;
    }

    @Override
    protected boolean onlyAllowOnceForLogo() {
        // 拍摄的logo只能出现一次
        return true;
    }

    public Surface getCameraSurface() {
        return cameraSurface;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public void playSource(ISource source) {
        super.playSource(source);
        // Runs after super.playSource, so the planar model and the screen holders are set up again
        // for each new source.
        initThumbScreen();
    }

    @Override
    protected double initPanoFrameRate() {
        return 30;
    }

    @Override
    protected boolean needResumeFilters() {
        return false;
    }

    @Override
    protected void doCalibrate() {
    }

    public void setLogoVisable() {
        // Queued with internalOfferTask, so the sticker is changed through the renderer's task
        // queue rather than directly on the caller's thread. The logo is hidden while
        // ISMP4ANTISHAKE is true and shown otherwise. It is found by tag and skipped if it is not
        // yet in the model.
        mPanoRenderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // 大头贴显示/隐藏
                Object3D object3D = mPanoRenderer.getRenderModel().getChildByTag(getLogoStickerName());
                if (object3D != null) {
                    object3D.setVisible(!AppValue.getAsBoolean("ISMP4ANTISHAKE"));
                }
            }
        });
    }

    @Override
    public void appendLogo2(RenderModel container) {
        super.appendLogo2(container);
        // Applies the same ISMP4ANTISHAKE rule when the logo is appended, so a newly added logo
        // matches the current setting.
        if (mSphericalStickerModel != null) {
            mSphericalStickerModel.setVisible(!AppValue.getAsBoolean("ISMP4ANTISHAKE"));
        }
    }

    /**
     * Does nothing until the thumbnail layer exists. Each call flips, applies and saves the
     * visibility, then counts an open or close preview event. TAKE_PHOTO and RECORD_VIDEO add a
     * captureMode attribute, while null or any other mode sends an empty map.
     */
    public void toggleThumb(final CaptureMode mode) {
        if (thumbLayer != null) {
            thumbVisible = !thumbVisible;
            thumbLayer.setVisible(thumbVisible);
            AppValue.setAsBoolean("CAPTURE_THUMB_VISIBLE", thumbVisible);
            if (thumbVisible) {
                HashMap<String, String> attrs = new HashMap<>();
                if (mode != null && mode.equals(CaptureMode.TAKE_PHOTO)) {
                    attrs.put("captureMode", "take_photo");
                } else if (mode != null && mode.equals(CaptureMode.RECORD_VIDEO)) {
                    attrs.put("captureMode", "record_video");
                }
                ARVAnalytics.count((Context) Singleton.get(AirApplication.class), AnalyticsEvent.CAMERA_PAGE_OPEN_CAMERA_PREVIEW, attrs);
            } else {
                HashMap<String, String> attrs = new HashMap<>();
                if (mode != null && mode.equals(CaptureMode.TAKE_PHOTO)) {
                    attrs.put("captureMode", "take_photo");
                } else if (mode != null && mode.equals(CaptureMode.RECORD_VIDEO)) {
                    attrs.put("captureMode", "record_video");
                }
                ARVAnalytics.count((Context) Singleton.get(AirApplication.class), AnalyticsEvent.CAMERA_PAGE_CLOSE_CAMERA_PREVIEW, attrs);
            }
        }
    }

    public boolean getThumbState() {
        return thumbVisible;
    }

    /**
     * Works like toggleThumb but sets a given state and records no analytics event. It is also
     * ignored until the layer exists.
     */
    public void setThumbVisible(boolean visible) {
        if (thumbLayer != null) {
            thumbVisible = visible;
            thumbLayer.setVisible(thumbVisible);
            AppValue.setAsBoolean("CAPTURE_THUMB_VISIBLE", thumbVisible);
        }
    }

    private void initThumbScreen() {
        mPanoRenderer.addRenderModel(planarModel);
        // The cast requires mScreen to be a ThumbnailScreen like the one built in initPanoScreen.
        // setHolders pairs the spherical model with the planar one.
        ThumbnailScreen tmpScreen = (ThumbnailScreen) mScreen;
        tmpScreen.setHolders(mPanoRenderModel, planarModel);
    }
}
