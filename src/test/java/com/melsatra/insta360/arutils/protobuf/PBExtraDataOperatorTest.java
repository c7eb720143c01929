/*
 * Builds video files with a gyro trailer and checks that PBExtraDataOperator reads it, edits it
 * and commits it. It also checks that ExtraDataOperator still finds the JSON block behind that
 * trailer, and that a declared length longer than the file gives null. video writes 5000 zero
 * bytes, the message from gyroMessage, a length chosen by each test, 8 zero bytes, the marker and
 * an optional tail. jsonBlock builds that tail.
 */
package com.melsatra.insta360.arutils.protobuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The gyro data of a video sits in a trailer at the end of the file: protobuf, its length, 8
 * zero bytes and a marker; the app's JSON block (length, version, its own marker) may follow it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PBExtraDataOperatorTest {

    /**
     * Each marker is written as its 32 ASCII bytes.
     */
    private static final String PB_MARK = "9c792b1ac55c40418d36ffb0d1d16b58";
    private static final String JSON_MARK = "8db42d694ccc418790edff439fe026bf";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * PBExtraData { gyrodata (1) { timeoffset (1) = 40, isApply (2) = true, type (4) = air,
     * gyroData (7) = two 56-byte samples } }
     */
    private static byte[] gyroMessage() {
        // Each 56-byte little-endian sample is an 8-byte timestamp followed by six doubles, so
        // timestamps run 1000 and 1010 and the second double, -9.8, is gravity y.
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        for (int i = 0; i < 2; i++) {
            ByteBuffer sample = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
            sample.putLong(1000 + 10 * i).putDouble(0.1).putDouble(-9.8).putDouble(0.2)
                    .putDouble(0.01 * i).putDouble(0).putDouble(0);
            samples.write(sample.array(), 0, 56);
        }
        ByteArrayOutputStream gyro = new ByteArrayOutputStream();
        // Each key byte is the field number shifted left 3 combined with a wire type: fields 1, 2
        // and 4 are varints carrying 40, true and 2, and field 7 with wire type 2 is 112
        // length-delimited bytes, the two samples.
        gyro.write(new byte[]{1 << 3, 40, 2 << 3, 1, 4 << 3, 2, 7 << 3 | 2, 112}, 0, 8);
        gyro.write(samples.toByteArray(), 0, samples.size());
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(1 << 3 | 2);
        // The inner message is 8 + 112 = 120 bytes, below 128, so its length fits in one varint
        // byte; more samples would need a longer length prefix.
        message.write(gyro.size());
        message.write(gyro.toByteArray(), 0, gyro.size());
        return message.toByteArray();
    }

    /**
     * Lengths and versions in both trailers are 4-byte little-endian ints.
     */
    private static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private File video(int declaredLength, byte[] after) throws IOException {
        File file = folder.newFile("VID_1.insv");
        byte[] message = gyroMessage();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[5000]);
        out.write(message);
        // The declared length is a parameter so a test can make it wrong; gyroMessage().length is
        // the matching value.
        out.write(le(declaredLength));
        out.write(new byte[8]);
        out.write(PB_MARK.getBytes("US-ASCII"));
        out.write(after);
        out.close();
        return file;
    }

    /**
     * Same shape as the gyro trailer: content, its length, version 2, then its own marker.
     */
    private static byte[] jsonBlock() throws IOException {
        byte[] json = "{\"extraData\":{\"filter\":\"Hefe\"}}".getBytes("US-ASCII");
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(json);
        block.write(le(json.length));
        block.write(le(2));
        block.write(JSON_MARK.getBytes("US-ASCII"));
        return block.toByteArray();
    }

    @Test
    public void readsAndRewritesTheGyroTrailerInFrontOfTheJsonBlock() throws IOException {
        byte[] json = jsonBlock();
        File file = video(gyroMessage().length, json);

        PBExtraDataOperator operator = new PBExtraDataOperator(file.getPath());
        PBExtraData data = operator.getPBExtraData();
        assertEquals(PBGyroDataType.PBGyroDataType_air, data.gyrodata.type);
        assertEquals(Long.valueOf(40), data.gyrodata.timeoffset);
        assertTrue(data.gyrodata.isApply);
        List<GyroInfo> samples = PBUtils.toList(data.gyrodata.gyroData);
        assertEquals(2, samples.size());
        assertEquals(1010, samples.get(1).getTimestamp());
        assertEquals(-9.8, samples.get(1).getGravity_y(), 0);

        // turning anti-shake off, as the gallery does, keeps the samples and the JSON block
        data.gyrodata.isApply = false;
        assertTrue(operator.commit(data));
        PBExtraData saved = new PBExtraDataOperator(file.getPath()).getPBExtraData();
        assertFalse(saved.gyrodata.isApply);
        // The samples must survive the commit unchanged even though only isApply was edited.
        assertEquals(data.gyrodata.gyroData, saved.gyrodata.gyroData);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The file must still end with the exact JSON block after the commit.
        assertArrayEquals(json, Arrays.copyOfRange(bytes, bytes.length - json.length, bytes.length));
    }

    @Test
    public void theJsonBlockWithoutAnInfoSectionLoadsWithDefaults() throws IOException {
        File file = video(gyroMessage().length, jsonBlock());

        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(file.getPath());
        assertEquals("Hefe", data.getExtraData().getFilter());
        // The JSON holds only extraData, so a missing info section must yield a gyro value of 0
        // instead of a failure.
        assertEquals(0, data.getInfo().getGyro().getGx(), 0);
    }

    @Test
    public void lengthBeyondTheFileGivesNoData() throws IOException {
        // The file is 5000 + 122 + 4 + 8 + 32 = 5166 bytes, so a declared length of 100000 reaches
        // past its start.
        File file = video(100000, new byte[0]);

        assertNull(new PBExtraDataOperator(file.getPath()).getPBExtraData());
    }
}
