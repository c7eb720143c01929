/*
 * Hand-encodes a protobuf message in wire format with okio Buffers and checks that
 * ExtraMetadata.ADAPTER decodes its fields. The test also checks that an unknown enum value is
 * kept as an unknown field across a re-encode, and that a cut-off message is rejected with
 * IOException. The string and varint helpers write length-delimited and varint fields, each behind
 * a one-byte tag.
 */
package com.melsatra.insta360.arutils.protobuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import okio.Buffer;

import org.junit.Test;

public class ExtraMetadataTest {

    /**
     * The camera's metadata as it writes it: serial (1), offset (5), creation time (7), user
     * options (13) with filter (1) and purple-fringe removal (4), and an HDR state (15) of 9,
     * which this app version does not know.
     */
    private static byte[] cameraMetadata() {
        Buffer options = new Buffer();
        string(options, 1, "Hefe");
        // Field 4 of the options, wire type 0 (varint), value 1, which decodes as true.
        options.writeByte(4 << 3).writeByte(1);

        Buffer message = new Buffer();
        string(message, 1, "AIR1234567");
        string(message, 5, "2_730.5_768.25_720.0_0.5_-1.25_90.0_735.0_2160.75_722.5_-0.5_1.0_-90.0_2880_1440_266");
        // Tag 7 << 3 = 56 with wire type 0; the time follows as a varint.
        message.writeByte(7 << 3);
        varint(message, 1500000000123L);
        // Field 13 with wire type 2: the nested options message's byte count comes before its
        // bytes.
        message.writeByte(13 << 3 | 2);
        varint(message, options.size());
        // write(source, byteCount) moves all of the options bytes into message.
        message.write(options, options.size());
        // 15 << 3 = 120 still fits a one-byte tag; the value 9 is outside the values the enum
        // knows.
        message.writeByte(15 << 3).writeByte(9);
        return message.readByteArray();
    }

    @Test
    public void decodesTheCameraFieldsAndKeepsUnknownValues() throws IOException {
        ExtraMetadata metadata = ExtraMetadata.ADAPTER.decode(cameraMetadata());

        assertEquals("AIR1234567", metadata.serial_number);
        assertTrue(metadata.offset.endsWith("_2880_1440_266"));
        assertEquals(Long.valueOf(1500000000123L), metadata.creation_time);
        assertEquals("Hefe", metadata.user_options.filter);
        assertEquals(Boolean.TRUE, metadata.user_options.rm_purple);
        // The unknown value 9 reads as null here, and the round trip below checks that it is still
        // kept among the unknown fields.
        assertNull(metadata.hdr_state);
        // the unknown HDR state survives a rewrite of the metadata
        ExtraMetadata rewritten = ExtraMetadata.ADAPTER.decode(ExtraMetadata.ADAPTER.encode(metadata));
        assertEquals(metadata, rewritten);
        assertTrue(rewritten.unknownFields().size() > 0);
    }

    @Test(expected = IOException.class)
    public void truncatedMetadataIsRejected() throws IOException {
        byte[] bytes = cameraMetadata();
        // The cut falls inside the offset string: the serial field takes bytes 0-11, the offset's
        // tag and one-byte length (84) take 12-13, so only 6 of its 84 bytes remain and decoding
        // runs out of input.
        ExtraMetadata.ADAPTER.decode(Arrays.copyOf(bytes, 20));
    }

    /**
     * The one-byte tag needs a field number below 16, and value.length() equals the UTF-8 byte
     * count only for ASCII strings like the ones used here.
     */
    private static void string(Buffer out, int tag, String value) {
        out.writeByte(tag << 3 | 2);
        varint(out, value.length());
        out.writeUtf8(value);
    }

    private static void varint(Buffer out, long value) {
        // Emits the low 7 bits with the continuation bit set while higher bits remain; 300 becomes
        // 0xAC, 0x02, and the unsigned shift makes negative values end after ten bytes.
        while ((value & ~0x7FL) != 0) {
            out.writeByte((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.writeByte((int) value);
    }
}
