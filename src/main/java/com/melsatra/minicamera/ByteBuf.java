package com.melsatra.minicamera;

/**
 * A slice of a byte array.
 */
public class ByteBuf {
    /**
     * The valid bytes are data[offset, offset + size). data stays null when nothing was filled in.
     */
    public byte[] data;
    public int offset;
    public int size;
}
