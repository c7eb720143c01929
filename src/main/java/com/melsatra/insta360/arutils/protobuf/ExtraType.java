/*
 * Enumerates extra-data kinds as a Wire protobuf enum with wire values 0 to 3; ADAPTER maps
 * constants to and from those values through getValue.
 */
package com.melsatra.insta360.arutils.protobuf;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum ExtraType implements WireEnum {
    EXTRA_TYPE_ALL(0),
    EXTRA_TYPE_METADATA(1),
    EXTRA_TYPE_THUMBNAIL(2),
    EXTRA_TYPE_GYRO(3);

    public static final ProtoAdapter<ExtraType> ADAPTER = ProtoAdapter.newEnumAdapter(ExtraType.class);

    private final int value;

    ExtraType(int value) {
        this.value = value;
    }

    /**
     * Maps an integer back to its constant and returns null for anything outside 0 to 3.
     */
    public static ExtraType fromValue(int value) {
        switch (value) {
            case 0:
                return EXTRA_TYPE_ALL;
            case 1:
                return EXTRA_TYPE_METADATA;
            case 2:
                return EXTRA_TYPE_THUMBNAIL;
            case 3:
                return EXTRA_TYPE_GYRO;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }
}
