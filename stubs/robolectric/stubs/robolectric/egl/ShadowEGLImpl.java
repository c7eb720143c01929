/*
 * Stand-in for the native EGL library behind javax.microedition.khronos.egl (EGLImpl): this host
 * has no GPU, so there is no EGL display. Code that sets up EGL fails the way it does on a
 * device without one.
 */
package stubs.robolectric.egl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gles_jni.EGLImpl")
public class ShadowEGLImpl {

    @Implementation
    protected static void _nativeClassInit() {
        // nothing to look up without a native EGL
    }

    /**
     * 0: no display.
     */
    @Implementation
    protected long _eglGetDisplay(Object nativeDisplay) {
        return 0;
    }
}
