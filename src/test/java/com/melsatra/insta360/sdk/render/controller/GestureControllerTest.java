/*
 * Drives GestureController through the renderer's touch path with synthetic MotionEvents and
 * checks the resulting scene. A one-finger drag turns the model's first layer, with its pitch
 * clamped to the strategy's limit. A pinch zooms the camera's field of view in even steps inside
 * the strategy's range, in smaller steps past it, and springs back on release. setUp builds a
 * spherical model with a fish-eye strategy, sets the camera to field of view 100 at z 0, and
 * registers the controller with the renderer's controller manager under its simple class name.
 */
package com.melsatra.insta360.sdk.render.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.ATransformable3D;
import org.rajawali3d.cameras.Camera;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Touches on the panorama turn the view and pinches zoom it within the strategy's limits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GestureControllerTest {

    private Insta360PanoRenderer renderer;
    /**
     * The model's first layer, which the controller turns; yaw and pitch are read from its
     * orientation.
     */
    private ATransformable3D holder;
    private Camera camera;
    /**
     * Every event of a test shares this down time, so each test forms one gesture.
     */
    private long downTime;

    @Before
    public void setUp() {
        renderer = new Insta360PanoRenderer(RuntimeEnvironment.getApplication());
        SphericalModel model = new SphericalModel(renderer.getId());
        // The fish-eye view, with its pitch limited to 30 degrees either way.
        FishEyeStrategy strategy = new FishEyeStrategy() {
            {
                mMinDegreeX = -30;
                mMaxDegreeX = 30;
            }
        };
        renderer.init(strategy, new IPlayerFactory.DefaultPlayerFactory(), model, new SingleScreen());
        camera = model.getCamera();
        // A known start: field of view 100 and z 0 make the zoom steps and the final z
        // predictable.
        camera.setFieldOfView(100);
        camera.setZ(0);
        holder = model.getLayerAt(0);

        GestureController controller = new GestureController(RuntimeEnvironment.getApplication(), camera);
        controller.setHolders(holder);
        controller.setEnabled(true);
        // The tests never call the controller directly; events reach it only through
        // renderer.onTouchEvent and this manager.
        renderer.getControllerManager().addController(GestureController.class.getSimpleName(), controller);
        downTime = SystemClock.uptimeMillis();
    }

    @Test
    public void oneFingerDragTurnsTheViewAndStopsAtThePitchLimit() {
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        // 90 degrees per 640 px, halved: 320 px sideways turn the view 22.5 degrees.
        touch(MotionEvent.ACTION_MOVE, 660, 500);
        // The 320 px are sent as two 160 px moves, so the turns must add up across events.
        touch(MotionEvent.ACTION_MOVE, 820, 500);
        double[] euler = QuaternionUtils.quaternion2euler(holder.getOrientation());
        // In these checks euler[0] holds the sideways turn and euler[2] the pitch, both in
        // radians.
        assertEquals(22.5, Math.toDegrees(euler[0]), 1e-3);
        assertEquals(0, Math.toDegrees(euler[2]), 1e-3);

        // A long drag down would tilt 45 degrees; the strategy stops it at 30.
        touch(MotionEvent.ACTION_MOVE, 820, 1140);
        touch(MotionEvent.ACTION_UP, 820, 1140);
        euler = QuaternionUtils.quaternion2euler(holder.getOrientation());
        // The vertical move leaves the sideways turn at 22.5 degrees.
        assertEquals(22.5, Math.toDegrees(euler[0]), 1e-3);
        assertEquals(30, Math.toDegrees(euler[2]), 1e-3);
    }

    @Test
    public void pinchPastTheZoomLimitIsDampedAndReboundsOnRelease() {
        touch(MotionEvent.ACTION_DOWN, 450, 500);
        // The pointer index 1 is packed into the action above ACTION_POINTER_INDEX_SHIFT; a
        // spacing of 100 puts the fingers at 450 and 550, so the first finger stays where it went
        // down.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 500);
        // Spreading the fingers by 10% each step zooms in by a tenth of the strategy's
        // 60..130 field of view while inside it; past 60 the steps shrink.
        double spacing = 100;
        double y = 500;
        for (int i = 0; i < 12; i++) {
            spacing *= 1.1;
            y += 2;
            double before = camera.getFieldOfView();
            pinch(MotionEvent.ACTION_MOVE, spacing, y);
            double step = before - camera.getFieldOfView();
            // A step that would end below 60 counts as damped: from 100, five full steps of 7
            // reach 65, the sixth would reach 58, so from then on each step must be between 0 and
            // 3.
            if (before - 7 < 60) {
                assertTrue("damped step " + step, step > 0 && step < 3);
            } else {
                assertEquals(7, step, 1e-3);
            }
        }
        assertTrue(camera.getFieldOfView() < 60);

        // Lifting pointer 1 ends the pinch at the last spacing and height.
        pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), spacing, y);
        // The rebound must finish within 500 ms of main-looper time, back at the 60 limit with z
        // unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(60, camera.getFieldOfView(), 1e-9);
        assertEquals(0, camera.getZ(), 1e-9);
    }

    private void touch(int action, float x, float y) {
        // A single-pointer event with meta state 0, all sharing the test's down time.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        renderer.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Two fingers on a horizontal line centred at x 500.
     */
    private void pinch(int action, double spacing, double y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at 500 - spacing/2 and pointer 1 at 500 + spacing/2; a spacing of 110
            // gives 445 and 555.
            coords[i].x = (float) (500 + (i == 0 ? -spacing : spacing) / 2);
            coords[i].y = (float) y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the coordinates come meta state 0, button state 0, x and y precision 1, device id
        // 0, edge flags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        renderer.onTouchEvent(event);
        event.recycle();
    }
}
