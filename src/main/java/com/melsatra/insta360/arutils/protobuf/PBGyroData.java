/*
 * Defines a protobuf message for gyro data, built on the Wire library. It has five optional
 * fields: a time offset, an apply flag, a count, a gyro type and a packed gyroData byte blob,
 * which PBUtils splits into 56-byte records. ADAPTER writes and reads the wire format. Builder
 * collects field values while decoding or editing, and its build() creates the message. Fields
 * with tags this class does not know are kept as unknown fields, so they survive a decode and
 * re-encode round trip.
 */
package com.melsatra.insta360.arutils.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class PBGyroData extends Message<PBGyroData, PBGyroData.Builder> {
    public static final ProtoAdapter<PBGyroData> ADAPTER = new ProtoAdapter_PBGyroData();

    private static final long serialVersionUID = 0L;

    /**
     * These defaults are never applied automatically. The constructors and decode leave a missing
     * field null, so callers must handle null themselves.
     */
    public static final Long DEFAULT_TIMEOFFSET = 0L;

    public static final Boolean DEFAULT_ISAPPLY = false;

    public static final Integer DEFAULT_COUNT = 0;

    public static final PBGyroDataType DEFAULT_TYPE = PBGyroDataType.PBGyroDataType_nano;

    public static final ByteString DEFAULT_GYRODATA = ByteString.EMPTY;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long timeoffset;

    /**
     * isApply is the only field that is not final, so it can be reassigned after construction.
     * hashCode caches its result, so the hash reflects isApply as it was at the first hashCode
     * call.
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public Boolean isApply;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer count;

    @WireField(
            tag = 4,
            adapter = "com.melsatra.insta360.arutils.source.protobuf.PBGyroDataType#ADAPTER"
    )
    public final PBGyroDataType type;

    /**
     * Tag 7 follows tag 4 with no fields in between. A field carrying tag 5 or 6 ends up in
     * unknownFields when decoded.
     */
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString gyroData;

    public PBGyroData(Long timeoffset, Boolean isApply, Integer count, PBGyroDataType type, ByteString gyroData) {
        this(timeoffset, isApply, count, type, gyroData, ByteString.EMPTY);
    }

    /**
     * unknownFields holds the raw bytes of tags that were not recognised, and encode writes them
     * back out unchanged.
     */
    public PBGyroData(Long timeoffset, Boolean isApply, Integer count, PBGyroDataType type, ByteString gyroData, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.timeoffset = timeoffset;
        this.isApply = isApply;
        this.count = count;
        this.type = type;
        this.gyroData = gyroData;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.timeoffset = timeoffset;
        builder.isApply = isApply;
        builder.count = count;
        builder.type = type;
        builder.gyroData = gyroData;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PBGyroData)) {
            return false;
        }
        PBGyroData o = (PBGyroData) other;
        // Unknown fields are compared too, so two messages with equal known fields but different
        // extra bytes are not equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(timeoffset, o.timeoffset)
                && Internal.equals(isApply, o.isApply)
                && Internal.equals(count, o.count)
                && Internal.equals(type, o.type)
                && Internal.equals(gyroData, o.gyroData);
    }

    @Override
    public int hashCode() {
        // The hashCode field inherited from Message caches the result, and 0 means "not yet
        // computed". A message whose real hash is 0 is therefore recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (timeoffset != null ? timeoffset.hashCode() : 0);
            result = result * 37 + (isApply != null ? isApply.hashCode() : 0);
            result = result * 37 + (count != null ? count.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (gyroData != null ? gyroData.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (timeoffset != null) builder.append(", timeoffset=").append(timeoffset);
        if (isApply != null) builder.append(", isApply=").append(isApply);
        if (count != null) builder.append(", count=").append(count);
        if (type != null) builder.append(", type=").append(type);
        if (gyroData != null) builder.append(", gyroData=").append(gyroData);
        // Every present field is appended with a leading ", ", and the first two characters are
        // then replaced. For example, with only count=3 the text ", count=3" becomes
        // "PBGyroData{count=3}". With no fields set the result is "PBGyroData{}".
        return builder.replace(0, 2, "PBGyroData{").append('}').toString();
    }

    private static final class ProtoAdapter_PBGyroData extends ProtoAdapter<PBGyroData> {
        ProtoAdapter_PBGyroData() {
            super(FieldEncoding.LENGTH_DELIMITED, PBGyroData.class);
        }

        @Override
        public int encodedSize(PBGyroData value) {
            // The size is the sum of the tagged sizes of the non-null fields plus the raw unknown
            // bytes. It must match exactly what encode writes, so any change to one must be made
            // in the other.
            return (value.timeoffset != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.timeoffset) : 0)
                    + (value.isApply != null ? ProtoAdapter.BOOL.encodedSizeWithTag(2, value.isApply) : 0)
                    + (value.count != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.count) : 0)
                    + (value.type != null ? PBGyroDataType.ADAPTER.encodedSizeWithTag(4, value.type) : 0)
                    + (value.gyroData != null ? ProtoAdapter.BYTES.encodedSizeWithTag(7, value.gyroData) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PBGyroData value) throws IOException {
            if (value.timeoffset != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.timeoffset);
            if (value.isApply != null) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.isApply);
            if (value.count != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.count);
            if (value.type != null) PBGyroDataType.ADAPTER.encodeWithTag(writer, 4, value.type);
            if (value.gyroData != null) ProtoAdapter.BYTES.encodeWithTag(writer, 7, value.gyroData);
            // Unknown fields are written last, after the known fields, which are written in tag
            // order.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PBGyroData decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of the message. If a tag appears more than once, the
            // builder setter keeps the last value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.timeoffset(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 2:
                        builder.isApply(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 3:
                        builder.count(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        try {
                            builder.type(PBGyroDataType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 7:
                        builder.gyroData(ProtoAdapter.BYTES.decode(reader));
                        break;
                    default:
                        // For any tag this class does not recognise, the wire encoding is read and
                        // the value is decoded by its raw adapter, so the bytes are kept without
                        // being interpreted.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public PBGyroData redact(PBGyroData value) {
            // Redaction only drops the unknown fields; every known field is copied as it is.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<PBGyroData, Builder> {
        /**
         * The builder fields are public and null means "absent". build() does not check them, so a
         * message may have any subset of fields set.
         */
        public Long timeoffset;

        public Boolean isApply;

        public Integer count;

        public PBGyroDataType type;

        public ByteString gyroData;

        public Builder() {
        }

        public Builder timeoffset(Long timeoffset) {
            this.timeoffset = timeoffset;
            return this;
        }

        public Builder isApply(Boolean isApply) {
            this.isApply = isApply;
            return this;
        }

        public Builder count(Integer count) {
            this.count = count;
            return this;
        }

        public Builder type(PBGyroDataType type) {
            this.type = type;
            return this;
        }

        public Builder gyroData(ByteString gyroData) {
            this.gyroData = gyroData;
            return this;
        }

        @Override
        public PBGyroData build() {
            return new PBGyroData(timeoffset, isApply, count, type, gyroData, super.buildUnknownFields());
        }
    }
}
