package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.rajawali3d.Object3D;

/**
 * The stickers on one render model, by name. A sticker is built and attached on the render
 * thread, at the model's next draw; a sticker added under a name in use replaces the old one.
 */
public class StickerManager {

    private final RenderModel renderModel;
    private final Map<String, ISticker> stickers = new LinkedHashMap<>();

    public StickerManager(RenderModel renderModel) {
        this.renderModel = renderModel;
    }

    public synchronized void addSticker(final String name, final ISticker sticker) {
        // Queues the old sticker's removal before the new one's attach, so the render thread
        // removes the old child and then adds the new one under the same name.
        removeSticker(name);
        // The map changes at once, so getSticker returns the new sticker before its model and
        // material are built on the render thread.
        stickers.put(name, sticker);
        renderModel.internalOfferTask(null, new Runnable() {
            @Override
            public void run() {
                sticker.initModel(renderModel);
                sticker.initMaterial();
                // The sticker must also be an Object3D. Otherwise the cast fails on the render
                // thread, not in the caller.
                renderModel.addChildByName(name, (Object3D) sticker);
            }
        });
    }

    public synchronized ISticker getSticker(String name) {
        return stickers.get(name);
    }

    public synchronized boolean hasSticker(String name) {
        return stickers.containsKey(name);
    }

    /**
     * Returns the removed sticker, or null when none had that name.
     */
    public synchronized ISticker removeSticker(String name) {
        final ISticker sticker = stickers.remove(name);
        if (sticker != null) {
            renderModel.internalOfferTask(null, new Runnable() {
                @Override
                public void run() {
                    renderModel.removeChild((Object3D) sticker);
                }
            });
        }
        return sticker;
    }

    public synchronized void removeAllStickers() {
        // Iterates over a copy of the names because removeSticker changes the map.
        for (String name : stickers.keySet().toArray(new String[0])) {
            removeSticker(name);
        }
    }
}
