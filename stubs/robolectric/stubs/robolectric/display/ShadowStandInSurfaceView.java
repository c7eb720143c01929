/*
 * Stand-in for the phone's compositor behind android.view.SurfaceView. Robolectric gives a
 * SurfaceView a holder that never has a surface, so its callbacks (GLSurfaceView's GL thread) wait
 * forever. Here, as on a phone, a SurfaceView that is attached, visible and laid out at a size gets
 * its surface: the holder's callbacks hear surfaceCreated and surfaceChanged (format, size), again
 * surfaceChanged when the size changes, and surfaceDestroyed when the view is hidden or detached.
 * (Robolectric's window manager never marks an app's window visible, so the window's visibility is
 * not asked.) The surface is a plain Surface; there is no GPU, so nothing is shown.
 */
package stubs.robolectric.display;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowStandInSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView realView;

    private final StandInHolder holder = new StandInHolder();
    private boolean attached;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        attached = true;
        updateSurface();
    }

    @Implementation
    protected void onDetachedFromWindow() {
        attached = false;
        updateSurface();
        reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
    }

    /** What a phone's SurfaceView does on layout, visibility and window changes. */
    @Implementation
    protected void updateSurface() {
        int width = realView.getWidth();
        int height = realView.getHeight();
        boolean shown = attached && realView.getVisibility() == View.VISIBLE && width > 0 && height > 0;
        if (holder.surface != null && !shown) {
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
            holder.surface.release();
            holder.surface = null;
        }
        if (!shown) {
            return;
        }
        boolean created = holder.surface == null;
        if (created) {
            holder.surface = new Surface(new SurfaceTexture(false));
            holder.frame.set(0, 0, width, height);
            holder.creating = true;
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        // Callbacks that implement SurfaceHolder.Callback2 never hear surfaceRedrawNeeded here,
        // which a phone's SurfaceView sends after it creates or resizes the surface.
        if (created || width != holder.frame.width() || height != holder.frame.height()) {
            holder.frame.set(0, 0, width, height);
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceChanged(holder, holder.getRequestedFormat(), width, height);
            }
        }
        holder.creating = false;
    }

    /** The view's holder, with the surface the compositor gave it. */
    private static class StandInHolder extends FakeSurfaceHolder {
        Surface surface;
        final Rect frame = new Rect();
        boolean creating;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(frame);
        }

        @Override
        public boolean isCreating() {
            return creating;
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}
