/*
 * Stand-in for the phone's GPU driver behind the OpenGL ES 3 calls of android.opengl.GLES30 (the
 * ES 2 calls it inherits answer from ShadowStandInGLES20): vertex arrays, queries, samplers and
 * transform feedbacks get fresh names, and glGetStringi names the driver's extensions one by one.
 * Nothing is drawn; every other call does nothing.
 */
package stubs.robolectric.gl;

import android.opengl.GLES30;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicInteger;

@Implements(GLES30.class)
public class ShadowStandInGLES30 {

    private static final AtomicInteger sVertexArrays = new AtomicInteger();
    private static final AtomicInteger sQueries = new AtomicInteger();
    private static final AtomicInteger sSamplers = new AtomicInteger();
    private static final AtomicInteger sTransformFeedbacks = new AtomicInteger();

    @Implementation
    protected static void glGenVertexArrays(int n, int[] arrays, int offset) {
        ShadowStandInGLES20.generate(sVertexArrays, n, arrays, offset);
    }

    @Implementation
    protected static void glGenQueries(int n, int[] ids, int offset) {
        ShadowStandInGLES20.generate(sQueries, n, ids, offset);
    }

    @Implementation
    protected static void glGenSamplers(int n, int[] samplers, int offset) {
        ShadowStandInGLES20.generate(sSamplers, n, samplers, offset);
    }

    @Implementation
    protected static void glGenTransformFeedbacks(int n, int[] ids, int offset) {
        ShadowStandInGLES20.generate(sTransformFeedbacks, n, ids, offset);
    }

    @Implementation
    protected static String glGetStringi(int name, int index) {
        String[] extensions = ShadowStandInGLES20.EXTENSIONS.split(" ");
        return name == GLES30.GL_EXTENSIONS && index >= 0 && index < extensions.length ? extensions[index] : null;
    }
}
