package com.melsatra.arveditor.filter;

/**
 * Per-frame GL processing that the editor calls on its GL thread: init once the output
 * framebuffer (target) exists, filter for each decoded frame, deinit before the context goes.
 * The int results are 0 on success.
 */
public interface TextureFilter {

    /**
     * The units differ: ptsUs is in microseconds, rawPtsMs in milliseconds.
     */
    class Frame {
        /**
         * The texture the frame was decoded into.
         */
        public int textureId;
        /**
         * Time on the output timeline, after speed changes and cuts.
         */
        public long ptsUs;
        /**
         * Time of the frame in the source file.
         */
        public long rawPtsMs;
    }

    /**
     * isOESTexture tells whether Frame.textureId is an external OES texture rather than a 2D one.
     */
    int init(int width, int height, boolean isOESTexture, int target, boolean yRotated);

    int filter(Frame frame);

    void deinit();
}
