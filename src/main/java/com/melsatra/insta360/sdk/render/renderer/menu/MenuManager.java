package com.melsatra.insta360.sdk.render.renderer.menu;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Menus drawn in the panorama (e.g. VR gaze menus). Each registered menu is told about every
 * rendered frame with the model it sits on.
 */
public class MenuManager {

    public interface Menu {
        void onRender(RenderModel renderModel);

        void destroy();
    }

    private final List<Menu> menus = new ArrayList<>();

    public synchronized void addMenu(Menu menu) {
        menus.add(menu);
    }

    public synchronized void removeMenu(Menu menu) {
        menus.remove(menu);
    }

    /**
     * Holds the lock for the whole pass, so a menu added or removed from another thread waits
     * until this frame's menus have all been told. A menu must not add or remove menus from inside
     * its own onRender.
     */
    public synchronized void onRender(RenderModel renderModel) {
        for (Menu menu : menus) {
            menu.onRender(renderModel);
        }
    }

    /**
     * Each menu is destroyed before the list is cleared, so the manager is empty afterwards and
     * can take new menus.
     */
    public synchronized void destroy() {
        for (Menu menu : menus) {
            menu.destroy();
        }
        menus.clear();
    }
}
