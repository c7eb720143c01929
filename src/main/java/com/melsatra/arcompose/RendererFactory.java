/*
 * Creates renderers from the video size, a path, gyro and LUT flags, and a mutable OutputSize
 * holder.
 */
package com.melsatra.arcompose;

public interface RendererFactory {

    class OutputSize {
        public int width;
        public int height;
    }

    Renderer newRenderer(int videoW, int videoH, String path, boolean enableGyro, boolean enableLut, OutputSize outputSize);
}
