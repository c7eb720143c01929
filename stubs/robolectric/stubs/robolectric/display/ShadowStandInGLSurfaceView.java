/*
 * Stand-in for the phone's compositor behind android.opengl.GLSurfaceView (Rajawali's surface view
 * included). The view gets its surface as every SurfaceView does here (ShadowStandInSurfaceView),
 * and its renderer runs on a GL thread of its own, as on a phone: the thread makes its EGL context
 * and window surface with the view's config chooser and factories, calls onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame (continuously or when a render is requested; eglSwapBuffers
 * paces the frames at the display's rate), runs queued events, lets go of its surface and context
 * when paused or when the surface goes, and ends when the view is detached (its activity
 * destroyed), or with the test. There is no GPU, so the renderer is handed no GL object and its GL
 * calls go through GLES20.
 * The platform's own GL thread cannot run here: Robolectric loads the GL interface both inside its
 * sandbox and outside (with the EGL classes), and the platform thread's instrumented EGL helper
 * would load the inside one, after which the app's own EGLContext.getGL() calls (renderAndCapture,
 * the export's renderers) could no longer link.
 */
package stubs.robolectric.display;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Runs the renderer on a GLThread that setRenderer starts. The thread waits on its own monitor for
 * queued events, pause, surface changes and render requests, which the view's callbacks pass to
 * it. It builds its EGL state only when it draws a frame, reading the view's private chooser and
 * factory fields. Unlike GLSurfaceView, setRenderer here fills in no default config chooser,
 * context factory or window surface factory, so those fields stay null unless the app set them,
 * and the thread then falls back to plain EGL calls. The real object's own thread field is never
 * set, so setEGLConfigChooser and the other setters still work after setRenderer, where
 * GLSurfaceView throws.
 */
@Implements(GLSurfaceView.class)
public class ShadowStandInGLSurfaceView extends ShadowStandInSurfaceView {

    /** The GL threads running in this sandbox, ended with the test (StandInDisplayReset). */
    static final Set<GLThread> RUNNING = ConcurrentHashMap.newKeySet();

    @RealObject
    private GLSurfaceView realGLView;

