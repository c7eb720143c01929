/*
 * Maps the four gyro device types onto the integer values 0 to 3 used on the protobuf wire.
 * fromValue returns null for any other number. ADAPTER is the enum adapter that PBGyroData uses
 * for tag 4.
 */
package com.melsatra.insta360.arutils.protobuf;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Gyro类型
 */
public enum PBGyroDataType implements WireEnum {
    PBGyroDataType_nano(0),
    PBGyroDataType_nano2(1),
    PBGyroDataType_air(2),
    PBGyroDataType_air2(3);

    public static final ProtoAdapter<PBGyroDataType> ADAPTER = ProtoAdapter.newEnumAdapter(PBGyroDataType.class);

    private final int value;

    PBGyroDataType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * For example, fromValue(2) returns PBGyroDataType_air, and fromValue(7) returns null.
     */
    public static PBGyroDataType fromValue(int value) {
        switch (value) {
            case 0:
                return PBGyroDataType_nano;
            case 1:
                return PBGyroDataType_nano2;
            case 2:
                return PBGyroDataType_air;
            case 3:
                return PBGyroDataType_air2;
            default:
                return null;
        }
    }
}
