/*
 * Round-trips a cover view through CoverParametersConverter, from the local parameters to the
 * online form and back. Distance and field of view must come through both steps unchanged (delta
 * 0), and the rebuilt view matrix must match the chosen one element by element within 1e-9.
 */
package com.melsatra.insta360.sdk.render.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

/**
 * The view a cover was chosen with travels with the post and comes back as the same view.
 */
public class CoverParametersConverterTest {

    @Test
    public void aCoverViewPostedOnlineComesBackAsTheSameView() {
        CoverParametersConverter.LocalParameters chosen = new CoverParametersConverter.LocalParameters();
        chosen.distance = 650;
        chosen.fov = 100;
        chosen.matrix = new Matrix4();
        // Rotations about three different axes, so all three take part in the round trip and not
        // just a single-axis turn.
        chosen.matrix.rotate(Vector3.Axis.Y, 40);
        chosen.matrix.rotate(Vector3.Axis.X, -25);
        chosen.matrix.rotate(Vector3.Axis.Z, 10);

        CoverParametersConverter.OnlineParameters online = new CoverParametersConverter.OnlineParameters();
        CoverParametersConverter.convertTo(chosen, online);
        assertEquals(650, online.distance, 0);
        assertEquals(100, online.fov, 0);

        CoverParametersConverter.LocalParameters shown = new CoverParametersConverter.LocalParameters();
        CoverParametersConverter.convertFrom(online, shown);
        assertEquals(650, shown.distance, 0);
        assertEquals(100, shown.fov, 0);
        assertArrayEquals(chosen.matrix.getDoubleValues(), shown.matrix.getDoubleValues(), 1e-9);
    }
}
