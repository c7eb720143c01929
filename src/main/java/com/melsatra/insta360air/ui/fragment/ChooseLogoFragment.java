/*
 * Previews the current logo as a sticker on a little-planet view and lets controls adjust it.
 * setLogoDefault builds a spherical sticker from the logo. A custom logo is built by its id with
 * its saved angle, rotation and alpha, and a built-in one by resource with fixed values. The
 * sticker then replaces any earlier one under the key "logo_name". The angle, rotation and alpha
 * setters change that sticker only when the current logo is custom and a sticker has been built.
 */
package com.melsatra.insta360air.ui.fragment;

import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.model.setting.Logo;
import com.melsatra.insta360air.service.AirLogoManager;

import org.rajawali3d.math.vector.Vector3;

public class ChooseLogoFragment extends BasicPreviewFragment {

    private SphericalStickerModel mSphericalStickerModel;

    @Override
    protected boolean isGestureControllerNeedCamera() {
        return false;
    }

    @Override
    protected IRenderEffectStrategy getRenderEffectStrategy() {
        return new LittleStarStrategy(100.0,
                650.0);
    }

    @Override
    public void setLogoDefault() {
        Logo logo = AirLogoManager.getInstance().getCurrentLogo();

        if (logo.isCustomLogo()) {
            String logoIdentity = logo.getLogoId();
            // The saved angle is scaled by 0.65, so a saved 50 gives 32.5, the same size used for
            // built-in logos.
            mSphericalStickerModel = (SphericalStickerModel) StickerFactory.createSphericalSticker(AirApplication.getInstance(), mRenderer.getId(), logoIdentity, logo.getAngle() * 0.65, Vector3.NEG_Y, logo.getRotation(), logo.getAlpha(), true);
        } else {
            int resId = logo.getLogoResId();
            mSphericalStickerModel = (SphericalStickerModel) StickerFactory.createSphericalSticker(AirApplication.getInstance(), mRenderer.getId(), resId, 32.5d, Vector3.NEG_Y, 0f, 1f, true);
        }
        // Removing first means repeated calls leave exactly one sticker under this key.
        mRenderModel.getStickerManager().removeSticker("logo_name");
        mRenderModel.getStickerManager().addSticker("logo_name", mSphericalStickerModel);
    }

    public void setLogoAngle(int angle) {
        if (!AirLogoManager.getInstance().getCurrentLogo().isCustomLogo()) {
            return;
        }
        if (mSphericalStickerModel == null) {
            return;
        }
        mSphericalStickerModel.setAngleAndUpdate(angle);
    }

    public void setLogoRotation(int rotation) {
        if (!AirLogoManager.getInstance().getCurrentLogo().isCustomLogo()) {
            return;
        }
        if (mSphericalStickerModel == null) {
            return;
        }
        mSphericalStickerModel.setRotationAndUpdate(rotation);
    }

    public void setLogoAlpha(int progress) {
        if (!AirLogoManager.getInstance().getCurrentLogo().isCustomLogo()) {
            return;
        }
        if (mSphericalStickerModel == null) {
            return;
        }
        // Progress is divided by 100, so 100 gives full opacity and 40 gives 0.4.
        mSphericalStickerModel.setShaderAlpha(progress / 100.0f);
    }

}
