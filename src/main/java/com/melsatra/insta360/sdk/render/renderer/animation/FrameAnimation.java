/*
 * Moves the panorama view over time. Each IFrameAnimation receives the overall progress,
 * BaseFrameAnimation narrows it to its own time span and interpolator, and applyTransformation
 * blends one of these: a plain number, two key frames of camera and model state, the current view
 * toward what a render strategy asks for, or one rotation angle. Animator owns a list of
 * animations and, on a thread of its own, turns elapsed wall-clock time into progress each step,
 * feeds every animation and reports start, progress and end to a listener. Animations in one
 * Animator with adjacent spans play one after another, because each ignores progress outside its
 * span.
 */
package com.melsatra.insta360.sdk.render.renderer.animation;

import android.animation.TimeInterpolator;

import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * Frame animations of the panorama: each one maps a progress from 0 to 1 onto the camera and the
 * model, and an Animator drives a set of them over a duration.
 */
public class FrameAnimation {

    /**
     * Only a holder of nested types; never instantiated.
     */
    private FrameAnimation() {
    }

    public interface IFrameAnimation {
        /**
         * Applies the animation at the given overall progress, 0 to 1.
         */
        void update(double progress);

        void setInterpolator(TimeInterpolator interpolator);
    }

    /**
     * Maps the overall progress into [start, end] and through the interpolator; outside that span
     * the animation does nothing.
     */
    public abstract static class BaseFrameAnimation implements IFrameAnimation {
        /**
         * Null leaves the local value linear.
         */
        protected TimeInterpolator interpolator;
        /**
         * The default span is the whole run; subclasses overwrite it in their constructors.
         */
        protected double startProgress = 0.0;
        protected double endProgress = 1.0;

        @Override
        public void setInterpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
        }

        @Override
        public void update(double progress) {
            // Both ends are inclusive, so at a time shared by two adjacent animations both update
            // and, for the properties they share, the one later in the Animator's list wins.
            if (progress < startProgress || progress > endProgress) {
                return;
            }
            double span = endProgress - startProgress;
            // Example: start 0.2, end 0.6, progress 0.5 gives (0.5 - 0.2) / 0.4 = 0.75. A span of
            // zero can only get here when progress equals both ends, and then it jumps straight to
            // the end value.
            double local = span <= 0 ? 1.0 : (progress - startProgress) / span;
            if (interpolator != null) {
                // The interpolator works in float and its result is passed on unclamped.
                local = interpolator.getInterpolation((float) local);
            }
            applyTransformation(local);
        }

