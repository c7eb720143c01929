/*
 * Starts a renderer on a spherical model with the fish-eye strategy and a camera at field of view
 * 100 and z 0, then switches to the little-star strategy with animation. The new strategy must be
 * returned at once. The test then polls for up to five seconds until the camera reaches field of
 * view 120 and the controller manager is enabled again, and checks z 650 and a model pitch of -90
 * degrees.
 */
package com.melsatra.insta360.sdk.render.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.cameras.Camera;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Switching the view strategy (fish eye, little star...) of the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Insta360PanoRendererTest {

    @Test
    public void switchingStrategyAnimatesTheViewToTheNewStrategysDefaults() throws Exception {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(RuntimeEnvironment.getApplication());
        SphericalModel model = new SphericalModel(renderer.getId());
        renderer.init(new FishEyeStrategy(), new IPlayerFactory.DefaultPlayerFactory(), model, new SingleScreen());
        Camera camera = model.getCamera();
        // A known start, so the values reached when the animation ends differ from the starting
        // ones.
        camera.setFieldOfView(100);
        camera.setZ(0);

        LittleStarStrategy littleStar = new LittleStarStrategy();
        renderer.setRenderEffectStrategyWithAnimation(littleStar);
        // The new strategy is current at once, while the view is still on its way.
        assertSame(littleStar, renderer.getRenderEffectStrategy());

        long deadline = System.currentTimeMillis() + 5000;
        // The wait also needs the controller manager to be enabled again, which the test takes as
        // the end of the switch; if five seconds pass first, the assertions below fail.
        while ((camera.getFieldOfView() != 120 || !renderer.getControllerManager().isEnabled())
                && System.currentTimeMillis() < deadline) {
            // Real time passes here, and the main looper is never idled.
            Thread.sleep(20);
        }
        assertEquals(120, camera.getFieldOfView(), 1e-9);
        assertEquals(650, camera.getZ(), 1e-9);
        // The little planet looks straight down: pitch -90 degrees.
        double[] euler = QuaternionUtils.quaternion2euler(model.getOrientation());
        // euler[2] is the pitch in radians, converted to degrees for the check.
        assertEquals(-90, Math.toDegrees(euler[2]), 1e-6);
        assertTrue(renderer.getControllerManager().isEnabled());
    }
}
