/*
 * Stand-in for the native panorama renderer of libarcompose behind
 * com.melsatra.arcompose.RendererBridge (the library is not in the repo, so its nativeCreate gave
 * no handle and every GL render, 3K recording among them, stopped with "init renderer"). A
 * renderer is made for each create and draws nothing, as there is no GPU here; render succeeds,
 * so the pipeline swaps its frame to the output (an encoder's input surface takes it).
 */
package stubs.robolectric.arcompose;

import com.melsatra.arcompose.RendererBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(value = RendererBridge.class, isInAndroidSdk = false)
public class ShadowRendererBridge {

    private static final AtomicLong sHandles = new AtomicLong();

    @Implementation
    protected static long nativeCreate(int renderWay, String offset, boolean oesTexture, int width, int height,
                                       boolean mirror, int gyroType) {
        return sHandles.incrementAndGet();
    }

    @Implementation
    protected static int nativeRender(long handle, int textureId, float[] texMatrix, float[] gyroMatrix) {
        return 0;
    }
}
