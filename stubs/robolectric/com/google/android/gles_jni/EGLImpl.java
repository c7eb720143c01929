/*
 * Stand-in for the device's EGL driver (the platform's com.google.android.gles_jni.EGLImpl, whose
 * static set-up needs libEGL). Robolectric loads javax.microedition.khronos.egl outside its sandbox,
 * so the platform class would fail on its first use; this copy comes first on the test classpath.
 * As on a phone, the default display initialises (EGL 1.4; Android counts eglInitialize calls, and
 * eglTerminate ends only the last) and offers RGBA8888 and RGB565 configs for
 * OpenGL ES 2 and 3 with or without depth, stencil and multisampling; contexts and window/pbuffer
 * surfaces are handles this driver keeps, made current per thread. There is no GPU here: nothing
 * is ever drawn into a surface. A swap on a window surface waits for the display's next frame, at a
 * phone's 60 Hz, so a render loop runs at the display's rate; a swap of a window surface made from a
 * Surface then queues one buffer (with no picture) to that Surface, as the driver queues it to the
 * window's consumer (a video encoder's input surface, a SurfaceTexture).
 */
package com.google.android.gles_jni;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

    private static final long DEFAULT_DISPLAY = 1;
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_OPENGL_ES3_BIT = 64;
    private static final long FRAME_NANOS = 1000000000L / 60;

    /** Attribute name/value pairs of each config; config i has the handle i + 1. */
    private static final List<int[]> CONFIGS = new ArrayList<>();

    static {
        int id = 1;
        // RGBA8888 and RGB565
        for (int[] rgba : new int[][]{{8, 8, 8, 8}, {5, 6, 5, 0}}) {
            for (int depth : new int[]{0, 16, 24}) {
                for (int stencil : new int[]{0, 8}) {
                    for (int samples : new int[]{0, 4}) {
                        CONFIGS.add(new int[]{
                                EGL_CONFIG_ID, id++,
                                EGL_RED_SIZE, rgba[0], EGL_GREEN_SIZE, rgba[1], EGL_BLUE_SIZE, rgba[2], EGL_ALPHA_SIZE, rgba[3],
                                EGL_BUFFER_SIZE, rgba[0] + rgba[1] + rgba[2] + rgba[3], EGL_DEPTH_SIZE, depth, EGL_STENCIL_SIZE, stencil,
                                EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0, EGL_SAMPLES, samples,
                                EGL_RENDERABLE_TYPE, 1 | EGL_OPENGL_ES2_BIT | EGL_OPENGL_ES3_BIT,
                                EGL_SURFACE_TYPE, EGL_WINDOW_BIT | EGL_PBUFFER_BIT,
                                EGL_COLOR_BUFFER_TYPE, EGL_RGB_BUFFER, EGL_CONFIG_CAVEAT, EGL_NONE,
                                EGL_NATIVE_RENDERABLE, 0, EGL_LEVEL, 0, EGL_TRANSPARENT_TYPE, EGL_NONE,
                                EGL_MAX_PBUFFER_WIDTH, 4096, EGL_MAX_PBUFFER_HEIGHT, 4096,
                                EGL_MAX_PBUFFER_PIXELS, 4096 * 4096});
                    }
                }
            }
        }
    }

    private final Object mLock = new Object();
    /** eglInitialize calls not yet matched by eglTerminate: Android's EGL counts them. */
    private int mInitialized;
    private long mNextHandle = 1;
    /** Context handle to {config handle, client version}. */
    private final Map<Long, long[]> mContexts = new HashMap<>();
    /** Surface handle to {config handle, width, height}. */
    private final Map<Long, int[]> mSurfaces = new HashMap<>();
    /** Window surface handle to the time its last frame was shown. */
    private final Map<Long, Long> mLastFrames = new HashMap<>();
    /** Window surface handle to its native window. */
    private final Map<Long, Object> mWindows = new HashMap<>();
    private final ThreadLocal<Integer> mError = new ThreadLocal<>();
    private final ThreadLocal<Object[]> mCurrent = new ThreadLocal<>();

    /**
     * Only failures set the thread's error, so a successful call leaves an earlier error in place
     * until eglGetError reads it; EGL makes every call set its thread's error, EGL_SUCCESS
     * included.
     */
    private boolean fail(int error) {
        mError.set(error);
        return false;
    }

    private boolean checkDisplay(EGLDisplay display) {
        if (!(display instanceof EGLDisplayImpl) || ((EGLDisplayImpl) display).mEGLDisplay != DEFAULT_DISPLAY) {
            return fail(EGL_BAD_DISPLAY);
        }
        if (mInitialized == 0) {
            return fail(EGL_NOT_INITIALIZED);
        }
        return true;
    }

    private static int[] configOf(EGLConfig config) {
        if (!(config instanceof EGLConfigImpl)) {
            return null;
        }
        long handle = ((EGLConfigImpl) config).get();
        return handle >= 1 && handle <= CONFIGS.size() ? CONFIGS.get((int) handle - 1) : null;
    }

    private static Integer attribute(int[] config, int name) {
        for (int i = 0; i < config.length; i += 2) {
            if (config[i] == name) {
                return config[i + 1];
            }
        }
        return null;
    }

    private static int listValue(int[] attribList, int name, int defaultValue) {
        if (attribList != null) {
            for (int i = 0; i + 1 < attribList.length && attribList[i] != EGL_NONE; i += 2) {
                if (attribList[i] == name) {
                    return attribList[i + 1];
                }
            }
        }
        return defaultValue;
    }

    private static boolean matches(int[] config, int[] attribList) {
        if (attribList == null) {
            return true;
        }
        for (int i = 0; i + 1 < attribList.length && attribList[i] != EGL_NONE; i += 2) {
            int name = attribList[i];
            int wanted = attribList[i + 1];
            Integer value = attribute(config, name);
            if (wanted == EGL_DONT_CARE || value == null) {
                continue;
            }
            switch (name) {
                case EGL_RENDERABLE_TYPE:
                case EGL_SURFACE_TYPE:
                    if ((value & wanted) != wanted) {
                        return false;
                    }
                    break;
                case EGL_CONFIG_ID:
                case EGL_COLOR_BUFFER_TYPE:
                case EGL_CONFIG_CAVEAT:
                case EGL_LEVEL:
                case EGL_TRANSPARENT_TYPE:
                case EGL_NATIVE_RENDERABLE:
                    if (value != wanted) {
                        return false;
                    }
                    break;
                default:
                    if (value < wanted) {
                        return false;
                    }
            }
        }
        return true;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return nativeDisplay == EGL_DEFAULT_DISPLAY ? new EGLDisplayImpl(DEFAULT_DISPLAY) : EGL_NO_DISPLAY;
    }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (!(display instanceof EGLDisplayImpl) || ((EGLDisplayImpl) display).mEGLDisplay != DEFAULT_DISPLAY) {
            return fail(EGL_BAD_DISPLAY);
        }
        synchronized (mLock) {
            mInitialized++;
        }
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        synchronized (mLock) {
            if (!(display instanceof EGLDisplayImpl) || ((EGLDisplayImpl) display).mEGLDisplay != DEFAULT_DISPLAY) {
                return fail(EGL_BAD_DISPLAY);
            }
            // When the count reaches zero, the contexts and surfaces stay in their maps and work
            // again after the next eglInitialize, whereas EGL's final terminate marks all of a
            // display's contexts and surfaces for deletion.
            mInitialized = Math.max(0, mInitialized - 1);
            return true;
        }
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        synchronized (mLock) {
            if (!checkDisplay(display)) {
                return false;
            }
        }
        if (numConfig == null || numConfig.length == 0) {
            return fail(EGL_BAD_PARAMETER);
        }
        int count = 0;
        // Matches come back in table order, not in the order EGL specifies for eglChooseConfig,
        // which puts fewer samples ahead of smaller stencil and depth sizes: here config 2 (4
        // samples, no stencil) comes before config 3 (8-bit stencil, no samples).
        for (int i = 0; i < CONFIGS.size(); i++) {
            if (matches(CONFIGS.get(i), attribList)) {
                if (configs != null && count < Math.min(configSize, configs.length)) {
                    configs[count] = new EGLConfigImpl(i + 1);
                } else if (configs != null) {
                    break;
                }
                count++;
            }
        }
        numConfig[0] = count;
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglChooseConfig(display, null, configs, configSize, numConfig);
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        synchronized (mLock) {
            if (!checkDisplay(display)) {
                return false;
            }
        }
        int[] attributes = configOf(config);
        if (attributes == null) {
            return fail(EGL_BAD_CONFIG);
        }
        // Attributes missing from the table, such as EGL_NATIVE_VISUAL_ID or the swap-interval
        // limits, fail with EGL_BAD_ATTRIBUTE here, though a real driver reports every EGL 1.4
        // config attribute.
        Integer v = attribute(attributes, attribute);
        if (v == null) {
            return fail(EGL_BAD_ATTRIBUTE);
        }
        value[0] = v;
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        synchronized (mLock) {
            if (!checkDisplay(display)) {
                return EGL_NO_CONTEXT;
            }
            if (configOf(config) == null) {
                fail(EGL_BAD_CONFIG);
                return EGL_NO_CONTEXT;
            }
            long handle = mNextHandle++;
            // The share context is ignored, and only the client version is read from the
            // attributes, so contexts share nothing here as they would on a device.
            mContexts.put(handle, new long[]{((EGLConfigImpl) config).get(), listValue(attribList, EGL_CONTEXT_CLIENT_VERSION, 1)});
            return new EGLContextImpl(handle);
        }
    }

    private EGLSurface createSurface(EGLDisplay display, EGLConfig config, int width, int height, boolean window) {
        synchronized (mLock) {
            if (!checkDisplay(display)) {
                return EGL_NO_SURFACE;
            }
            if (configOf(config) == null) {
                fail(EGL_BAD_CONFIG);
                return EGL_NO_SURFACE;
            }
            long handle = mNextHandle++;
            mSurfaces.put(handle, new int[]{(int) ((EGLConfigImpl) config).get(), width, height});
            if (window) {
                mLastFrames.put(handle, System.nanoTime() - FRAME_NANOS);
            }
            return new EGLSurfaceImpl(handle);
        }
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return createSurface(display, config, listValue(attribList, EGL_WIDTH, 0), listValue(attribList, EGL_HEIGHT, 0), false);
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        // no config is pixmap-renderable
        fail(EGL_BAD_MATCH);
        return EGL_NO_SURFACE;
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        if (nativeWindow == null) {
            fail(EGL_BAD_NATIVE_WINDOW);
            return EGL_NO_SURFACE;
        }
        // A window surface is recorded as 0 by 0, so eglQuerySurface reports that size, not the
        // window's size as a driver does.
        EGLSurface surface = createSurface(display, config, 0, 0, true);
        synchronized (mLock) {
            if (surface != EGL_NO_SURFACE) {
                mWindows.put(handleOf(surface), nativeWindow);
            }
        }
        return surface;
    }

    /**
     * Queues a buffer to a window that is an android.view.Surface (the Surface of the sandbox,
     * reached by reflection from here): lockCanvas, then unlockCanvasAndPost. False when the Surface
     * takes none (it was released).
     */
    private static boolean queueBuffer(Object window) {
        for (Class<?> type = window.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals("android.view.Surface")) {
                try {
                    ClassLoader loader = type.getClassLoader();
                    Object canvas = type.getMethod("lockCanvas", Class.forName("android.graphics.Rect", false, loader))
                            .invoke(window, (Object) null);
                    type.getMethod("unlockCanvasAndPost", Class.forName("android.graphics.Canvas", false, loader))
                            .invoke(window, canvas);
                    return true;
                } catch (InvocationTargetException e) {
                    return false;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return true;
    }

    private static long handleOf(Object object) {
        if (object instanceof EGLContextImpl) {
            return ((EGLContextImpl) object).mEGLContext;
        }
        if (object instanceof EGLSurfaceImpl) {
            return ((EGLSurfaceImpl) object).mEGLSurface;
        }
        return 0;
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        synchronized (mLock) {
            if (!checkDisplay(display)) {
                return false;
            }
            if (handleOf(context) == 0) {
                if (handleOf(draw) != 0 || handleOf(read) != 0) {
                    return fail(EGL_BAD_MATCH);
                }
                mCurrent.remove();
                return true;
            }
            // There is no check that the context is current on another thread or that the surfaces
            // suit the context, cases that EGL rejects with EGL_BAD_ACCESS and EGL_BAD_MATCH.
            if (!mContexts.containsKey(handleOf(context))) {
                return fail(EGL_BAD_CONTEXT);
            }
            if ((handleOf(draw) != 0 && !mSurfaces.containsKey(handleOf(draw)))
                    || (handleOf(read) != 0 && !mSurfaces.containsKey(handleOf(read)))) {
                return fail(EGL_BAD_SURFACE);
            }
            mCurrent.set(new Object[]{display, draw, read, context});
            return true;
        }
    }

    public EGLContext eglGetCurrentContext() {
        Object[] current = mCurrent.get();
        return current != null ? (EGLContext) current[3] : EGL_NO_CONTEXT;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        Object[] current = mCurrent.get();
        return current != null ? (EGLDisplay) current[0] : EGL_NO_DISPLAY;
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        Object[] current = mCurrent.get();
        if (current == null) {
            return EGL_NO_SURFACE;
        }
        return (EGLSurface) (readdraw == EGL_READ ? current[2] : current[1]);
    }

    public int eglGetError() {
        Integer error = mError.get();
        mError.remove();
        return error != null ? error : EGL_SUCCESS;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        synchronized (mLock) {
            if (!checkDisplay(display)) {
                return false;
            }
            long[] state = mContexts.get(handleOf(context));
            if (state == null) {
                return fail(EGL_BAD_CONTEXT);
            }
            // Only these two attributes are answered; EGL_CONTEXT_CLIENT_TYPE and
            // EGL_RENDER_BUFFER, which EGL also defines for contexts, fail here with
            // EGL_BAD_ATTRIBUTE.
            if (attribute == EGL_CONFIG_ID) {
                value[0] = (int) state[0];
            } else if (attribute == EGL_CONTEXT_CLIENT_VERSION) {
                value[0] = (int) state[1];
            } else {
                return fail(EGL_BAD_ATTRIBUTE);
            }
            return true;
        }
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        synchronized (mLock) {
            if (!checkDisplay(display)) {
                return false;
            }
            int[] state = mSurfaces.get(handleOf(surface));
            if (state == null) {
                return fail(EGL_BAD_SURFACE);
            }
            // Only the config, width and height are answered; other surface attributes that EGL
            // defines, such as EGL_RENDER_BUFFER or EGL_SWAP_BEHAVIOR, fail with
            // EGL_BAD_ATTRIBUTE.
            if (attribute == EGL_CONFIG_ID) {
                value[0] = state[0];
            } else if (attribute == EGL_WIDTH) {
                value[0] = state[1];
            } else if (attribute == EGL_HEIGHT) {
                value[0] = state[2];
            } else {
                return fail(EGL_BAD_ATTRIBUTE);
            }
            return true;
        }
    }

    public String eglQueryString(EGLDisplay display, int name) {
        synchronized (mLock) {
            if (!checkDisplay(display)) {
                return null;
            }
        }
        switch (name) {
            case EGL_VENDOR:
                return "Stand-in";
            case EGL_VERSION:
                return "1.4";
            case EGL_EXTENSIONS:
                return "";
            default:
                fail(EGL_BAD_PARAMETER);
                return null;
        }
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        long wait;
        Object window;
        synchronized (mLock) {
            if (!checkDisplay(display)) {
                return false;
            }
            if (!mSurfaces.containsKey(handleOf(surface))) {
                return fail(EGL_BAD_SURFACE);
            }
            window = mWindows.get(handleOf(surface));
            Long last = mLastFrames.get(handleOf(surface));
            if (last == null) {
                return true;
            }
            long now = System.nanoTime();
            long shown = Math.max(now, last + FRAME_NANOS);
            mLastFrames.put(handleOf(surface), shown);
            wait = shown - now;
        }
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return window == null || queueBuffer(window) || fail(EGL_BAD_NATIVE_WINDOW);
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return fail(EGL_BAD_NATIVE_PIXMAP);
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        synchronized (mLock) {
            if (!checkDisplay(display)) {
                return false;
            }
            // A context that is still current is dropped at once, while eglGetCurrentContext keeps
            // returning it; EGL defers destroying a current context until no thread has it
            // current.
            return mContexts.remove(handleOf(context)) != null || fail(EGL_BAD_CONTEXT);
        }
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        synchronized (mLock) {
            if (!checkDisplay(display)) {
                return false;
            }
            mLastFrames.remove(handleOf(surface));
            mWindows.remove(handleOf(surface));
            return mSurfaces.remove(handleOf(surface)) != null || fail(EGL_BAD_SURFACE);
        }
    }

    public boolean eglReleaseThread() {
        mCurrent.remove();
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
