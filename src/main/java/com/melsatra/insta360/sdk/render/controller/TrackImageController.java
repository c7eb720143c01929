/*
 * Keeps a user-selected region of the panorama in view by running a KCFTracker on a downscaled
 * offscreen render. initTrack supplies the viewport and selection rectangles. On each accepted
 * update, trackFrame renders the model scene into a target 1/scale the viewport size and reads its
 * pixels. It initializes the tracker on the first frame and updates it on later ones. A tracked
 * box is scaled back up and its centre turned into a 3D direction. The rotation from the initial
 * direction to that direction is applied to every holder and reported through
 * OnTrackImageCallback. releaseTrack and trackFrame synchronize on the tracker object, so a
 * release cannot interleave with a frame.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.algorithm.KCFTracker;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import java.nio.IntBuffer;
import java.util.Stack;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;
import org.rajawali3d.util.ScreenGrab;

public class TrackImageController extends PanoramaController{

    Insta360PanoRenderer renderer;
    RajawaliScene scene;
    OnTrackImageCallback callback;

    RenderTarget renderTarget = null;
    KCFTracker tracker = new KCFTracker();


    boolean initialized;

    Rect viewportRect, trackRect;
    /**
     * Downscale divisor for the tracking image; with 6, a 1920x1080 viewport is tracked at
     * 320x180.
     */
    int scale = 6;

    int retryTimes = 1;
    /**
     * Failed updates allowed before onFailed; restored only by releaseTrack and setRetryTime, so
     * once spent, every later failure reports onFailed.
     */
    int remainingRetries = retryTimes;

    Vector3 initialDirection;

    boolean rollEnabled;

    public static interface OnTrackImageCallback{
        void onTrackResult(Rect trackRect);
        void onFailed();
    }

    public TrackImageController(Insta360PanoRenderer renderer, OnTrackImageCallback callback){
        this.renderer = renderer;
        this.callback = callback;
        // The scene is fetched once here, so the renderer must be non-null at construction.
        this.scene = renderer.getRenderModelScene();
        mEventType = 2;
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
    }


    /**
     * Both rectangles must be set before tracking, since the target size derives from
     * viewportRect; tracking begins on the next accepted update.
     */
    public void initTrack(Rect viewportRect, Rect trackRect){
        this.viewportRect = viewportRect;
        this.trackRect = trackRect;
    }

    public void releaseTrack(){
        synchronized(tracker){
            viewportRect = null;
            trackRect = null;
            remainingRetries = retryTimes;
            resetTracker();
        }
    }

    public void setScale(int scale){
        this.scale = scale;
    }

    public void setRetryTime(int time){
        this.retryTimes = time;
        this.remainingRetries = retryTimes;
    }

    public void setRollEnabled(boolean enabled){
        rollEnabled = enabled;
    }

    @Override
    public void onUpdate(int renderMode, Object... extras) {
        if(!mEnabled || getHolders()==null) return;
        if(!acceptsEvent(renderMode)) return;
        trackFrame();
    }

    private void trackFrame() {
        synchronized(tracker){
            // Nothing happens until initTrack has supplied both rectangles.
            if(viewportRect == null || trackRect == null) return;

        try{
            // A change in target size, from a new scale or viewport, rebuilds the target and
            // resets the tracker, so the tracker re-initializes on an image of the new size.
            if(renderTarget == null || renderTarget.getWidth()!=getTargetWidth() || renderTarget.getHeight()!=getTargetHeight()){
                if(renderTarget != null)
                {
                    renderTarget.getTexture().shouldRecycle(true);
                    TextureManager.getInstance().taskRemove(renderTarget.getTexture());
                    renderTarget.remove();
                }
                resetTracker();

                renderTarget = new RenderTarget("fc_rt_" + System.currentTimeMillis(), getTargetWidth(), getTargetHeight());
                renderTarget.create();
            }

            GLES20.glViewport(0, 0, getTargetWidth(), getTargetHeight());
            renderer.getRenderScreen().onSizeChanged(getTargetWidth(), getTargetHeight());

            // Only the model scene is rendered, straight into the target.
            scene.render(0, 0, renderTarget, null);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTarget.getFrameBufferHandle());

            KCFTracker.TrackerImage image = new KCFTracker.TrackerImage();
            image.width = getTargetWidth();
            image.height = getTargetHeight();
            image.data = new int[image.width * image.height];
            GLES20.glReadPixels(0, 0, image.width, image.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(image.data));
            if(!initialized){
                // The selection is divided by scale with integer truncation; for example, left 605
                // with scale 6 becomes 100.
                Rect selectRect = new Rect(trackRect.left/scale, trackRect.top/scale, trackRect.right/scale, trackRect.bottom/scale);
                tracker.init(image, selectRect);
                initialized = true;
                // The direction of the selection centre is the reference that every later rotation
                // starts from.
                Vector3 init = screenPointToDirection(trackRect.centerX(), trackRect.centerY());
                initialDirection = init;
            }
            else{
                Rect outRect = new Rect();
                if(tracker.update(image, outRect)){
                    // Scaling back multiplies by scale, for example 100 * 6 = 600, so the
                    // remainder lost to truncation is not recovered.
                    outRect.left *= scale;
                    outRect.right *= scale;
                    outRect.top *= scale;
                    outRect.bottom *= scale;
                    Vector3 calDirection = screenPointToDirection(outRect.centerX(), outRect.centerY());
                    // The rotation that carries the initial direction onto the direction of the
                    // current box centre.
                    Quaternion calQuaternion = Quaternion.createFromRotationBetween(initialDirection, calDirection);
                    //roll disabled:
                    if(!rollEnabled){
                        // Rebuilds the rotation from angles[2] and angles[0] with zero in place of
                        // angles[1], in the argument order HeadTrackerController uses.
                        double[] angles = QuaternionUtils.quaternion2euler(calQuaternion);
                        calQuaternion = QuaternionUtils.angleQuaternion(angles[2], angles[0], 0);
                    }
                    applyOrientation(calQuaternion);
                    Log.i("TrackImageController", "success:" + remainingRetries);
                    if(callback!= null) callback.onTrackResult(outRect);
                } else{
                    // Post-decrement: with retryTimes 1, the first failure retries (1 > 0, now 0)
                    // by rendering again recursively while the monitor is held; the second failure
                    // finds 0 > 0 false and calls onFailed.
                    if(remainingRetries-- > 0){
                        Log.i("TrackImageController", "retry time:" + remainingRetries);
                        trackFrame();
                    } else {
                        Log.i("TrackImageController", "failed:" + remainingRetries);
                        if(callback!= null) callback.onFailed();
                    }
                }

            }
        } catch (Throwable t){
            // Exceptions are printed and swallowed; the finally block still restores the default
            // framebuffer, viewport and render screen size.
            t.printStackTrace();
        } finally{
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0,  renderer.getDefaultViewportWidth(), renderer.getDefaultViewportHeight());
            renderer.getRenderScreen().onSizeChanged(renderer.getDefaultViewportWidth(), renderer.getDefaultViewportHeight());
        }
        }

    }

    private Vector3 screenPointToDirection(int x, int y){
        int[] viewport = new int[]{
                0, 0, viewportRect.width(), viewportRect.height()
        };
        Stack<Vector3> list = renderer.getRenderModel().screenPointTo3D(x, y, viewport);
        Vector3 dir = null;
        // Uses the second point only when exactly two are returned; otherwise the method returns
        // null.
        if(list != null && list.size() == 2){
            // Clones so that normalizing and transforming do not change the vector held in the
            // stack.
            dir = ((Vector3)list.get(1)).clone();
            dir.normalize();
            transformVector(dir);
        }
        return dir;
    }

    /**
     * Needs a child named sphere; the vector is rotated by the inverse of its parent's model
     * matrix in place and is also returned.
     */
    public Vector3 transformVector(Vector3 vector){
        // undo the sphere's parent transform
        renderer.getRenderModel().getChildByName("sphere").getParent().getModelMatrix().clone().inverse().rotateVector(vector);
        vector.normalize();
        return vector;
    }

    private void applyOrientation(Quaternion quaternion) {

        ATransformable3D[] holders = getHolders();
        if (holders == null) {
            return;
        }
        for (ATransformable3D holder : holders) {
            if (holder != null) {
                holder.setOrientation(quaternion);
            }
        }

    }

    public Quaternion getHolderQuaternion(){
        // Reports the first holder's orientation, or null when there is none.
        return getHolder(0)!=null?getHolder(0).getOrientation():null;
    }

    public int getTargetWidth(){
        return viewportRect.width()/scale;
    }
    public int getTargetHeight(){
        return viewportRect.height()/scale;
    }

    private void resetTracker(){
        // Calls deinit only after an init; clearing initialized makes the next frame call init
        // again.
        if(initialized){
            tracker.deinit();
        }
        initialized = false;
    }

    @Override
    public void destroy() {
        if(renderTarget != null)
        {
            renderTarget.getTexture().shouldRecycle(true);
            TextureManager.getInstance().taskRemove(renderTarget.getTexture());
            renderTarget.remove();
            renderTarget = null;
        }
        // Resets the tracker after the render target has been released.
        resetTracker();
        renderer = null;
        callback = null;
        super.destroy();
    }
}
