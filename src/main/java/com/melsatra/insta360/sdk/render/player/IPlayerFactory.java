package com.melsatra.insta360.sdk.render.player;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * Makes the player a renderer feeds its video texture from.
 */
public interface IPlayerFactory {

    /**
     * Each call makes a new player that reports to the given callback.
     */
    ISurfacePlayer makePlayer(PlayerCallback callback);

    /**
     * Makes one of the SDK's players: the platform MediaPlayer (the default), ARPlayer or
     * ijkplayer.
     */
    class DefaultPlayerFactory implements IPlayerFactory {

        public static final int TYPE_MEDIAPLAYER = 0;
        public static final int TYPE_ARPLAYER = 1;
        public static final int TYPE_IJKPLAYER = 2;

        private final int type;

        public DefaultPlayerFactory() {
            this(TYPE_MEDIAPLAYER);
        }

        public DefaultPlayerFactory(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        @Override
        public ISurfacePlayer makePlayer(PlayerCallback callback) {
            // Any type other than ARPlayer or ijkplayer falls back to the MediaPlayer wrapper.
            switch (type) {
                case TYPE_ARPLAYER:
                    return new ArPlayerWrapper(callback);
                case TYPE_IJKPLAYER:
                    return new IjkSurfacePlayer(callback);
                default:
                    return new SurfaceMediaPlayer(callback);
            }
        }
    }
}
