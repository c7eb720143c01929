/*
 * Stand-in for the phone's GPU driver behind android.opengl.GLES20 (GLES30 inherits these calls).
 * There is no GPU here, and nothing is drawn: the driver answers as a phone's does where the
 * caller reads an answer. glGetString names an OpenGL ES 3.2 driver with its extensions, glGen* and
 * glCreate* hand out fresh names, shaders compile, programs link and framebuffers are complete with
 * empty info logs, and glGetIntegerv gives a phone's limits. Every other call does nothing (as
 * Robolectric leaves the natives): glReadPixels leaves the caller's buffer as it was, a blank frame.
 */
package stubs.robolectric.gl;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers GLES20 queries from fixed tables and from process-wide counters, keeping no state per
 * context or per test.
 */
@Implements(GLES20.class)
public class ShadowStandInGLES20 {

    static final String EXTENSIONS = "GL_OES_EGL_image GL_OES_EGL_image_external GL_OES_EGL_sync"
            + " GL_OES_element_index_uint GL_OES_texture_npot GL_OES_depth24 GL_OES_packed_depth_stencil"
            + " GL_OES_rgb8_rgba8 GL_OES_standard_derivatives GL_OES_vertex_array_object"
            + " GL_EXT_texture_filter_anisotropic GL_EXT_texture_format_BGRA8888 GL_KHR_texture_compression_astc_ldr";

    private static final AtomicInteger sTextures = new AtomicInteger();
    private static final AtomicInteger sBuffers = new AtomicInteger();
    private static final AtomicInteger sFramebuffers = new AtomicInteger();
    private static final AtomicInteger sRenderbuffers = new AtomicInteger();
    /** Shaders and programs share one name space. */
    private static final AtomicInteger sShadersAndPrograms = new AtomicInteger();

    /**
     * Names come from static counters that every context shares and that are never reset or
     * reused, so the first name in a process is 1, then 2, and so on, whereas a driver can hand
     * out a deleted name again.
     */
    static void generate(AtomicInteger names, int n, int[] out, int offset) {
        for (int i = 0; i < n; i++) {
            out[offset + i] = names.incrementAndGet();
        }
    }

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VENDOR:
                return "Stand-in";
            case GLES20.GL_RENDERER:
                return "Stand-in GPU";
            case GLES20.GL_VERSION:
                return "OpenGL ES 3.2 Stand-in";
            case GLES20.GL_SHADING_LANGUAGE_VERSION:
                return "OpenGL ES GLSL ES 3.20";
            case GLES20.GL_EXTENSIONS:
                return EXTENSIONS;
            default:
                return null;
        }
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        generate(sTextures, n, textures, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        generate(sBuffers, n, buffers, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        generate(sFramebuffers, n, framebuffers, offset);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        generate(sRenderbuffers, n, renderbuffers, offset);
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return type == GLES20.GL_VERTEX_SHADER || type == GLES20.GL_FRAGMENT_SHADER ? sShadersAndPrograms.incrementAndGet() : 0;
    }

    @Implementation
    protected static int glCreateProgram() {
        return sShadersAndPrograms.incrementAndGet();
    }

    /**
     * Names other than these three, such as GL_SHADER_TYPE, leave params unwritten, where a driver
     * would fill them in.
     */
    @Implementation
    protected static void glGetShaderiv(int shader, int name, int[] params, int offset) {
        if (name == GLES20.GL_COMPILE_STATUS) {
            params[offset] = GLES20.GL_TRUE;
        } else if (name == GLES20.GL_INFO_LOG_LENGTH || name == GLES20.GL_DELETE_STATUS) {
            params[offset] = 0;
        }
    }

    @Implementation
    protected static void glGetProgramiv(int program, int name, int[] params, int offset) {
        if (name == GLES20.GL_LINK_STATUS || name == GLES20.GL_VALIDATE_STATUS) {
            params[offset] = GLES20.GL_TRUE;
        } else if (name == GLES20.GL_INFO_LOG_LENGTH || name == GLES20.GL_DELETE_STATUS) {
            params[offset] = 0;
        }
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }

    /**
     * This always reports complete, whatever is bound or attached; a driver reports the actual
     * status of the bound framebuffer.
     */
    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    @Implementation
    protected static void glGetIntegerv(int name, int[] params, int offset) {
        switch (name) {
            case GLES20.GL_MAX_TEXTURE_SIZE:
            case GLES20.GL_MAX_CUBE_MAP_TEXTURE_SIZE:
            case GLES20.GL_MAX_RENDERBUFFER_SIZE:
                params[offset] = 16384;
                break;
            case GLES20.GL_MAX_VIEWPORT_DIMS:
                params[offset] = 16384;
                params[offset + 1] = 16384;
                break;
            case GLES20.GL_MAX_TEXTURE_IMAGE_UNITS:
            case GLES20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS:
            case GLES20.GL_MAX_VERTEX_ATTRIBS:
                params[offset] = 16;
                break;
            case GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
            case GLES20.GL_MAX_VARYING_VECTORS:
                params[offset] = 32;
                break;
            case GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS:
            case GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS:
                params[offset] = 256;
                break;
            case GLES20.GL_ALIASED_LINE_WIDTH_RANGE:
                params[offset] = 1;
                params[offset + 1] = 8;
                break;
            case GLES20.GL_ALIASED_POINT_SIZE_RANGE:
                params[offset] = 1;
                params[offset + 1] = 1024;
                break;
            case 0x821B: // GL_MAJOR_VERSION
                params[offset] = 3;
                break;
            case 0x821C: // GL_MINOR_VERSION
                params[offset] = 2;
                break;
            case 0x821D: // GL_NUM_EXTENSIONS
                params[offset] = EXTENSIONS.split(" ").length;
                break;
            default:
                break;
        }
    }
}
