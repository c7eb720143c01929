/*
 * Keeps the player's shared state in one lazily created instance: whether VR mode is on, the work
 * now playing and the playlist it belongs to. It also builds, once, the list of render effect
 * strategies the player offers. Callers set the work and playlist before playback and read them
 * back elsewhere. reset clears only the VR flag.
 */
package com.melsatra.insta360air.service.display;

import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360air.model.local.LocalWork;

import java.util.Arrays;
import java.util.List;

public class PlayerManager {

    private static PlayerManager instance;
    /**
     * Static, so one list is built and shared by every caller, whichever instance is used.
     */
    private static List<IRenderEffectStrategy> supportedRenderEffectStrategies;
    private boolean vrModeOpen;
    private LocalWork playingWork;
    private List<LocalWork> playlist;

    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public List<IRenderEffectStrategy> getSupportedRenderEffectStrategy() {

        // Builds the list on the first call only; later calls return the same strategy objects.
        // The list from Arrays.asList has a fixed size, so adding or removing entries throws.
        if (supportedRenderEffectStrategies == null) {
            supportedRenderEffectStrategies = Arrays.asList(
                    new FishEyeStrategy(),
                    new PerspectiveStrategy(),
                    new LittleStarStrategy(),
                    new MagicBallStrategy(-1.0, 1588.0));
        }

        return supportedRenderEffectStrategies;

    }

    /**
     * Clears only the VR flag; playingWork and playlist keep their values.
     */
    public void reset() {
        vrModeOpen = false;
    }

    public boolean isVrModeOpen() {
        return vrModeOpen;
    }

    public void setVrModeOpen(boolean vrModeOpen) {
        this.vrModeOpen = vrModeOpen;
    }

    public void toggleVrModeOpen() {
        vrModeOpen = !vrModeOpen;
    }

    public LocalWork getPlayingWork() {
        return playingWork;
    }

    public void setPlayingWork(LocalWork playingWork) {
        this.playingWork = playingWork;
    }

    public List<LocalWork> getPlaylist() {
        return playlist;
    }

    /**
     * Stores the given list reference itself, so later changes to that list are seen here.
     */
    public void setPlaylist(List<LocalWork> playlist) {
        this.playlist = playlist;
    }
}
