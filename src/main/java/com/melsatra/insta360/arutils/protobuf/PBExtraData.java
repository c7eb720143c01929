/*
 * Defines a Wire protobuf message that carries optional PBGyroData as field 1. Instances are
 * immutable: Builder collects the field and any unknown fields, build creates the message, and
 * newBuilder copies both back for editing. ADAPTER computes the size, encodes, decodes and
 * redacts, handing the nested field to PBGyroData.ADAPTER.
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

public final class PBExtraData extends Message<PBExtraData, PBExtraData.Builder> {
    public static final ProtoAdapter<PBExtraData> ADAPTER = new ProtoAdapter_PBExtraData();

    private static final long serialVersionUID = 0L;

    /**
     * Optional field with tag 1; null means absent, and an absent field is neither encoded nor
     * counted in encodedSize.
     */
    @WireField(adapter = "com.melsatra.insta360.arutils.source.protobuf.PBGyroData#ADAPTER", tag = 1)
    public final PBGyroData gyrodata;

    public PBExtraData(PBGyroData gyrodata) {
        this(gyrodata, ByteString.EMPTY);
    }

    public PBExtraData(PBGyroData gyrodata, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.gyrodata = gyrodata;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.gyrodata = gyrodata;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof PBExtraData)) return false;
        PBExtraData o = (PBExtraData) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(gyrodata, o.gyrodata);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, with 0 meaning not yet computed, so a
        // combination that truly equals 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (gyrodata != null ? gyrodata.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each field is appended with a leading ", " that replace(0, 2, ...) swaps for the class
        // prefix. With gyrodata set this gives PBExtraData{gyrodata=...}, and with it null the
        // empty builder becomes PBExtraData{}.
        if (gyrodata != null) builder.append(", gyrodata=").append(gyrodata);
        return builder.replace(0, 2, "PBExtraData{").append('}').toString();
    }

    private static final class ProtoAdapter_PBExtraData extends ProtoAdapter<PBExtraData> {
        ProtoAdapter_PBExtraData() {
            super(FieldEncoding.LENGTH_DELIMITED, PBExtraData.class);
        }

        @Override
        public int encodedSize(PBExtraData value) {
            return (value.gyrodata != null ? PBGyroData.ADAPTER.encodedSizeWithTag(1, value.gyrodata) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PBExtraData value) throws IOException {
            if (value.gyrodata != null) {
                PBGyroData.ADAPTER.encodeWithTag(writer, 1, value.gyrodata);
            }
            // Unknown fields kept from decoding are written back verbatim after the known field,
            // so data with unrecognised tags survives a round trip.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PBExtraData decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Reads until nextTag returns -1 at the end of the message. A repeated tag 1 replaces
            // the earlier gyrodata, and any other tag is kept as an unknown field with its wire
            // encoding.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: {
                        builder.gyrodata(PBGyroData.ADAPTER.decode(reader));
                        break;
                    }
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public PBExtraData redact(PBExtraData value) {
            // Redacts the nested gyro data and drops all unknown fields.
            Builder builder = value.newBuilder();
            if (builder.gyrodata != null) builder.gyrodata = PBGyroData.ADAPTER.redact(builder.gyrodata);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<PBExtraData, Builder> {
        public PBGyroData gyrodata;

        public Builder() {
        }

        public Builder gyrodata(PBGyroData gyrodata) {
            this.gyrodata = gyrodata;
            return this;
        }

        @Override
        public PBExtraData build() {
            return new PBExtraData(gyrodata, super.buildUnknownFields());
        }
    }
}
