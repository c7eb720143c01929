/*
 * Keeps an ordered list of post-processing components and, on each render call, draws the enabled
 * APass entries in list order through two off-screen render targets that trade roles. Each pass
 * writes into writeTarget while reading readTarget, and after a pass that asks for a swap the two
 * change places, so the next pass reads what was just drawn. The targets are created lazily at the
 * current size on the first render and released by destroy, after which a later render creates
 * them again. Chain edits and render share the instance lock, so a chain cannot change halfway
 * through a frame.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.postprocessing.APass;
import org.rajawali3d.postprocessing.IManagedComponent;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

/**
 * The renderer's pass chain: the first pass draws the scene, every later pass reads the previous
 * result, and the last one writes into the target framebuffer (0 is the screen) at the target
 * offset. Passes are found by name to be replaced or removed.
 */
public class PanoPostProcessingManager {

    /**
     * Handed unchanged to every pass's render call.
     */
    private final RajawaliRenderer renderer;
    /**
     * List order is draw order; entries that are disabled or not an APass stay in the list but are
     * never drawn.
     */
    private final List<IPostProcessingComponent> components = new ArrayList<>();
    /**
     * One quad shared by every pass of the chain.
     */
    private final ScreenQuad screenQuad = new ScreenQuad();
    /**
     * Both targets are null until the first render and are created and nulled together, so a null
     * check on readTarget stands for both.
     */
    private RenderTarget readTarget;
    private RenderTarget writeTarget;
    /**
     * Zero until setSize; used for the target size, each pass's size and the final viewport.
     */
    private int width;
    private int height;
    /**
     * Bound just before the last enabled pass draws; it stays 0 unless set.
     */
    private int targetFb;
    /**
     * The offsets move only the final pass's viewport; earlier passes draw into targets of exactly
     * width by height.
     */
    private int targetFbOffsetX;
    private int targetFbOffsetY;

    public PanoPostProcessingManager(RajawaliRenderer renderer) {
        this.renderer = renderer;
    }

    public synchronized void addPass(IPostProcessingComponent pass) {
        components.add(pass);
    }

    /**
     * Inserts at the index, or appends when the chain is shorter.
     */
    public synchronized void insertPass(int index, IPostProcessingComponent pass) {
        // Example with 4 entries: index -3 becomes 0 (front), and index 10 becomes 4 (append).
        components.add(Math.min(Math.max(index, 0), components.size()), pass);
    }

    public synchronized boolean removePass(IPostProcessingComponent pass) {
        // Matches with equals, returns false when the pass is absent, and does not call onDestroy.
        return components.remove(pass);
    }

    /**
     * Takes the first component with that name out of the chain and returns it, or null.
     */
    public synchronized IManagedComponent removeComponent(String name) {
        // Returning right after the remove ends the iteration, so the for-each never advances past
        // a modified list; a null name matches nothing, and the removed component is not
        // destroyed.
        for (IPostProcessingComponent component : components) {
            if (component instanceof IManagedComponent && name != null
                    && name.equals(((IManagedComponent) component).getName())) {
                components.remove(component);
                return (IManagedComponent) component;
            }
        }
        return null;
    }

    public synchronized List<IPostProcessingComponent> getComponents() {
        // Returns a copy, so callers can walk it without holding the lock and changes to it do not
        // touch the chain.
        return new ArrayList<>(components);
    }

    public synchronized void clearAllComponents() {
        // Unlike destroy, this drops the entries without calling onDestroy on them.
        components.clear();
    }

    public synchronized boolean isEmpty() {
        return components.isEmpty();
    }

    /**
     * Before the first render this only records the size, and the targets are later created at it;
     * afterwards both existing targets follow it.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (readTarget != null) {
            resizeTarget(readTarget);
            resizeTarget(writeTarget);
        }
    }

    private void resizeTarget(RenderTarget target) {
        // reload is called only on an actual change, so repeating the same size leaves the targets
        // alone.
        if (target.getWidth() != width || target.getHeight() != height) {
            target.setWidth(width);
            target.setHeight(height);
            target.reload();
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTargetFb() {
        return targetFb;
    }

    public void setTargetFb(int targetFb) {
        this.targetFb = targetFb;
    }

    public int getTargetFbOffsetX() {
        return targetFbOffsetX;
    }

    public void setTargetFbOffsetX(int targetFbOffsetX) {
        this.targetFbOffsetX = targetFbOffsetX;
    }

    public int getTargetFbOffsetY() {
        return targetFbOffsetY;
    }

    public void setTargetFbOffsetY(int targetFbOffsetY) {
        this.targetFbOffsetY = targetFbOffsetY;
    }

    /**
     * Marks the last enabled pass as the one that writes the final image.
     */
    public synchronized void setLastComponentRenderToScreen() {
        // Clears the flag on every APass first, so a pass that used to be last stops drawing to
        // the final framebuffer.
        for (IPostProcessingComponent component : components) {
            if (component instanceof APass) {
                ((APass) component).setRenderToScreen(false);
            }
        }
        // If the last enabled entry is not an APass, or nothing is enabled, no pass ends up
        // flagged.
        IPostProcessingComponent last = lastEnabled();
        if (last instanceof APass) {
            ((APass) last).setRenderToScreen(true);
        }
    }

    private IPostProcessingComponent lastEnabled() {
        // Scans from the end and returns null for an empty chain or one with nothing enabled.
        for (int i = components.size() - 1; i >= 0; i--) {
            if (components.get(i).isEnabled()) {
                return components.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the chain once; call on the GL thread.
     */
    public synchronized void render(RajawaliScene scene, long ellapsedTime, double deltaTime) {
        // Done here because the targets need the GL context, which render runs under.
        if (readTarget == null) {
            readTarget = new RenderTarget("pano_pp_read", width, height);
            writeTarget = new RenderTarget("pano_pp_write", width, height);
            readTarget.create();
            writeTarget.create();
        }
        // Found once per frame, so enabling or disabling a pass takes effect on the next render.
        IPostProcessingComponent last = lastEnabled();
        for (IPostProcessingComponent component : components) {
            if (!component.isEnabled() || !(component instanceof APass)) {
                continue;
            }
            APass pass = (APass) component;
            boolean isLast = component == last;
            // Reset every frame, so the flag always follows the current last enabled pass.
            pass.setRenderToScreen(isLast);
            if (isLast) {
                // A pass flagged to render to screen draws into whatever is bound, so the target
                // framebuffer and its offset viewport must be set before it draws.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFb);
                GLES20.glViewport(targetFbOffsetX, targetFbOffsetY, width, height);
            }
            // Pushed every frame so passes follow the latest setSize.
            pass.setSize(width, height);
            pass.render(scene, renderer, screenQuad, writeTarget, readTarget, ellapsedTime, deltaTime);
            // Example with enabled passes A, B, C that all need a swap: A reads R and writes W,
            // they swap, B reads A's result, they swap again, and C draws A and B's result to
            // targetFb; the last pass needs no swap because nothing reads after it.
            if (!isLast && pass.needsSwap()) {
                RenderTarget tmp = readTarget;
                readTarget = writeTarget;
                writeTarget = tmp;
            }
        }
    }

    public synchronized void destroy() {
        // Only IManagedComponent entries get onDestroy; other entries are simply dropped.
        for (IPostProcessingComponent component : components) {
            if (component instanceof IManagedComponent) {
                ((IManagedComponent) component).onDestroy();
            }
        }
        components.clear();
        // Nulling the targets lets a later render create fresh ones.
        if (readTarget != null) {
            readTarget.remove();
            writeTarget.remove();
            readTarget = null;
            writeTarget = null;
        }
    }
}
