/*
 * Renders the panorama into a fixed-size offscreen framebuffer at most fps times per second, reads
 * the pixels back and builds a 256-bin luminance histogram that is passed to OnCaptureCallback.
 * Each accepted update runs captureFrame, which first throttles by wall-clock time. It then
 * resizes the render screen and post-processing manager to the capture size, points the
 * post-processing output at the render target, renders a frame and reads it. Afterwards it
 * restores the previous framebuffer and the default viewport size. The render target is created on
 * the first capture and released in destroy.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.util.Logger2;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.renderer.RenderTarget;

/**
 * Renders a frame into an offscreen target and reports the luminance histogram of its pixels.
 */
public class CaptureController extends PanoramaController{


    Insta360PanoRenderer renderer;
    OnCaptureCallback callback;
    RenderTarget renderTarget = null;
    int fps, width, height;
    public static interface OnCaptureCallback{
        void onResult(int width, int height, Map<Integer,Integer> bitmap);
    }

    public CaptureController(Insta360PanoRenderer renderer, int fps,int width,int height,OnCaptureCallback callback){
        this.renderer = renderer;
        this.callback = callback;
        this.fps = fps;
        this.width = width;
        this.height = height;

        mEventType = 2;
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
    }

    /**
     * Wall-clock time of the last capture; starting at 0 lets the first eligible update capture at
     * once.
     */
    long lastCaptureTime = 0;

    @Override
    public void onUpdate(int renderMode, Object... extras) {
        if(!mEnabled) return;
        if(!acceptsEvent(renderMode)) return;
        captureFrame();
    }

    private void captureFrame() {
        // Throttle: with fps 10 the interval is 1000 / 10 = 100 ms, so an update 80 ms after the
        // last capture returns early; with fps 0 the interval is infinite and nothing is captured.
        if(System.currentTimeMillis() - lastCaptureTime > 1000.0f/fps){
            lastCaptureTime = System.currentTimeMillis();
        } else{
            return;
        }

        int rtwidth = this.width;
        int rtHeight = this.height;

        Log.i("sss", "rtwidth :" + rtwidth + " rtHeight:" + rtHeight);
        // Created once with the constructor's width and height and reused afterwards, so its size
        // never follows later changes.
        if(renderTarget == null){
            renderTarget = new RenderTarget("ca_rt_" + System.currentTimeMillis(), rtwidth, rtHeight);
            renderTarget.create();
        }
        GLES20.glViewport(0, 0, rtwidth, rtHeight);
        renderer.getRenderScreen().onSizeChanged(rtwidth, rtHeight);
        if(renderer.getPostProcessingManager() != null) {
            renderer.getPostProcessingManager().setSize(rtwidth, rtHeight);
        }

        // The post-processing manager is only redirected when present, matching the null check
        // used just above.
        int oldFb = 0;
        if(renderer.getPostProcessingManager() != null) {
            // Saves the current post-processing target framebuffer so it can be put back after the
            // readback.
            oldFb = renderer.getPostProcessingManager().getTargetFb();
            renderer.getPostProcessingManager().setTargetFb(renderTarget.getFrameBufferHandle());
        }
        EGLContext eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        // Renders a full frame with the current EGL context's GL; with the post-processing manager
        // redirected, its output lands in the render target.
        renderer.onRenderFrame((GL10)(eglContext.getGL()));
        // Binding the target framebuffer makes glReadPixels read the offscreen image instead of
        // the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTarget.getFrameBufferHandle());

        int j;
        int pixels[] = new int[(0 + (rtHeight -= 0)) * (rtwidth -= 0)];
        IntBuffer pixelBuffer = IntBuffer.wrap(pixels);
        pixelBuffer.position(0);
        Long startTime = System.currentTimeMillis();
        // Each int receives one RGBA pixel as four bytes; the loop below takes the low byte as
        // red, bits 8-15 as green and bits 16-23 as blue, and ignores alpha.
        GLES20.glReadPixels(0, 0, rtwidth, rtHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        // luminance histogram: value -> pixel count
        Map<Integer,Integer> map = new HashMap<>();
        // Pre-fills all 256 keys with zero so that map.get in the loop never returns null.
        for(int i = 0; i < 0X100; i++){
            map.put(i,0);
        }
        for (int i = 0, k = 0; i < rtHeight; i++) {
            for (j = 0; j < rtwidth; j++) {
                int b = pixels[(i * rtwidth) + j] >> 16 & 0xFF;
                int g = pixels[(i * rtwidth) + j] >> 8 & 0xFF;
                int r = pixels[(i * rtwidth) + j] & 0xFF;
                // Rec. 601 luma weights sum to 1, so value stays within 0-255; for example, pure
                // red (255, 0, 0) gives 76.245, which truncates to 76.
                int value = (int)(r*0.299f + g*0.587f + b*0.114f);
                map.put(value,  map.get(value)+1);
            }
            k++;
        }
        Logger2.log("xym", "glReadPixels time:" + (System.currentTimeMillis()-startTime));
        // Rebinds the default framebuffer before sizes are restored, so later rendering goes to
        // the screen again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);


        if(renderer.getPostProcessingManager() != null) {
            renderer.getPostProcessingManager().setTargetFb(oldFb);
        }

        // Undoes the resize done before rendering by returning the render screen and
        // post-processing sizes to the renderer's default viewport.
        renderer.getRenderScreen().onSizeChanged(renderer.getDefaultViewportWidth(), renderer.getDefaultViewportHeight());
        if(renderer.getPostProcessingManager() != null) {
            renderer.getPostProcessingManager().setSize(renderer.getDefaultViewportWidth(), renderer.getDefaultViewportHeight());
        }

        // Reports the constructor's width and height with the histogram; its counts add up to
        // width * height.
        if(callback!= null)
            callback.onResult(width, height, map);



    }

    @Override
    public void destroy() {
        // Marks the texture for recycling, removes it through the TextureManager and drops the
        // target so it is not reused.
        if(renderTarget != null)
        {
            renderTarget.getTexture().shouldRecycle(true);
            TextureManager.getInstance().taskRemove(renderTarget.getTexture());
            renderTarget.remove();
            renderTarget = null;
        }
        renderer = null;
        callback = null;
        super.destroy();
    }
}
