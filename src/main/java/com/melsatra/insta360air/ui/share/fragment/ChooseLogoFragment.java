/*
 * Logo-picking preview that always shows a spherical little-star view the user can drag. Its logo
 * sticker is built by angle on the sphere and kept in a field, so the setters can change its
 * angle, rotation and alpha live. Angle and rotation changes are queued through the renderer's
 * task queue and apply only to custom logos; alpha is set directly.
 */
package com.melsatra.insta360air.ui.share.fragment;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360air.service.work.LogoManager;
import com.melsatra.insta360air.ui.setting.logo.Logo;

import org.rajawali3d.math.vector.Vector3;

public class ChooseLogoFragment extends BasicPreviewFragment {

    /**
     * The logo sticker now shown; it is null until applyLogo runs, and the setters check for null.
     */
    private SphericalStickerModel mSphericalStickerModel;

    @Override
    protected IRenderEffectStrategy getRenderEffectStrategy() {
        return new LittleStarStrategy(100.0, 650.0);
    }

    @Override
    protected GestureController createGestureController() {
        // A gesture controller driving the render model; ChooseLogoFragment turns it on at once.
        GestureController gestureController = new GestureController(getActivity(), null);
        gestureController.setEnabled(true);
        gestureController.setHolders(mRenderer.getRenderModel());
        return gestureController;
    }

    /**
     * Unlike ApplyAttributeUtils.setLogo, this always builds a spherical sticker and skips the
     * source check. Custom logos use their saved angle, rotation and alpha; built-in logos use a
     * fixed angle, a rotation of 90 and full opacity.
     */
    @Override
    public void applyLogo() {
        Logo logo = LogoManager.getInstance().getCurrentLogo();
        if (logo.isCustomLogo()) {
            String logoId = logo.getLogoId();
            mSphericalStickerModel = (SphericalStickerModel) StickerFactory.createByAngle(getActivity(), mRenderer.getId(), ApplyAttributeUtils.LOGO_NAME, logoId, logo.getAngle() *  0.65, Vector3.NEG_Y, logo.getRotation(), logo.getAlpha());
        } else {
            int logoId = logo.getLogoResId();
            mSphericalStickerModel = (SphericalStickerModel) StickerFactory.createByAngle(getActivity(), mRenderer.getId(), ApplyAttributeUtils.LOGO_NAME, logoId, 32.5, Vector3.NEG_Y, 90f, 1f);
        }
        mRenderer.getRenderModel().getStickerManager().removeSticker(ApplyAttributeUtils.LOGO_NAME);
        mRenderer.getRenderModel().getStickerManager().addSticker(ApplyAttributeUtils.LOGO_NAME, mSphericalStickerModel);
    }

    /**
     * Changing the angle updates both the vertices and the UVs; the change is ignored for built-in
     * logos.
     */
    public void setLogoAngle(final int progress) {
        Logo logo = LogoManager.getInstance().getCurrentLogo();
        if (logo.isCustomLogo()) {
            mRenderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    if (mSphericalStickerModel != null) {
                        mSphericalStickerModel.setAngle(progress);
                        mSphericalStickerModel.updateVertices();
                        mSphericalStickerModel.updateUVs();
                    }
                }
            });
        }
    }

    /**
     * Rotation updates only the UVs, because the sticker's shape stays the same.
     */
    public void setLogoRotation(final int progress) {
        Logo logo = LogoManager.getInstance().getCurrentLogo();
        if (logo.isCustomLogo()) {
            mRenderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    if (mSphericalStickerModel != null) {
                        mSphericalStickerModel.setRotation(progress);
                        mSphericalStickerModel.updateUVs();
                    }
                }
            });
        }
    }

    /**
     * Progress runs on a 0 to 100 scale and becomes a 0 to 1 alpha; for example 50 gives 0.5f.
     */
    public void setLogoAlpha(final int progress) {
        Logo logo = LogoManager.getInstance().getCurrentLogo();
        if (logo.isCustomLogo() && mSphericalStickerModel != null) {
            mSphericalStickerModel.setShaderAlpha((float) progress / 100);
        }
    }
}
