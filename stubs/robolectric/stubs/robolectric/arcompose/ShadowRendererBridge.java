/*
 * Stand-in for the native panorama renderer of libarcompose behind
 * com.melsatra.arcompose.RendererBridge, with which the camera's image pipeline draws each preview
 * frame into the capture screen's surface. As the library does, a renderer is made for a way of
 * drawing (the frame as it is, or stitched, which needs the lenses' offset) and an output size,
 * draws each frame of the texture it is given into its target framebuffer, and is released.
 * There is no GPU here (the GLES stand-in): a draw binds its target, viewport and texture, and
 * nothing is drawn.
 */
package stubs.robolectric.arcompose;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.melsatra.arcompose.RendererBridge", isInAndroidSdk = false)
public class ShadowRendererBridge {

    private static final int PLANAR_KEEP = 1;
    private static final int STITCHING = 2;
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    private static final AtomicLong sHandles = new AtomicLong();
    /** Handle to {width, height, target framebuffer, texture target}. */
    private static final Map<Long, int[]> sRenderers = new ConcurrentHashMap<>();

    @Implementation
    protected static long nativeCreate(int renderWay, String offset, boolean oesTexture, int width, int height,
                                       boolean mirror, int gyroType) {
        if ((renderWay != PLANAR_KEEP && renderWay != STITCHING) || width <= 0 || height <= 0
                || (renderWay == STITCHING && (offset == null || offset.isEmpty()))) {
            return 0;
        }
        long handle = sHandles.incrementAndGet();
        sRenderers.put(handle, new int[]{width, height, 0, oesTexture ? GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D});
        return handle;
    }

    @Implementation
    protected static void nativeSetTargetFb(long handle, int fbo) {
        int[] renderer = sRenderers.get(handle);
        if (renderer != null) {
            renderer[2] = fbo;
        }
    }

    @Implementation
    protected static int nativeRender(long handle, int textureId, float[] texMatrix, float[] gyroMatrix) {
        int[] renderer = sRenderers.get(handle);
        if (renderer == null || textureId <= 0) {
            return -1;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderer[2]);
        GLES20.glViewport(0, 0, renderer[0], renderer[1]);
        GLES20.glBindTexture(renderer[3], textureId);
        return 0;
    }

    @Implementation
    protected static void nativeRelease(long handle) {
        sRenderers.remove(handle);
    }
}
