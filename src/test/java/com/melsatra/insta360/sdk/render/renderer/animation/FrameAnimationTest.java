/*
 * Checks two sides of key-frame animation: the values an Animator sets when driven directly
 * through applyTransformation, and the timed run that start() begins, with its listener calls, its
 * repeat mode and stop(). The first test chains two FramePropertySwitchAnimation transitions that
 * share a middle key frame, then reads the camera and model back. The second drives one
 * FramePropertyAnimation on a real clock and waits for each end on a latch that the listener
 * counts down.
 */
package com.melsatra.insta360.sdk.render.renderer.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertyAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuarticEaseIn;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Template animations: key frames of the view played over time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FrameAnimationTest {

    @Test
    public void eachTransitionRunsBetweenItsKeyFramesTimesThroughItsInterpolator() {
        // Going by the asserts, the first value is the field of view, the second camera z, the
        // fourth a rotation in degrees, and the last the state's place on the 0 to 1 timeline; the
        // middle state ends the first transition and starts the second.
        AnimationState[] states = {
                new AnimationState(100, 0, 0, 0, 0.0),
                new AnimationState(140, 600, 0, 90, 0.5),
                new AnimationState(60, 200, 0, 90, 1.0)};
        Camera camera = new Camera();
        Object3D model = new Object3D();
        // The animator is never started in this test; each applyTransformation call sets the
        // overall progress directly.
        Animator animator = new Animator(9800);
        animator.addFrameAnimation(new FramePropertySwitchAnimation(model, camera, states[0], states[1]));
        FramePropertySwitchAnimation second = new FramePropertySwitchAnimation(model, camera, states[1], states[2]);
        // Only the second transition gets QuarticEaseIn; the first keeps its default interpolator.
        second.setInterpolator(new QuarticEaseIn());
        animator.addFrameAnimation(second);

        // 0.25 lies halfway between the first pair's times 0.0 and 0.5, so fov is 100 + 40 * 0.5 =
        // 120, z is 0 + 600 * 0.5 = 300 and the rotation is 0 + 90 * 0.5 = 45 degrees.
        animator.applyTransformation(0.25);
        assertEquals(120, camera.getFieldOfView(), 1e-9);
        assertEquals(300, camera.getZ(), 1e-9);
        // The model's orientation quaternion is turned back into Euler angles, and index 0 carries
        // the key frames' rotation.
        assertEquals(45, Math.toDegrees(QuaternionUtils.quaternion2euler(model.getOrientation())[0]), 1e-6);

        // Half way through the second transition, eased: 0.5^4 of the way.
        animator.applyTransformation(0.75);
        // 0.75 is local progress (0.75 - 0.5) / 0.5 = 0.5 in the second transition, eased to
        // 0.0625, so fov is 140 - 80 * 0.0625 = 135 and z is 600 - 400 * 0.0625 = 575.
        assertEquals(140 - 80 * 0.0625, camera.getFieldOfView(), 1e-9);
        assertEquals(600 - 400 * 0.0625, camera.getZ(), 1e-9);

        // At 1.0 the ease gives 1^4 = 1, so the last key frame's fov of 60 is reached exactly.
        animator.applyTransformation(1.0);
        assertEquals(60, camera.getFieldOfView(), 1e-9);
    }

    @Test
    public void animatorPlaysOverItsDurationAndEndsOnTheLastValueOrWhenStopped() throws Exception {
        // Moves one plain value from 0 to 10, with no camera or model involved.
        final FramePropertyAnimation value = new FramePropertyAnimation(0, 10);
        // The timing assert after the first run checks the run against this 200, in milliseconds.
        Animator animator = new Animator(200);
        animator.addFrameAnimation(value);
        final List<Double> progress = new ArrayList<>();
        // One-element arrays let the anonymous listener, which can only capture effectively final
        // locals, hand values back, and let the test swap in a fresh latch for each later run.
        final boolean[] stopped = new boolean[1];
        final CountDownLatch[] ended = {new CountDownLatch(1)};
        animator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationProgress(Animator animator, double p) {
                progress.add(p);
            }

            @Override
            public void onAnimationEnd(Animator animator, boolean needNotice) {
                // needNotice is false when a run finishes on its own and true when stop() ends it,
                // as the asserts below expect.
                stopped[0] = needNotice;
                ended[0].countDown();
            }
        });

        long begin = System.currentTimeMillis();
        animator.start();
        assertTrue(ended[0].await(5, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - begin >= 200);
        assertEquals(10, value.getCurrentValue(), 1e-9);
        assertFalse(stopped[0]);
        // The last progress reported is exactly 1.0, which is why the value ends on 10 and not one
        // tick short.
        assertEquals(1.0, progress.get(progress.size() - 1), 1e-9);
        // Progress never goes back from one listener call to the next.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }

        // Repeating until stopped: stop() ends it and says so.
        ended[0] = new CountDownLatch(1);
        // With -1 the run repeats until stop(); the 50 ms sleep lets it get going first.
        animator.start(-1);
        Thread.sleep(50);
        animator.stop();
        assertTrue(ended[0].await(5, TimeUnit.SECONDS));
        assertTrue(stopped[0]);
        assertFalse(animator.isRunning());

        // Started again right after a stop: the stopped run ends, the new one goes on alone.
        animator.start(-1);
        Thread.sleep(50);
        // The latch is replaced before stop() so that the end of this run counts down the new
        // latch, not the spent one.
        ended[0] = new CountDownLatch(1);
        animator.stop();
        // Starting again straight after stop(): the stopped run's end must still reach the
        // listener without ending the new run.
        animator.start(-1);
        assertTrue(ended[0].await(5, TimeUnit.SECONDS));
        // Gives a late end of the old run time to act; the new run must still be running
        // afterwards.
        Thread.sleep(100);
        assertTrue(animator.isRunning());
        ended[0] = new CountDownLatch(1);
        animator.stop();
        assertTrue(ended[0].await(5, TimeUnit.SECONDS));
    }
}
