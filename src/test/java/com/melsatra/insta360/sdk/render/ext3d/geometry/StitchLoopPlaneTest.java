/*
 * Builds a StitchLoopPlane from a parsed two-lens offset and checks its per-vertex data. Each
 * vertex's two blend weights sum to 1, each lens's UVs fall inside its 940-pixel circle wherever
 * that lens has weight, and vertices weighted by only one lens exist for both lenses. After a
 * recalibration moves one lens centre, only that lens's UVs shift once applyDirtyState runs. The
 * loops cover 101 by 51 vertices, one more than the 100 and 50 passed in.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.math.Matrix4;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The flat stitched panorama of a two-lens picture, mapped from the lens calibration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StitchLoopPlaneTest {

    // Two lenses of radius 940 side by side on a 3840x1920 picture (lens type AIR: 200 degrees,
    // blend band 10 degrees).
    private static final String OFFSET = "2_940_960_960_0_0_0_940_2880_960_0_0_0_3840_1920_10";

    @Test
    public void eachLensIsSampledInsideItsCircleWhereverItIsBlendedIn() {
        StitchLoopPlane plane = new StitchLoopPlane(FishEyeMode.parseOffset(OFFSET), 2, 100, 50, new Matrix4(), new Matrix4());
        assertEquals(4, plane.getPlaneWidth(), 0);
        boolean leftOnly = false;
        boolean rightOnly = false;
        for (int i = 0; i < 101 * 51; i++) {
            // blendAlphas holds two weights per vertex: index 2i belongs to the lens of leftUVs,
            // and 2i+1 to that of rightUVs.
            float w = plane.blendAlphas[i * 2];
            assertEquals(1, w + plane.blendAlphas[i * 2 + 1], 1e-6);
            if (w > 0) {
                // leftUVs are checked against the lens centred at x 2880 and rightUVs against the
                // one at 960, the second and first lenses of the offset.
                assertTrue(radius(plane.leftUVs, i, 2880, 960) <= 940);
            }
            if (w < 1) {
                assertTrue(radius(plane.rightUVs, i, 960, 960) <= 940);
            }
            leftOnly |= w == 1;
            rightOnly |= w == 0;
        }
        // Each lens must also own some vertices outright, so the blend band does not cover the
        // whole plane.
        assertTrue(leftOnly && rightOnly);
    }

    @Test
    public void aNewCalibrationMovesTheLensUvsBeforeTheNextDraw() {
        StitchLoopPlane plane = new StitchLoopPlane(FishEyeMode.parseOffset(OFFSET), 2, 100, 50, new Matrix4(), new Matrix4());
        float[] left = plane.leftUVs.clone();
        float[] right = plane.rightUVs.clone();

        // Only the 2880 centre matches "_2880_", so the one lens moves 100 px to the right.
        plane.setFishEyeMode(FishEyeMode.parseOffset(OFFSET.replace("_2880_", "_2980_")));
        // The new mode is expected to reach the UVs only once the dirty state is applied, as
        // before a draw.
        plane.applyDirtyState();
        for (int i = 0; i < left.length; i += 2) {
            // UVs are normalised by the 3840-pixel width, so 100 px shifts u by 100/3840, about
            // 0.026, while v and the other lens stay put.
            assertEquals(left[i] + 100f / 3840, plane.leftUVs[i], 1e-5);
            assertEquals(left[i + 1], plane.leftUVs[i + 1], 1e-6);
            assertEquals(right[i], plane.rightUVs[i], 1e-6);
        }
    }

    private static double radius(float[] uvs, int vertex, float centerX, float centerY) {
        // Converts a UV back to pixels on the 3840x1920 picture before measuring the distance from
        // the lens centre.
        double x = uvs[vertex * 2] * 3840 - centerX;
        double y = uvs[vertex * 2 + 1] * 1920 - centerY;
        return Math.sqrt(x * x + y * y);
    }
}
