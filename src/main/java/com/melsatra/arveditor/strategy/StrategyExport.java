package com.melsatra.arveditor.strategy;

import com.melsatra.arveditor.filter.TextureFilter;

/**
 * Export of a video: the listed pieces of the input, each at its own speed, are decoded, passed
 * through the texture filter at width x height, mixed with an optional background music track
 * and encoded into the output file.
 */
public class StrategyExport extends Strategy {

    public static class MediaItem {
        public long startTime;
        public long endTime;
        public double playbackSpeed;
        public Align align;
        public boolean enableOST;

        /**
         * Bit flags of which track of the piece sets its length.
         */
        public enum Align {
            Video(1),
            Audio(1 << 1),
            /**
             * Both bits set: 1 | 2 = 3.
             */
            Media(Video.getValue() | Audio.getValue());

            private int value;

            Align(int v) {
                value = v;
            }

            /**
             * Hand out this value, not ordinal(); the flags are 1, 2 and 3.
             */
            public int getValue() {
                return value;
            }
        }
    }

    public static class BGM {
        public String fileUrl;
        public long offset;
        public float weight;
    }

    public String inputUrl;
    public String outputUrl;
    public int width;
    public int height;
    public MediaItem[] mediaItems;
    public BGM bgm;
    public TextureFilter textureFilter;

    /**
     * Stored as given. The mediaItems array is not copied, so later changes to it are what the
     * editor reads.
     */
    public StrategyExport(String inputUrl, String outputUrl, int width, int height, MediaItem[] mediaItems, BGM bgm, TextureFilter textureFilter) {
        this.inputUrl = inputUrl;
        this.outputUrl = outputUrl;
        this.width = width;
        this.height = height;
        this.mediaItems = mediaItems;
        this.bgm = bgm;
        this.textureFilter = textureFilter;
    }
}
