package com.melsatra.arcompose;

/**
 * One compressed frame for the pipeline. flags bit 0 marks a key frame; csd is the codec
 * configuration data (SPS/PPS for h264) of the stream.
 */
public class ImageData {
    public byte[] data;
    public int data_offset;
    public int data_size;
    public byte[] csd;
    public int flags;
    public long timestampNs;
    public float[] gyroMatrix;
}
