package com.melsatra.arcompose;

/**
 * Decoder used by the pipeline: InstaPlayer on MediaCodec, or ARPlayer.
 */
public enum PlayerBackend {
    MediaCodecPlayer,
    ARPlayer
}
