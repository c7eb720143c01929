/*
 * Holds one gyro sample, a timestamp plus three gravity and three rotation components, and
 * converts it to and from a fixed 56-byte little-endian record. parse reads seven 8-byte slots in
 * order from a ByteString, and toBytes writes them back at the same offsets, so the two methods
 * use the same layout.
 */
package com.melsatra.insta360.arutils.protobuf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okio.ByteString;

public class GyroInfo {
    /**
     * Seven 8-byte slots, 56 bytes: the long timestamp followed by six doubles.
     */
    public static final int SIZE = 8 * 7;
    long timestamp;
    double gravity_x;
    double gravity_y;
    double gravity_z;
    double rotation_x;
    double rotation_y;
    double rotation_z;

    public static GyroInfo parse(ByteString str) {
        GyroInfo source = new GyroInfo();
        for (int i = 0; i < 7; i++) {
            // Slot i covers bytes i*8 to i*8+7, read little-endian; for example, i = 3 reads bytes
            // 24 to 31 into gravity_z. The input must hold at least 56 bytes or substring throws,
            // and bytes past 56 are ignored.
            ByteBuffer buffer = str.substring(i * 8, (i + 1) * 8).asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
            if (i == 0) {
                source.timestamp = buffer.getLong();
            }
            if (i == 1) {
                source.gravity_x = buffer.getDouble();
            }
            if (i == 2) {
                source.gravity_y = buffer.getDouble();
            }
            if (i == 3) {
                source.gravity_z = buffer.getDouble();
            }
            if (i == 4) {
                source.rotation_x = buffer.getDouble();
            }
            if (i == 5) {
                source.rotation_y = buffer.getDouble();
            }
            if (i == 6) {
                source.rotation_z = buffer.getDouble();
            }
        }
        return source;
    }

    public byte[] toBytes() {
        ByteBuffer dst = ByteBuffer.allocate(SIZE);
        dst.order(ByteOrder.LITTLE_ENDIAN);
        // Absolute puts at the offsets parse reads, so the buffer position never moves and array()
        // returns all 56 bytes of the backing array.
        dst.putLong(0, timestamp);
        dst.putDouble(8, gravity_x);
        dst.putDouble(16, gravity_y);
        dst.putDouble(24, gravity_z);
        dst.putDouble(32, rotation_x);
        dst.putDouble(40, rotation_y);
        dst.putDouble(48, rotation_z);
        return dst.array();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getGravity_x() {
        return gravity_x;
    }

    public double getGravity_y() {
        return gravity_y;
    }

    public double getGravity_z() {
        return gravity_z;
    }

    public double getRotation_x() {
        return rotation_x;
    }

    public double getRotation_y() {
        return rotation_y;
    }

    public double getRotation_z() {
        return rotation_z;
    }

    public void setGravity_x(double gravity_x) {
        this.gravity_x = gravity_x;
    }

    public void setGravity_y(double gravity_y) {
        this.gravity_y = gravity_y;
    }

    public void setGravity_z(double gravity_z) {
        this.gravity_z = gravity_z;
    }

    public void setRotation_x(double rotation_x) {
        this.rotation_x = rotation_x;
    }

    public void setRotation_y(double rotation_y) {
        this.rotation_y = rotation_y;
    }

    public void setRotation_z(double rotation_z) {
        this.rotation_z = rotation_z;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "GyroInfo{" +
                "timestamp=" + timestamp +
                ", gravity_x=" + gravity_x +
                ", gravity_y=" + gravity_y +
                ", gravity_z=" + gravity_z +
                ", rotation_x=" + rotation_x +
                ", rotation_y=" + rotation_y +
                ", rotation_z=" + rotation_z +
                '}';
    }
}
