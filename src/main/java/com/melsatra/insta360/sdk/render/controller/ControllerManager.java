/*
 * Keeps named pano controllers in insertion order and passes renderer events out to them. All
 * access to the map is synchronized, but dispatchMessage copies the controllers under the lock and
 * calls them outside it, so a controller may add or remove controllers while it handles an event.
 */
package com.melsatra.insta360.sdk.render.controller;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The renderer's controllers by name. Touch and frame events are handed to every controller while
 * the manager is enabled; a controller added under a name already used replaces the old one.
 */
public class ControllerManager {

    private final Map<String, IPanoController> controllers = new LinkedHashMap<>();
    private Insta360PanoRenderer renderer;
    /**
     * volatile so that a change made on another thread is seen by dispatchMessage without taking
     * the lock.
     */
    private volatile boolean enabled = true;

    public ControllerManager(Insta360PanoRenderer renderer) {
        this.renderer = renderer;
    }

    public synchronized void addController(String name, IPanoController controller) {
        // Replacing a name destroys the previous controller unless the same object is added again;
        // gesture and head tracker controllers also get the renderer attached.
        IPanoController old = controllers.put(name, controller);
        if (old != null && old != controller) {
            old.destroy();
        }
        if (controller instanceof GestureController) {
            ((GestureController) controller).setRenderer(renderer);
        } else if (controller instanceof HeadTrackerController) {
            ((HeadTrackerController) controller).setRenderer(renderer);
        }
    }

    /**
     * The removed controller is handed back without being destroyed, and the caller then owns its
     * cleanup.
     */
    public synchronized IPanoController removeController(String name) {
        return controllers.remove(name);
    }

    public synchronized IPanoController getController(String name) {
        return controllers.get(name);
    }

    /**
     * Returns the first controller of exactly that class, or null.
     */
    public synchronized IPanoController getControllerByClass(Class<? extends IPanoController> clazz) {
        for (IPanoController controller : controllers.values()) {
            // Exact class match only: an instance of a subclass of clazz does not count.
            if (controller.getClass() == clazz) {
                return controller;
            }
        }
        return null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void dispatchMessage(int eventType, Object... values) {
        if (!enabled) {
            return;
        }
        IPanoController[] current;
        synchronized (this) {
            current = controllers.values().toArray(new IPanoController[0]);
        }
        for (IPanoController controller : current) {
            controller.onUpdate(eventType, values);
        }
    }

    /**
     * Destroys every controller and drops the renderer, so a controller added after release is
     * given a null renderer.
     */
    public synchronized void release() {
        for (IPanoController controller : controllers.values()) {
            controller.destroy();
        }
        controllers.clear();
        renderer = null;
    }
}
