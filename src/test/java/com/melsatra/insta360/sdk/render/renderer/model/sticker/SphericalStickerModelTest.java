/*
 * Builds a logo sticker through StickerFactory.createByAngle, fits it to a SphericalModel, and
 * checks how its mesh and texture coordinates answer to setAngle and setRotation. The setters
 * alone change nothing the tests read: each test calls updateVertices and updateUVs by hand before
 * checking.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.math.vector.Vector3;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The logo on the sphere, as the logo editor changes its angle and rotation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SphericalStickerModelTest {

    /**
     * Each call makes a new sticker from R.raw.logo2 facing Vector3.NEG_Y with the given angle and
     * rotation, and runs initModel before the tests read its geometry or uvCoords.
     */
    private static SphericalStickerModel logo(double angle, float rotation) {
        SphericalStickerModel logo = (SphericalStickerModel) StickerFactory.createByAngle(RuntimeEnvironment.getApplication(),
                "renderer", "logo", R.raw.logo2, angle, Vector3.NEG_Y, rotation, 1f);
        logo.initModel(new SphericalModel("renderer"));
        return logo;
    }

    @Test
    public void aWiderAngleRebuildsTheCapWithMoreRowsWhoseRimReachesTheImageCorners() {
        SphericalStickerModel logo = logo(20, 90);
        int indices = logo.getGeometry().getNumIndices();

        logo.setAngle(45);
        logo.updateVertices();
        logo.updateUVs();

        assertEquals(45, logo.getAngle(), 1e-4);
        // The 45 degree cap has more indices than the 20 degree cap it started as.
        assertTrue(logo.getGeometry().getNumIndices() > indices);
        // The image is square: the rim lies half a diagonal from its centre.
        float[] uvs = logo.uvCoords;
        // The loop reads the last 101 (u, v) pairs; each must lie sqrt(0.5), about 0.7071, from
        // (0.5, 0.5), which is the distance to a corner of the unit square.
        for (int i = uvs.length - 2 * 101; i < uvs.length; i += 2) {
            assertEquals(Math.sqrt(0.5), Math.hypot(uvs[i] - 0.5, uvs[i + 1] - 0.5), 1e-4);
        }
    }

    @Test
    public void turningTheLogoTurnsItsImageAboutTheCapCentre() {
        SphericalStickerModel logo = logo(30, 90);
        // clone keeps the old coordinates apart from anything updateUVs writes into uvCoords.
        float[] before = logo.uvCoords.clone();

        logo.setRotation(180);
        logo.updateUVs();

        float[] after = logo.uvCoords;
        for (int i = 0; i < before.length; i += 2) {
            // Going from 90 to 180 turns each point a quarter turn about (0.5, 0.5): a point at
            // (0.6, 0.5) before is at (0.5, 0.4) after.
            assertEquals(before[i + 1] - 0.5, after[i] - 0.5, 1e-4);
            assertEquals(-(before[i] - 0.5), after[i + 1] - 0.5, 1e-4);
        }
    }
}
