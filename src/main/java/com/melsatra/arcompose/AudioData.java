package com.melsatra.arcompose;

/**
 * One encoded audio frame (AAC) from an outside audio source.
 */
public class AudioData {
    /**
     * The frame bytes are data[offset, offset + size); timestampNs is in nanoseconds.
     */
    public byte[] data;
    public int offset;
    public int size;
    public long timestampNs;
}
