package com.melsatra.insta360.sdk.render.player;

import android.content.Context;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * What a player tells the renderer that made it.
 */
public interface PlayerCallback {

    void onPlayerPrepareOK();

    void onPlayerError(int errorCode, int extra);

    /**
     * Init and destroy pass the player itself, so the receiver can tell which one is meant.
     */
    void onPlayerInit(ISurfacePlayer player);

    void onPlayerDestroy(ISurfacePlayer player);

    Context getContext();
}
