/*
 * Previews a logo sticker on a spherical panorama while its angle, rotation and opacity are
 * adjusted. Angle and rotation changes are queued on the renderer and are skipped if no sticker
 * model exists when the task runs.
 */
package com.melsatra.insta360air.widget.pano;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.widget_pano_full_display)
public class ChooseLogoPanoDisplay extends PanoDisplay {

    public ChooseLogoPanoDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RenderModel initPanoRenderModel() {
        // 球形模式
        RenderModel renderModel = new SphericalModel(mPanoRenderer.getId());
        return renderModel;
    }

    @Override
    protected IRenderEffectStrategy initPanoEffectStrategy() {
        return new FishEyeStrategy(-1, -1, -1, -1, -90);
    }

    public void setLogoAngle(final int progress) {
        mPanoRenderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // The null check sits inside the task because the sticker model is read when the
                // task runs, not when it is queued. Changing the angle changes the sticker's
                // geometry, so the vertices are rebuilt before the UVs.
                if (mSphericalStickerModel != null) {
                    mSphericalStickerModel.setAngle(progress);
                    mSphericalStickerModel.updateVertices();
                    mSphericalStickerModel.updateUVs();
                }
            }
        });
    }

    public void setLogoRotation(final int progress) {
        mPanoRenderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                if (mSphericalStickerModel != null) {
                    // Rotation only moves the texture mapping, so the vertices are left unchanged.
                    mSphericalStickerModel.setRotation(progress);
                    mSphericalStickerModel.updateUVs();
                }
            }
        });
    }

    public void setLogoAlpha(int progress) {
        if (mSphericalStickerModel != null) {
            // Maps a percentage progress to shader alpha, e.g. 40 becomes 0.4. This runs on the
            // caller's thread, not through the renderer queue.
            mSphericalStickerModel.setShaderAlpha(progress / 100.0f);
        }
    }
}
