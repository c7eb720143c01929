package com.melsatra.insta360.sdk.render.player;

/**
 * Life-cycle states the player wrappers track, after the platform MediaPlayer's state diagram.
 */
enum PLAYER_STATE {
    IDLE,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    PLAYBACKCOMPLETED,
    /**
     * In the MediaPlayer diagram, ERROR can be reached from any state.
     */
    ERROR
}
