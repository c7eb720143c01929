/*
 * Tests H264Parser and H264FrameParser.getExtradata on small hand-built streams. Fed data is split
 * into frames, and the parameter sets come back as codec data. The parameter sets that lead a
 * stream travel with the first frame. A stream cut off before its picture yields nothing until a
 * later feedData call brings the rest.
 */
package com.melsatra.arcompose;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class H264ParserTest {

    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x28, (byte) 0xda, 0x01, (byte) 0xe0};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    // first_mb_in_slice 0, slice_type 7 (I) / 5 (P), then payload bytes
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21, 0x43, 0x55};
    private static final byte[] P_SLICE = {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x24, 0x6c, 0x42};
    private static final byte[] SEI = {0, 0, 0, 1, 0x06, 0x05, 0x01, 0x00, (byte) 0x80};

    /**
     * Joins the arrays in order into one new array; it builds both the streams fed to the parser
     * and the expected bytes.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    @Test
    public void splitsStreamIntoFramesAndCodecData() {
        byte[] stream = concat(SPS, PPS, IDR, P_SLICE);
        H264Parser parser = new H264Parser();
        parser.feedData(stream, 0, stream.length);

        H264Parser.H264Frame frame = new H264Parser.H264Frame();
        // readFrame fills the reused frame and returns true while a whole frame is ready; the
        // parameter sets come out joined to the first picture, read from frame.offset over
        // frame.size.
        assertTrue(parser.readFrame(frame));
        assertEquals(H264Parser.FrameType.IDR, frame.type);
        assertArrayEquals(concat(SPS, PPS, IDR), java.util.Arrays.copyOfRange(frame.data, frame.offset, frame.offset + frame.size));
        assertTrue(parser.readFrame(frame));
        assertEquals(H264Parser.FrameType.PFrame, frame.type);
        // The second frame is the P slice alone, even though no later unit follows it in the data.
        assertEquals(P_SLICE.length, frame.size);
        // Once both frames are taken, the next call reports that none is left.
        assertFalse(parser.readFrame(frame));

        // The codec data is the parameter sets alone, the same bytes getExtradata cuts from the
        // front of a stream.
        assertArrayEquals(concat(SPS, PPS), parser.getCsdData());
        assertArrayEquals(concat(SPS, PPS), H264FrameParser.getExtradata(concat(SPS, PPS, IDR)));
    }

    @Test
    public void extradataEndsAtTheFirstUnitAfterTheParameterSets() {
        // The unit right after the parameter sets ends the extradata, so the SEI unit is left out
        // even though a picture follows it.
        assertArrayEquals(concat(SPS, PPS), H264FrameParser.getExtradata(concat(SPS, PPS, SEI, IDR)));
    }

    @Test
    public void truncatedStreamGivesNoFrameAndNoCodecData() {
        // parameter sets with the picture cut off
        byte[] stream = concat(SPS, PPS);
        H264Parser parser = new H264Parser();
        parser.feedData(stream, 0, stream.length);
        // Without a picture, no frame is given and there is no codec data; getExtradata also
        // returns null for this stream and for a three-byte array.
        assertFalse(parser.readFrame(new H264Parser.H264Frame()));
        assertNull(parser.getCsdData());
        assertNull(H264FrameParser.getExtradata(stream));
        assertNull(H264FrameParser.getExtradata(new byte[]{0, 0, 0}));

        // the picture arriving with the next chunk completes the frame
        parser.feedData(IDR, 0, IDR.length);
        H264Parser.H264Frame frame = new H264Parser.H264Frame();
        assertTrue(parser.readFrame(frame));
        // The finished frame spans the bytes kept from the first chunk plus the new one: 11 + 8 =
        // 19 bytes, then 19 + 10 = 29.
        assertEquals(stream.length + IDR.length, frame.size);
        assertArrayEquals(concat(SPS, PPS), parser.getCsdData());
    }
}
