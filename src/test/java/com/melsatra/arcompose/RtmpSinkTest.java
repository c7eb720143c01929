package com.melsatra.arcompose;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

import stubs.rtmp.RtmpServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * TextureEncoder's stream output, fed as the encoder feeds it: the video format with its SPS and
 * PPS, frames (larger than a chunk), the AAC format and frames, published to the stand-in RTMP
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class RtmpSinkTest {

    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x28, (byte) 0xda, 0x01, (byte) 0xe0};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    @Test
    public void framesArePublishedAsFlvTagsUntilStop() throws Exception {
        RtmpServer server = RtmpServer.start(0, "key");
        try {
            RtmpSink sink = new RtmpSink(server.url("key"), 2);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1440, 720);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(SPS));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(PPS));
            assertEquals(0, sink.addTrack(format));
            assertFalse(sink.isStarted());
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int i = 0; i < 3; i++) {
                byte[] frame = new byte[10000];
                frame[3] = 1;
                frame[4] = (byte) (i == 0 ? 0x65 : 0x41);
                info.set(0, frame.length, i * 33333L, i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                sink.writeSample(0, ByteBuffer.wrap(frame), info);
                if (i == 0) {
                    // the audio encoder's format comes after the first frame
                    MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
                    audio.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x08}));
                    assertEquals(1, sink.addTrack(audio));
                    assertTrue(sink.isStarted());
                }
                info.set(0, 300, i * 23220L + 10000, 0);
                sink.writeSample(1, ByteBuffer.wrap(new byte[300]), info);
            }
            sink.stop();

            long deadline = System.currentTimeMillis() + 5000;
            while ((server.publishes().isEmpty() || !server.publishes().get(0).closed) && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            RtmpServer.Publish publish = server.publishes().get(0);
            assertEquals("live", publish.app);
            assertEquals("key", publish.streamKey);
            assertEquals(Arrays.asList(0L, 33L, 66L), publish.videoTimes);
            assertEquals(1, publish.keyFrames);
            assertEquals(Arrays.asList(10L, 33L, 56L), publish.audioTimes);
            assertArrayEquals(new byte[]{0x12, 0x08}, publish.aacConfig);
            // AVCDecoderConfigurationRecord: version, profile, compatibility, level, 4-byte lengths, SPS, PPS
            assertArrayEquals(new byte[]{1, 0x42, (byte) 0xc0, 0x28, (byte) 0xff, (byte) 0xe1, 0, 7}, Arrays.copyOf(publish.avcConfig, 8));
            assertEquals(8 + 7 + 3 + 4, publish.avcConfig.length);
            assertTrue(publish.unpublished);
        } finally {
            server.stop();
        }
    }
}
