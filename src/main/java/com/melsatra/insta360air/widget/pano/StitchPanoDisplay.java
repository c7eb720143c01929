/*
 * A panorama view whose player factory decodes nothing and instead gives the render surface to the
 * AirCamera singleton, keeping a reference to it. The player's isPlaying reports a flag set only
 * through setPlaying. Every source is drawn on a plain SphericalModel.
 */
package com.melsatra.insta360air.widget.pano;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;

import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.camera.SurfacePlayerAdapter;
import com.melsatra.insta360air.ui.base.LayoutId;

import org.rajawali3d.materials.textures.ISurfacePlayer;

@LayoutId(R.layout.widget_pano_full_display)
public class StitchPanoDisplay extends PanoDisplay {

    private Surface cameraSurface;
    private boolean playing;

    public StitchPanoDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected IPlayerFactory initPanoPlayerFactory() {
        return new IPlayerFactory() {
            @Override
            public ISurfacePlayer makePlayer(PlayerCallback playerCallback) {
                return new SurfacePlayerAdapter() {
                    @Override
                    public void setSurface(Surface surface) {
                        // The surface is stored even when no AirCamera instance exists yet, so
                        // getCameraSurface can still return it later.
                        cameraSurface = surface;
                        AirCamera airCamera = AirCamera.getInstance();
                        if (airCamera != null) {
                            airCamera.setCameraSurface(surface);
                        }
                    }

                    @Override
                    public boolean isPlaying() {
                        // This flag changes only through setPlaying.
                        return playing;
                    }
                };
            }
        };
    }

    @Override
    protected RenderModel initPanoRenderModel() {
        // Ignores any offset and always uses a plain SphericalModel.
        SphericalModel renderModel = new SphericalModel(mPanoRenderer.getId());
        return renderModel;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public Surface getCameraSurface() {
        return cameraSurface;
    }
}