        public abstract void applyTransformation(double interpolatedValue);
    }

    /**
     * One value running from a start to an end; subclasses read it with getCurrentValue.
     */
    public static class FramePropertyAnimation extends BaseFrameAnimation {
        private final double from;
        private final double to;
        /**
         * Holds from until the first update inside the span.
         */
        private double currentValue;

        public FramePropertyAnimation(double from, double to) {
            this.from = from;
            this.to = to;
            this.currentValue = from;
        }

        @Override
        public void applyTransformation(double interpolatedValue) {
            // Example: from 10 to 30 at 0.25 gives 10 + 20 * 0.25 = 15.
            currentValue = from + (to - from) * interpolatedValue;
        }

        public double getCurrentValue() {
            return currentValue;
        }
    }

    /**
     * A key frame of the view: field of view, camera distance, and either the X/Y angles in
     * degrees or orientations, at a time given as a fraction of the whole animation.
     */
    public static class AnimationState implements Serializable {
        private static final long serialVersionUID = 1L;

        private final double fov;
        private final double zDistance;
        private final double xAxisAngle;
        private final double yAxisAngle;
        /**
         * Orientations are kept as w, x, y, z double arrays and rebuilt into a new Quaternion by
         * each getter, so a returned object cannot change the stored state.
         */
        private final double[] orientation;
        private final double[] layer0;
        private final double[] layer1;
        /**
         * FramePropertySwitchAnimation reads this only in its constructor, so a later setTime does
         * not move an existing animation's span.
         */
        private double time;

        /**
         * Leaves every orientation null, so a switch animation between such states blends the
         * angles.
         */
        public AnimationState(double fov, double zDistance, double xAxisAngle, double yAxisAngle, double time) {
            this.fov = fov;
            this.zDistance = zDistance;
            this.xAxisAngle = xAxisAngle;
            this.yAxisAngle = yAxisAngle;
            this.orientation = null;
            this.layer0 = null;
            this.layer1 = null;
            this.time = time;
        }

        public AnimationState(double fov, double zDistance, Quaternion orientation, double time) {
            this(fov, zDistance, orientation, null, null, time);
        }

        /**
         * The angles are fixed at 0 here, and layer0 and layer1 may be null.
         */
        public AnimationState(double fov, double zDistance, Quaternion orientation, Quaternion layer0,
                              Quaternion layer1, double time) {
            this.fov = fov;
            this.zDistance = zDistance;
            this.xAxisAngle = 0;
            this.yAxisAngle = 0;
            this.orientation = toArray(orientation);
            this.layer0 = toArray(layer0);
            this.layer1 = toArray(layer1);
            this.time = time;
        }

        private static double[] toArray(Quaternion q) {
            return q == null ? null : new double[]{q.w, q.x, q.y, q.z};
        }

        private static Quaternion toQuaternion(double[] a) {
            return a == null ? null : new Quaternion(a[0], a[1], a[2], a[3]);
        }

        public double getFov() {
            return fov;
        }

        public double getZDistance() {
            return zDistance;
        }

        public double getXAxisAngle() {
            return xAxisAngle;
        }

        public double getYAxisAngle() {
            return yAxisAngle;
        }

        public Quaternion getOrientation() {
            // Returns null when the state was built from angles.
            return toQuaternion(orientation);
        }

        public Quaternion getLayer0Quaternion() {
            return toQuaternion(layer0);
        }

        public Quaternion getLayer1Quaternion() {
            return toQuaternion(layer1);
        }

        public double getTime() {
            return time;
        }

        public void setTime(double time) {
            this.time = time;
        }

        @Override
        public String toString() {
            // The orientation arrays are left out of the text.
            return "AnimationState{fov=" + fov + ", zDistance=" + zDistance + ", xAxisAngle=" + xAxisAngle
                    + ", yAxisAngle=" + yAxisAngle + ", time=" + time + '}';
        }
    }

    /**
     * Moves the camera and the model from one key frame to the next while the overall progress is
     * between their times.
     */
    public static class FramePropertySwitchAnimation extends BaseFrameAnimation {
        private ATransformable3D transformable3D;
        private Camera camera;
        private final AnimationState from;
        private final AnimationState to;

        public FramePropertySwitchAnimation(AnimationState from, AnimationState to) {
            // With no camera or model, applyTransformation changes nothing until the setters
            // supply them.
            this(null, null, from, to);
        }

        public FramePropertySwitchAnimation(ATransformable3D transformable3D, Camera camera,
                                            AnimationState from, AnimationState to) {
            this.transformable3D = transformable3D;
            this.camera = camera;
            this.from = from;
            this.to = to;
            // The span comes from the key frame times; if from's time is greater than to's, every
            // progress falls outside the span and nothing is ever applied.
            this.startProgress = from.getTime();
            this.endProgress = to.getTime();
        }

        public void setTransformable3D(ATransformable3D transformable3D) {
            this.transformable3D = transformable3D;
        }

        public void setCamera(Camera camera) {
            this.camera = camera;
        }

        @Override
        public void applyTransformation(double v) {
            if (camera != null) {
                // Field of view and camera Z are blended linearly between the key frames.
                camera.setFieldOfView(from.getFov() + (to.getFov() - from.getFov()) * v);
                camera.setZ(from.getZDistance() + (to.getZDistance() - from.getZDistance()) * v);
            }
            if (transformable3D != null) {
                Quaternion a = from.getOrientation();
                Quaternion b = to.getOrientation();
                // Slerp is used only when both states carry orientations; otherwise the angles are
                // blended, and an orientation-built state counts as angles 0, so from (30, 60)
                // toward such a state gives (15, 30) at v 0.5.
                if (a != null && b != null) {
                    transformable3D.setOrientation(Quaternion.slerpAndCreate(a, b, v));
                } else {
                    double x = from.getXAxisAngle() + (to.getXAxisAngle() - from.getXAxisAngle()) * v;
                    double y = from.getYAxisAngle() + (to.getYAxisAngle() - from.getYAxisAngle()) * v;
                    // Key frame angles are in degrees, and the third angle is always 0.
                    transformable3D.setOrientation(QuaternionUtils.angleQuaternion(Math.toRadians(x), Math.toRadians(y), 0));
                }
            }
        }
    }

    /**
     * Moves the camera and the model from where they are to what a new render strategy asks for
     * on the given screen type.
     */
    public static class FrameStrategySwitchAnimation extends BaseFrameAnimation {
        private ATransformable3D transformable3D;
        private Camera camera;
        private final IRenderEffectStrategy strategy;
        private final int screenType;
        /**
         * The start values are captured at the first update inside the span, not at construction,
         * so the move begins wherever the camera and model are at that moment.
         */
        private boolean started;
        private double startFov;
        private double startDistance;
        private Quaternion startOrientation;
        private Quaternion endOrientation;

        public FrameStrategySwitchAnimation(ATransformable3D transformable3D, Camera camera,
                                            IRenderEffectStrategy strategy, int screenType,
                                            double startProgress, double endProgress) {
            this.transformable3D = transformable3D;
            this.camera = camera;
            this.strategy = strategy;
            this.screenType = screenType;
            this.startProgress = startProgress;
            this.endProgress = endProgress;
        }

        public void setTransformable3D(ATransformable3D transformable3D) {
            this.transformable3D = transformable3D;
            // Clearing the flag makes the next update capture its start values again from the new
            // object.
            started = false;
        }

        public void setCamera(Camera camera) {
            this.camera = camera;
            started = false;
        }

        public IRenderEffectStrategy getStrategy() {
            return strategy;
        }

        @Override
        public void applyTransformation(double v) {
            if (!started) {
                started = true;
                if (camera != null) {
                    startFov = camera.getFieldOfView();
                    startDistance = camera.getZ();
                }
                if (transformable3D != null) {
                    startOrientation = transformable3D.getOrientation().clone();
                    // The strategy gets a clone, so whatever it does to its argument leaves
                    // startOrientation unchanged.
                    endOrientation = strategy.changeDefaultOrientation(startOrientation.clone());
                }
            }
            if (camera != null) {
                // The strategy's targets for screenType are read on every step rather than cached.
                camera.setFieldOfView(startFov + (strategy.getFov(screenType) - startFov) * v);
                camera.setZ(startDistance + (strategy.getCameraDistance(screenType) - startDistance) * v);
            }
            if (transformable3D != null) {
                transformable3D.setOrientation(Quaternion.slerpAndCreate(startOrientation, endOrientation, v));
            }
        }
    }

    /**
     * Turns the model about one axis from one angle to another, in degrees.
     */
    public static class FrameRotateAnimation extends BaseFrameAnimation {
        private ATransformable3D transformable3D;
        private final Vector3.Axis axis;
        private final double fromDegrees;
        private final double toDegrees;

        public FrameRotateAnimation(Vector3.Axis axis, double fromDegrees, double toDegrees) {
            this.axis = axis;
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
        }

        public void setTransformable3D(ATransformable3D transformable3D) {
            this.transformable3D = transformable3D;
        }

        @Override
        public void applyTransformation(double v) {
            if (transformable3D != null) {
                // Example: from 0 to 90 degrees at v 0.5 sets 45 degrees about the axis.
                transformable3D.setRotation(axis, fromDegrees + (toDegrees - fromDegrees) * v);
            }
        }
    }

    /**
     * Runs its animations over a duration on its own thread, about 60 steps a second.
     */
    public static class Animator {

        public interface AnimationListener {
            void onAnimationStart(Animator animator);

            void onAnimationProgress(Animator animator, double progress);

            /**
             * needNotice is true when the animation was stopped before its end.
             */
            void onAnimationEnd(Animator animator, boolean needNotice);
        }

        /**
         * The sleep comes on top of the time each step takes, so the real rate is a little under
         * 60 steps a second.
         */
        private static final long FRAME_MILLIS = 16;

        /**
         * In milliseconds, since it is compared with System.currentTimeMillis differences.
         */
        private final long duration;
        /**
         * A copy-on-write list lets other threads add or clear animations while the animation
         * thread iterates.
         */
        private final List<IFrameAnimation> animations = new CopyOnWriteArrayList<>();
        private AnimationListener listener;
        private volatile boolean running;
        /**
         * Identifies the current run; a loop whose thread no longer matches this field exits.
         */
        private volatile Thread thread;

        public Animator(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }

        public void addFrameAnimation(IFrameAnimation animation) {
            animations.add(animation);
        }

        public void clearFrameAnimations() {
            animations.clear();
        }

        public void setAnimationListener(AnimationListener listener) {
            this.listener = listener;
        }

        public AnimationListener getAnimationListener() {
            return listener;
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Applies every animation at the given progress, 0 to 1.
         */
        public void applyTransformation(double progress) {
            for (IFrameAnimation animation : animations) {
                animation.update(progress);
            }
        }

        public void start() {
            start(0);
        }

        /**
         * Plays once and then repeatCount more times; -1 repeats until stopped.
         */
        public synchronized void start(final int repeatCount) {
            // A start while a run is active is ignored.
            if (running) {
                return;
            }
            running = true;
            // Each start makes a new thread; after a stop followed by a quick restart, the old
            // loop sees that thread no longer matches it and exits.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop(repeatCount);
                }
            }, "FrameAnimator");
            thread.start();
        }

        private void loop(int repeatCount) {
            // Every listener call runs on the animation thread.
            if (listener != null) {
                listener.onAnimationStart(this);
            }
            long begin = System.currentTimeMillis();
            boolean finished = false;
            while (running && thread == Thread.currentThread()) {
                long elapsed = System.currentTimeMillis() - begin;
                // round counts completed plays; example with duration 1000 and repeatCount 2:
                // elapsed 2500 gives round 2 and progress 0.5, and elapsed 3000 gives round 3 > 2,
                // so it finishes after three plays.
                long round = duration <= 0 ? 0 : elapsed / duration;
                // A negative repeatCount skips this check and runs until stopped; a duration of 0
                // or less with a non-negative count finishes at once.
                if (repeatCount >= 0 && (duration <= 0 || round > repeatCount)) {
                    finished = true;
                    break;
                }
                // Within a round progress stays below 1.0, so the end value is applied separately
                // once the loop finishes.
                double progress = duration <= 0 ? 1.0 : (elapsed % duration) / (double) duration;
                applyTransformation(progress);
                if (listener != null) {
                    listener.onAnimationProgress(this, progress);
                }
                try {
                    Thread.sleep(FRAME_MILLIS);
                } catch (InterruptedException e) {
                    // An interrupt ends the run like stop, so finished stays false.
                    break;
                }
            }
            if (finished) {
                applyTransformation(1.0);
                if (listener != null) {
                    listener.onAnimationProgress(this, 1.0);
                }
            }
            synchronized (this) {
                // Only the current run clears running, so an old loop that ends late cannot mark a
                // newer run as stopped.
                if (thread == Thread.currentThread()) {
                    running = false;
                }
            }
            if (listener != null) {
                // needNotice is true for a stop or an interrupt and false when the run played all
                // its rounds.
                listener.onAnimationEnd(this, !finished);
            }
        }

        /**
         * Stops the animation; the listener hears the end with needNotice true.
         */
        public void stop() {
            // The loop sees this within about one step; the end callback comes later on the
            // animation thread, not before this returns.
            running = false;
        }

        public void cancel() {
            stop();
        }

        /**
         * Stops and waits until the animation thread has ended, unless called from that thread.
         */
        public void stopAndWait() {
            Thread current;
            // Read under the same lock that start uses, so the thread taken is the one that
            // belongs to this stop.
            synchronized (this) {
                running = false;
                current = thread;
            }
            // Joining is skipped on the animation thread itself, as when called from a listener,
            // since that thread would wait on itself forever.
            if (current != null && current != Thread.currentThread()) {
                try {
                    current.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