    private GLSurfaceView.Renderer renderer;
    private GLThread glThread;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean detached;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        startGLThread();
    }

    private void startGLThread() {
        glThread = new GLThread(realGLView, renderer, renderMode);
        RUNNING.add(glThread);
        glThread.start();
    }

    /**
     * GLSurfaceView passes the mode straight to its thread, so it throws a NullPointerException
     * before setRenderer and an IllegalArgumentException for a mode outside its two constants.
     * This method stores any int, works before setRenderer, and getRenderMode answers from the
     * stored value.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        if (glThread != null) {
            glThread.setRenderMode(renderMode);
        }
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        glThread.requestRender();
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        glThread.queueEvent(event);
    }

    @Implementation
    protected void onPause() {
        glThread.setPaused(true);
    }

    @Implementation
    protected void onResume() {
        glThread.setPaused(false);
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        if (glThread != null) {
            glThread.setSurface(true, 0, 0);
        }
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (glThread != null) {
            glThread.setSurface(true, width, height);
        }
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        if (glThread != null) {
            glThread.setSurface(false, 0, 0);
        }
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        if (detached && renderer != null) {
            startGLThread();
        }
        detached = false;
        super.onAttachedToWindow();
    }

    @Implementation
    @Override
    protected void onDetachedFromWindow() {
        if (glThread != null) {
            glThread.exitAndWait();
            glThread = null;
        }
        detached = true;
        super.onDetachedFromWindow();
    }

    /** A GL thread as GLSurfaceView runs one; the fields are guarded by the thread itself. */
    static final class GLThread extends Thread {
        private final GLSurfaceView view;
        private final GLSurfaceView.Renderer renderer;
        private final List<Runnable> events = new ArrayList<>();
        private int renderMode;
        private boolean requestRender = true;
        private boolean paused;
        private boolean hasSurface;
        private int width;
        private int height;
        private boolean sizeChanged = true;
        private boolean exit;
        /** What the thread holds, for the waits of the main thread. */
        private boolean holdsSurface;
        private boolean pausedDone;

        private EGL10 egl;
        private EGLDisplay display;
        private EGLConfig config;
        private EGLContext context;
        private EGLSurface surface;

        GLThread(GLSurfaceView view, GLSurfaceView.Renderer renderer, int renderMode) {
            // GLSurfaceView appends the thread's id to this name; every thread here is named plain
            // GLThread.
            super("GLThread");
            this.view = view;
            this.renderer = renderer;
            this.renderMode = renderMode;
        }

        synchronized void setRenderMode(int renderMode) {
            this.renderMode = renderMode;
            notifyAll();
        }

        synchronized void requestRender() {
            requestRender = true;
            notifyAll();
        }

        synchronized void queueEvent(Runnable event) {
            events.add(event);
            notifyAll();
        }

        /** As on a phone, returns once the thread has paused (let go of its surface) or resumed. */
        synchronized void setPaused(boolean paused) {
            this.paused = paused;
            pausedDone = false;
            requestRender = true;
            notifyAll();
            while (isAlive() && !exit && paused && !pausedDone) {
                waitHere();
            }
        }

        /** As on a phone, a surface that goes is let go of before this returns. */
        synchronized void setSurface(boolean hasSurface, int width, int height) {
            this.hasSurface = hasSurface;
            if (hasSurface && width > 0) {
                this.width = width;
                this.height = height;
                sizeChanged = true;
            }
            requestRender = true;
            notifyAll();
            while (isAlive() && !exit && !hasSurface && holdsSurface) {
                waitHere();
            }
        }

        void exitAndWait() {
            synchronized (this) {
                exit = true;
                notifyAll();
            }
            if (Thread.currentThread() != this) {
                try {
                    join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        private void waitHere() {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                exit = true;
            }
        }

        @Override
        public void run() {
            egl = (EGL10) EGLContext.getEGL();
            try {
                while (true) {
                    Runnable event = null;
                    boolean changed = false;
                    int frameWidth;
                    int frameHeight;
                    synchronized (this) {
                        while (true) {
                            if (exit) {
                                return;
                            }
                            if (!events.isEmpty()) {
                                event = events.remove(0);
                                break;
                            }
                            if ((paused || !hasSurface) && (surface != null
                                    || (paused && context != null && !view.getPreserveEGLContextOnPause()))) {
                                break;
                            }
                            pausedDone = paused;
                            if (!paused && hasSurface && width > 0 && height > 0
                                    && (requestRender || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
                                requestRender = false;
                                changed = sizeChanged;
                                sizeChanged = false;
                                break;
                            }
                            notifyAll();
                            wait();
                        }
                        frameWidth = width;
                        frameHeight = height;
                    }
                    if (event != null) {
                        event.run();
                    } else if (paused || !hasSurface) {
                        releaseSurface();
                        if (paused && !view.getPreserveEGLContextOnPause()) {
                            releaseContext();
                        }
                    } else {
                        drawFrame(changed, frameWidth, frameHeight);
                    }
                }
            } catch (InterruptedException e) {
                // ends the thread
            } finally {
                releaseSurface();
                releaseContext();
                RUNNING.remove(this);
                synchronized (this) {
                    exit = true;
                    notifyAll();
                }
            }
        }

        private void drawFrame(boolean changed, int frameWidth, int frameHeight) {
            GLSurfaceViewReflector fields = reflector(GLSurfaceViewReflector.class, view);
            boolean created = false;
            if (context == null) {
                display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                egl.eglInitialize(display, new int[2]);
                int version = fields.getEGLContextClientVersion();
                if (fields.getEGLConfigChooser() != null) {
                    config = fields.getEGLConfigChooser().chooseConfig(egl, display);
                } else {
                    EGLConfig[] configs = new EGLConfig[1];
                    egl.eglChooseConfig(display, new int[]{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
                            EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE}, configs, 1, new int[1]);
                    config = configs[0];
                }
                context = fields.getEGLContextFactory() != null
                        ? fields.getEGLContextFactory().createContext(egl, display, config)
                        : egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                                version != 0 ? new int[]{0x3098, version, EGL10.EGL_NONE} : null);
                created = true;
            }
            if (surface == null) {
                surface = fields.getEGLWindowSurfaceFactory() != null
                        ? fields.getEGLWindowSurfaceFactory().createWindowSurface(egl, display, config, view.getHolder())
                        : egl.eglCreateWindowSurface(display, config, view.getHolder(), null);
                egl.eglMakeCurrent(display, surface, surface, context);
                synchronized (this) {
                    holdsSurface = true;
                }
                changed = true;
            }
            if (created) {
                renderer.onSurfaceCreated(null, config);
            }
            if (changed) {
                renderer.onSurfaceChanged(null, frameWidth, frameHeight);
            }
            renderer.onDrawFrame(null);
            // The result of eglSwapBuffers is not read here, while GLSurfaceView's thread checks
            // it and drops and rebuilds its EGL state when the context is lost.
            egl.eglSwapBuffers(display, surface);
        }

        private void releaseSurface() {
            if (surface != null) {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                GLSurfaceView.EGLWindowSurfaceFactory factory = reflector(GLSurfaceViewReflector.class, view).getEGLWindowSurfaceFactory();
                if (factory != null) {
                    factory.destroySurface(egl, display, surface);
                } else {
                    egl.eglDestroySurface(display, surface);
                }
                surface = null;
            }
            synchronized (this) {
                holdsSurface = false;
                notifyAll();
            }
        }

        private void releaseContext() {
            if (context != null) {
                GLSurfaceView.EGLContextFactory factory = reflector(GLSurfaceViewReflector.class, view).getEGLContextFactory();
                if (factory != null) {
                    factory.destroyContext(egl, display, context);
                } else {
                    egl.eglDestroyContext(display, context);
                }
                context = null;
            }
        }
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Accessor("mEGLConfigChooser")
        GLSurfaceView.EGLConfigChooser getEGLConfigChooser();

        @Accessor("mEGLContextFactory")
        GLSurfaceView.EGLContextFactory getEGLContextFactory();

        @Accessor("mEGLWindowSurfaceFactory")
        GLSurfaceView.EGLWindowSurfaceFactory getEGLWindowSurfaceFactory();

        @Accessor("mEGLContextClientVersion")
        int getEGLContextClientVersion();
    }
}
