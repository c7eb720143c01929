/*
 * Models one protobuf message of 24 optional fields as immutable Java objects, together with
 * nested option, vector and index messages and four enums, and converts them to and from the
 * protobuf wire format through the Wire library. Each message class pairs with a private
 * ProtoAdapter that sizes, writes, reads and redacts it, and with a mutable Builder. The decode
 * methods fill a Builder one tag at a time and call build at the end. Encoding leaves out null
 * fields. Decoding keeps fields with tags it does not recognise, and enum numbers it cannot map,
 * as unknown fields, so a decode followed by an encode keeps those bytes.
 */
package com.melsatra.insta360.arutils.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * Immutable value type: every field is public and final, and any field may be null, meaning it was
 * never set or was absent from the decoded bytes. To change a value, call newBuilder, set the
 * field on the builder, and call build to get a new object.
 */
public final class ExtraMetadata extends Message<ExtraMetadata, ExtraMetadata.Builder> {
    /**
     * Single adapter instance for this message. The constructor hands it to Message, and outer
     * adapters and callers use it to size, encode, decode and redact instances, so every instance
     * shares one stateless adapter.
     */
    public static final ProtoAdapter<ExtraMetadata> ADAPTER = new ProtoAdapter_ExtraMetadata();

    /**
     * Message is Serializable, and this fixed value keeps the serialized class identity stable
     * when the class is recompiled.
     */
    private static final long serialVersionUID = 0L;

    /**
     * The DEFAULT_ constants hold the protobuf zero values for each field: empty string, 0, empty
     * bytes or the enum constant numbered 0. Neither the builder nor decode fills them in. A field
     * missing from the input stays null, so a caller that wants the zero value has to substitute
     * the matching constant itself.
     */
    public static final String DEFAULT_SERIAL_NUMBER = "";

    public static final String DEFAULT_CAMERA_TYPE = "";

    public static final String DEFAULT_FW_VERSION = "";

    public static final String DEFAULT_FILE_TYPE = "";

    public static final String DEFAULT_OFFSET = "";

    public static final String DEFAULT_IP = "";

    /**
     * The Long and Integer defaults are boxed because the fields they pair with are boxed,
     * nullable types.
     */
    public static final Long DEFAULT_CREATION_TIME = 0L;

    public static final Long DEFAULT_EXPORT_TIME = 0L;

    public static final Long DEFAULT_FILE_SIZE = 0L;

    public static final Integer DEFAULT_TOTAL_TIME = 0;

    /**
     * ByteString.EMPTY is the zero-length immutable byte string, the protobuf default for a bytes
     * field.
     */
    public static final ByteString DEFAULT_GPS = ByteString.EMPTY;

    public static final ByteString DEFAULT_ORIENTATION = ByteString.EMPTY;

    public static final ByteString DEFAULT_GYRO = ByteString.EMPTY;

    /**
     * Each enum default is the constant whose wire number is 0. For HDR_STATE that constant is
     * NOT_HDR.
     */
    public static final HDR_STATE DEFAULT_HDR_STATE = HDR_STATE.NOT_HDR;

    public static final String DEFAULT_HDR_IDENTIFIER = "";

    public static final String DEFAULT_ORIGINAL_OFFSET = "";

    public static final TriggerSource DEFAULT_TRIGGER_SOURCE = TriggerSource.Unknown;

    public static final Integer DEFAULT_FRAME_RATE = 0;

    public static final String DEFAULT_GAMMA_MODE = "";

    public static final Long DEFAULT_FIRST_FRAME_TIMESTAMP = 0L;

    /**
     * 自定义序列号
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String serial_number;

    /**
     * 自定义机型
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String camera_type;

    /**
     * 自定义固件版本
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String fw_version;

    /**
     * 自定义文件类型
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String file_type;

    /**
     * 自定义offset
     */
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String offset;

    /**
     * Free-form string stored under tag 6. Nothing here parses or checks its format.
     */
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String ip;

    /**
     * 拍摄时间
     */
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long creation_time;

    /**
     * Insta360 导出时间
     */
    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long export_time;

    /**
     * Original file size
     */
    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long file_size;

    /**
     * insta360 视频总时常
     */
    @WireField(
            tag = 10,
            adapter = "com.squareup.wire.ProtoAdapter#UINT32"
    )
    public final Integer total_time;

    /**
     * 自定义gps
     */
    @WireField(
            tag = 11,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString gps;

    /**
     * 自定义device orientation
     */
    @WireField(
            tag = 12,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString orientation;

    /**
     * 用户操作
     */
    @WireField(
            tag = 13,
            adapter = "com.melsatra.insta360.arutils.source.protobuf.ExtraMetadata$ExtraUserOptions#ADAPTER"
    )
    public final ExtraUserOptions user_options;

    /**
     * 自定义gyro
     */
    @WireField(
            tag = 14,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString gyro;

    /**
     * HDR拍摄状态
     */
    @WireField(
            tag = 15,
            adapter = "com.melsatra.insta360.arutils.source.protobuf.ExtraMetadata$HDR_STATE#ADAPTER"
    )
    public final HDR_STATE hdr_state;

    /**
     * HDR标识符
     */
    @WireField(
            tag = 16,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String hdr_identifier;

    /**
     * HDR original file offset
     */
    @WireField(
            tag = 17,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String original_offset;

    /**
     * 触发类型
     */
    @WireField(
            tag = 18,
            adapter = "com.melsatra.insta360.arutils.source.protobuf.ExtraMetadata$TriggerSource#ADAPTER"
    )
    public final TriggerSource trigger_source;

    /**
     * 画面宽高
     */
    @WireField(
            tag = 19,
            adapter = "com.melsatra.insta360.arutils.source.protobuf.ExtraMetadata$Vector2#ADAPTER"
    )
    public final Vector2 dimension;

    /**
     * 帧率
     */
    @WireField(
            tag = 20,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer frame_rate;

    /**
     * 镜头图像平移距离
     */
    @WireField(
            tag = 21,
            adapter = "com.melsatra.insta360.arutils.source.protobuf.ExtraMetadata$Vector2#ADAPTER"
    )
    public final Vector2 image_translate;

    /**
     * Gamma mode
     */
    @WireField(
            tag = 22,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String gamma_mode;

    /**
     * Nested GyroIndex message under tag 23. It is written as a length-delimited sub-message and
     * decoded recursively by GyroIndex.ADAPTER.
     */
    @WireField(
            tag = 23,
            adapter = "com.melsatra.insta360.arutils.source.protobuf.ExtraMetadata$GyroIndex#ADAPTER"
    )
    public final GyroIndex thumbnail_gyro_index;

    /**
     * Signed INT64 under tag 24, written as a plain varint rather than zigzag, so any negative
     * value takes the full 10 bytes on the wire.
     */
    @WireField(
            tag = 24,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long first_frame_timestamp;

    /**
     * Convenience constructor for messages that carry no unknown fields. It passes
     * ByteString.EMPTY as the unknown-field bytes.
     */
    public ExtraMetadata(String serial_number, String camera_type, String fw_version, String file_type, String offset, String ip, Long creation_time, Long export_time, Long file_size, Integer total_time, ByteString gps, ByteString orientation, ExtraUserOptions user_options, ByteString gyro, HDR_STATE hdr_state, String hdr_identifier, String original_offset, TriggerSource trigger_source, Vector2 dimension, Integer frame_rate, Vector2 image_translate, String gamma_mode, GyroIndex thumbnail_gyro_index, Long first_frame_timestamp) {
        this(serial_number, camera_type, fw_version, file_type, offset, ip, creation_time, export_time, file_size, total_time, gps, orientation, user_options, gyro, hdr_state, hdr_identifier, original_offset, trigger_source, dimension, frame_rate, image_translate, gamma_mode, thumbnail_gyro_index, first_frame_timestamp, ByteString.EMPTY);
    }

    /**
     * Full constructor. Its parameter order follows the tag order 1 to 24, and both this class's
     * build and the adapter's decode rely on that order. Many neighbouring parameters share a type
     * (several Strings, several Longs), so swapping two of them still compiles and silently stores
     * values under the wrong tags.
     */
    public ExtraMetadata(String serial_number, String camera_type, String fw_version, String file_type, String offset, String ip, Long creation_time, Long export_time, Long file_size, Integer total_time, ByteString gps, ByteString orientation, ExtraUserOptions user_options, ByteString gyro, HDR_STATE hdr_state, String hdr_identifier, String original_offset, TriggerSource trigger_source, Vector2 dimension, Integer frame_rate, Vector2 image_translate, String gamma_mode, GyroIndex thumbnail_gyro_index, Long first_frame_timestamp, ByteString unknownFields) {
        // Registers the adapter and unknown-field bytes with Message, which uses them for encode,
        // toByteArray and unknownFields.
        super(ADAPTER, unknownFields);
        this.serial_number = serial_number;
        this.camera_type = camera_type;
        this.fw_version = fw_version;
        this.file_type = file_type;
        this.offset = offset;
        this.ip = ip;
        this.creation_time = creation_time;
        this.export_time = export_time;
        this.file_size = file_size;
        this.total_time = total_time;
        this.gps = gps;
        this.orientation = orientation;
        this.user_options = user_options;
        this.gyro = gyro;
        this.hdr_state = hdr_state;
        this.hdr_identifier = hdr_identifier;
        this.original_offset = original_offset;
        this.trigger_source = trigger_source;
        this.dimension = dimension;
        this.frame_rate = frame_rate;
        this.image_translate = image_translate;
        this.gamma_mode = gamma_mode;
        this.thumbnail_gyro_index = thumbnail_gyro_index;
        this.first_frame_timestamp = first_frame_timestamp;
    }

    /**
     * Copies every field reference and the unknown fields into a new builder. Strings, boxed
     * numbers, ByteStrings, enums and nested messages are all immutable, so editing the builder
     * never alters this instance.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.serial_number = serial_number;
        builder.camera_type = camera_type;
        builder.fw_version = fw_version;
        builder.file_type = file_type;
        builder.offset = offset;
        builder.ip = ip;
        builder.creation_time = creation_time;
        builder.export_time = export_time;
        builder.file_size = file_size;
        builder.total_time = total_time;
        builder.gps = gps;
        builder.orientation = orientation;
        builder.user_options = user_options;
        builder.gyro = gyro;
        builder.hdr_state = hdr_state;
        builder.hdr_identifier = hdr_identifier;
        builder.original_offset = original_offset;
        builder.trigger_source = trigger_source;
        builder.dimension = dimension;
        builder.frame_rate = frame_rate;
        builder.image_translate = image_translate;
        builder.gamma_mode = gamma_mode;
        builder.thumbnail_gyro_index = thumbnail_gyro_index;
        builder.first_frame_timestamp = first_frame_timestamp;
        // Carrying the unknown fields over means a rebuilt message still re-emits tags this code
        // does not model.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Two messages are equal only when all 24 fields and the raw unknown-field bytes match. A
     * field holding "" or 0 does not equal a null field, although both encode to the same protobuf
     * default meaning.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ExtraMetadata)) return false;
        ExtraMetadata o = (ExtraMetadata) other;
        // Unknown fields are compared first, so messages with identical known fields but different
        // unrecognised bytes are unequal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(serial_number, o.serial_number)
                && Internal.equals(camera_type, o.camera_type)
                && Internal.equals(fw_version, o.fw_version)
                && Internal.equals(file_type, o.file_type)
                && Internal.equals(offset, o.offset)
                && Internal.equals(ip, o.ip)
                && Internal.equals(creation_time, o.creation_time)
                && Internal.equals(export_time, o.export_time)
                && Internal.equals(file_size, o.file_size)
                && Internal.equals(total_time, o.total_time)
                && Internal.equals(gps, o.gps)
                && Internal.equals(orientation, o.orientation)
                && Internal.equals(user_options, o.user_options)
                && Internal.equals(gyro, o.gyro)
                && Internal.equals(hdr_state, o.hdr_state)
                && Internal.equals(hdr_identifier, o.hdr_identifier)
                && Internal.equals(original_offset, o.original_offset)
                && Internal.equals(trigger_source, o.trigger_source)
                && Internal.equals(dimension, o.dimension)
                && Internal.equals(frame_rate, o.frame_rate)
                && Internal.equals(image_translate, o.image_translate)
                && Internal.equals(gamma_mode, o.gamma_mode)
                && Internal.equals(thumbnail_gyro_index, o.thumbnail_gyro_index)
                && Internal.equals(first_frame_timestamp, o.first_frame_timestamp);
    }

    /**
     * Computes a 37-based polynomial over the unknown-field hash and each field's hash in tag
     * order, with a null field counting as 0. The result is cached in the hashCode field inherited
     * from Message.
     */
    @Override
    public int hashCode() {
        // The inherited hashCode field starts at 0, which here means not yet computed.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step multiplies the running value by 37 before adding the next field's hash.
            // Field order therefore matters, and the int arithmetic wraps silently on overflow.
            result = result * 37 + (serial_number != null ? serial_number.hashCode() : 0);
            result = result * 37 + (camera_type != null ? camera_type.hashCode() : 0);
            result = result * 37 + (fw_version != null ? fw_version.hashCode() : 0);
            result = result * 37 + (file_type != null ? file_type.hashCode() : 0);
            result = result * 37 + (offset != null ? offset.hashCode() : 0);
            result = result * 37 + (ip != null ? ip.hashCode() : 0);
            result = result * 37 + (creation_time != null ? creation_time.hashCode() : 0);
            result = result * 37 + (export_time != null ? export_time.hashCode() : 0);
            result = result * 37 + (file_size != null ? file_size.hashCode() : 0);
            result = result * 37 + (total_time != null ? total_time.hashCode() : 0);
            result = result * 37 + (gps != null ? gps.hashCode() : 0);
            result = result * 37 + (orientation != null ? orientation.hashCode() : 0);
            result = result * 37 + (user_options != null ? user_options.hashCode() : 0);
            result = result * 37 + (gyro != null ? gyro.hashCode() : 0);
            result = result * 37 + (hdr_state != null ? hdr_state.hashCode() : 0);
            result = result * 37 + (hdr_identifier != null ? hdr_identifier.hashCode() : 0);
            result = result * 37 + (original_offset != null ? original_offset.hashCode() : 0);
            result = result * 37 + (trigger_source != null ? trigger_source.hashCode() : 0);
            result = result * 37 + (dimension != null ? dimension.hashCode() : 0);
            result = result * 37 + (frame_rate != null ? frame_rate.hashCode() : 0);
            result = result * 37 + (image_translate != null ? image_translate.hashCode() : 0);
            result = result * 37 + (gamma_mode != null ? gamma_mode.hashCode() : 0);
            result = result * 37 + (thumbnail_gyro_index != null ? thumbnail_gyro_index.hashCode() : 0);
            result = result * 37 + (first_frame_timestamp != null ? first_frame_timestamp.hashCode() : 0);
            // Caches the result for later calls. If the computed hash happens to be 0, it is
            // recomputed on every call, which only costs time.
            hashCode = result;
        }
        return result;
    }

    /**
     * Lists only the non-null fields as name=value pairs in tag order. ByteString fields print in
     * okio's own ByteString form, and nested messages print through their own toString.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (serial_number != null) builder.append(", serial_number=").append(serial_number);
        if (camera_type != null) builder.append(", camera_type=").append(camera_type);
        if (fw_version != null) builder.append(", fw_version=").append(fw_version);
        if (file_type != null) builder.append(", file_type=").append(file_type);
        if (offset != null) builder.append(", offset=").append(offset);
        if (ip != null) builder.append(", ip=").append(ip);
        if (creation_time != null) builder.append(", creation_time=").append(creation_time);
        if (export_time != null) builder.append(", export_time=").append(export_time);
        if (file_size != null) builder.append(", file_size=").append(file_size);
        if (total_time != null) builder.append(", total_time=").append(total_time);
        if (gps != null) builder.append(", gps=").append(gps);
        if (orientation != null) builder.append(", orientation=").append(orientation);
        if (user_options != null) builder.append(", user_options=").append(user_options);
        if (gyro != null) builder.append(", gyro=").append(gyro);
        if (hdr_state != null) builder.append(", hdr_state=").append(hdr_state);
        if (hdr_identifier != null) builder.append(", hdr_identifier=").append(hdr_identifier);
        if (original_offset != null) builder.append(", original_offset=").append(original_offset);
        if (trigger_source != null) builder.append(", trigger_source=").append(trigger_source);
        if (dimension != null) builder.append(", dimension=").append(dimension);
        if (frame_rate != null) builder.append(", frame_rate=").append(frame_rate);
        if (image_translate != null) builder.append(", image_translate=").append(image_translate);
        if (gamma_mode != null) builder.append(", gamma_mode=").append(gamma_mode);
        if (thumbnail_gyro_index != null) builder.append(", thumbnail_gyro_index=").append(thumbnail_gyro_index);
        if (first_frame_timestamp != null) builder.append(", first_frame_timestamp=").append(first_frame_timestamp);
        // Each appended part starts with ", ", so replacing the first two characters swaps that
        // leading separator for the class name. For example, ", ip=x, frame_rate=30" becomes
        // "ExtraMetadata{ip=x, frame_rate=30}". With no fields set the builder is empty, replace
        // clamps its end to length 0, and the result is "ExtraMetadata{}".
        return builder.replace(0, 2, "ExtraMetadata{").append('}').toString();
    }

    /**
     * Stateless codec for ExtraMetadata. encodedSize and encode must agree field by field, and
     * decode must map each tag back to the same field and scalar type used when writing.
     */
    private static final class ProtoAdapter_ExtraMetadata extends ProtoAdapter<ExtraMetadata> {
        ProtoAdapter_ExtraMetadata() {
            // LENGTH_DELIMITED tells Wire that an embedded ExtraMetadata is written as key, byte
            // length, then body, and that the length comes from encodedSize.
            super(FieldEncoding.LENGTH_DELIMITED, ExtraMetadata.class);
        }

        /**
         * Adds the size of each non-null field, key included, plus the raw unknown-field bytes. It
         * must equal exactly what encode writes, because an enclosing message uses it as the
         * length prefix.
         */
        @Override
        public int encodedSize(ExtraMetadata value) {
            // Tags 1 to 15 take a one-byte key and tags 16 to 24 a two-byte key. For example,
            // serial_number "AB" costs 1 key + 1 length + 2 bytes = 4, and hdr_identifier "AB"
            // costs 2 + 1 + 2 = 5.
            return (value.serial_number != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.serial_number) : 0)
                    + (value.camera_type != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.camera_type) : 0)
                    + (value.fw_version != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.fw_version) : 0)
                    + (value.file_type != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.file_type) : 0)
                    + (value.offset != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.offset) : 0)
                    + (value.ip != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.ip) : 0)
                    + (value.creation_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(7, value.creation_time) : 0)
                    + (value.export_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(8, value.export_time) : 0)
                    + (value.file_size != null ? ProtoAdapter.UINT64.encodedSizeWithTag(9, value.file_size) : 0)
                    + (value.total_time != null ? ProtoAdapter.UINT32.encodedSizeWithTag(10, value.total_time) : 0)
                    + (value.gps != null ? ProtoAdapter.BYTES.encodedSizeWithTag(11, value.gps) : 0)
                    + (value.orientation != null ? ProtoAdapter.BYTES.encodedSizeWithTag(12, value.orientation) : 0)
                    + (value.user_options != null ? ExtraUserOptions.ADAPTER.encodedSizeWithTag(13, value.user_options) : 0)
                    + (value.gyro != null ? ProtoAdapter.BYTES.encodedSizeWithTag(14, value.gyro) : 0)
                    + (value.hdr_state != null ? HDR_STATE.ADAPTER.encodedSizeWithTag(15, value.hdr_state) : 0)
                    + (value.hdr_identifier != null ? ProtoAdapter.STRING.encodedSizeWithTag(16, value.hdr_identifier) : 0)
                    + (value.original_offset != null ? ProtoAdapter.STRING.encodedSizeWithTag(17, value.original_offset) : 0)
                    + (value.trigger_source != null ? TriggerSource.ADAPTER.encodedSizeWithTag(18, value.trigger_source) : 0)
                    + (value.dimension != null ? Vector2.ADAPTER.encodedSizeWithTag(19, value.dimension) : 0)
                    + (value.frame_rate != null ? ProtoAdapter.INT32.encodedSizeWithTag(20, value.frame_rate) : 0)
                    + (value.image_translate != null ? Vector2.ADAPTER.encodedSizeWithTag(21, value.image_translate) : 0)
                    + (value.gamma_mode != null ? ProtoAdapter.STRING.encodedSizeWithTag(22, value.gamma_mode) : 0)
                    + (value.thumbnail_gyro_index != null ? GyroIndex.ADAPTER.encodedSizeWithTag(23, value.thumbnail_gyro_index) : 0)
                    + (value.first_frame_timestamp != null ? ProtoAdapter.INT64.encodedSizeWithTag(24, value.first_frame_timestamp) : 0)
                    + value.unknownFields().size();
        }

        /**
         * Writes non-null fields in ascending tag order, then the unknown-field bytes. After a
         * decode-encode round trip, unknown fields therefore move to the end of the message, which
         * protobuf readers accept.
         */
        @Override
        public void encode(ProtoWriter writer, ExtraMetadata value) throws IOException {
            if (value.serial_number != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.serial_number);
            if (value.camera_type != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.camera_type);
            if (value.fw_version != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.fw_version);
            if (value.file_type != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.file_type);
            if (value.offset != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.offset);
            if (value.ip != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.ip);
            // UINT64 writes the Long's 64 bits as an unsigned varint, so a negative Long is read
            // back as the same negative Long but occupies 10 bytes.
            if (value.creation_time != null)
                ProtoAdapter.UINT64.encodeWithTag(writer, 7, value.creation_time);
            if (value.export_time != null)
                ProtoAdapter.UINT64.encodeWithTag(writer, 8, value.export_time);
            if (value.file_size != null)
                ProtoAdapter.UINT64.encodeWithTag(writer, 9, value.file_size);
            // UINT32 keeps the value in a Java Integer. Wire numbers of 2^31 and above therefore
            // appear negative in total_time.
            if (value.total_time != null)
                ProtoAdapter.UINT32.encodeWithTag(writer, 10, value.total_time);
            if (value.gps != null)
                ProtoAdapter.BYTES.encodeWithTag(writer, 11, value.gps);
            if (value.orientation != null)
                ProtoAdapter.BYTES.encodeWithTag(writer, 12, value.orientation);
            // A nested message is written as key, length from its own adapter's encodedSize, then
            // its body.
            if (value.user_options != null)
                ExtraUserOptions.ADAPTER.encodeWithTag(writer, 13, value.user_options);
            if (value.gyro != null)
                ProtoAdapter.BYTES.encodeWithTag(writer, 14, value.gyro);
            // An enum is written as a varint of its getValue number, not of its Java ordinal.
            if (value.hdr_state != null)
                HDR_STATE.ADAPTER.encodeWithTag(writer, 15, value.hdr_state);
            if (value.hdr_identifier != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 16, value.hdr_identifier);
            if (value.original_offset != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 17, value.original_offset);
            if (value.trigger_source != null)
                TriggerSource.ADAPTER.encodeWithTag(writer, 18, value.trigger_source);
            if (value.dimension != null)
                Vector2.ADAPTER.encodeWithTag(writer, 19, value.dimension);
            if (value.frame_rate != null)
                ProtoAdapter.INT32.encodeWithTag(writer, 20, value.frame_rate);
            if (value.image_translate != null)
                Vector2.ADAPTER.encodeWithTag(writer, 21, value.image_translate);
            if (value.gamma_mode != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 22, value.gamma_mode);
            if (value.thumbnail_gyro_index != null)
                GyroIndex.ADAPTER.encodeWithTag(writer, 23, value.thumbnail_gyro_index);
            if (value.first_frame_timestamp != null)
                ProtoAdapter.INT64.encodeWithTag(writer, 24, value.first_frame_timestamp);
            // The unknown-field bytes already contain their own keys, so they are copied raw with
            // no extra framing.
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Reads fields until the current message scope ends, routing each known tag to its builder
         * setter and each other tag to the unknown fields, then builds an immutable message.
         */
        @Override
        public ExtraMetadata decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage returns a token that endMessage must receive for the same scope. When
            // this adapter is called for a nested field, the token limits reading to that
            // sub-message's length.
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of the scope. A tag that appears twice simply calls
            // the setter twice, so the last value wins, and for user_options, dimension,
            // image_translate and thumbnail_gyro_index this replaces the earlier sub-message
            // rather than merging it.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.serial_number(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.camera_type(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.fw_version(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.file_type(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 5:
                        builder.offset(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 6:
                        builder.ip(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 7:
                        builder.creation_time(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 8:
                        builder.export_time(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 9:
                        builder.file_size(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 10:
                        builder.total_time(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 11:
                        builder.gps(ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 12:
                        builder.orientation(ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 13:
                        builder.user_options(ExtraUserOptions.ADAPTER.decode(reader));
                        break;
                    case 14:
                        builder.gyro(ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 15:
                        // The enum adapter throws when fromValue returns null for a number it does
                        // not know.
                        try {
                            builder.hdr_state(HDR_STATE.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // Stores the raw number as a VARINT unknown field under tag 15 and
                            // leaves hdr_state null. Encoding then re-emits the number. For
                            // example, a wire value 7 becomes unknown field (15, VARINT, 7L).
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 16:
                        builder.hdr_identifier(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 17:
                        builder.original_offset(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 18:
                        try {
                            builder.trigger_source(TriggerSource.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // Same fallback as tag 15: an unrecognised trigger source number goes
                            // to the unknown fields under tag 18, and trigger_source stays null.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 19:
                        // Each nested message decode opens and closes its own scope through the
                        // nested adapter's beginMessage and endMessage calls.
                        builder.dimension(Vector2.ADAPTER.decode(reader));
                        break;
                    case 20:
                        builder.frame_rate(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 21:
                        builder.image_translate(Vector2.ADAPTER.decode(reader));
                        break;
                    case 22:
                        builder.gamma_mode(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 23:
                        builder.thumbnail_gyro_index(GyroIndex.ADAPTER.decode(reader));
                        break;
                    case 24:
                        builder.first_frame_timestamp(ProtoAdapter.INT64.decode(reader));
                        break;
                    // Any tag outside 1 to 24 is kept rather than dropped.
                    default:
                        // peekFieldEncoding reports the wire type of the pending field, and its
                        // raw adapter reads one value of that type: a Long for varint or fixed64,
                        // an Integer for fixed32, and a ByteString for length-delimited data.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            // Closes the scope opened by beginMessage using the same token.
            reader.endMessage(token);
            // Fields whose tags were absent stay null in the built message.
            return builder.build();
        }

        /**
         * Produces a copy in which each nested message has been redacted recursively and all
         * unknown fields are removed. No field of this message is marked as redacted, so every
         * scalar, string and bytes value is copied unchanged.
         */
        @Override
        public ExtraMetadata redact(ExtraMetadata value) {
            Builder builder = value.newBuilder();
            // Nested messages are passed through their own adapters so their unknown fields are
            // cleared too.
            if (builder.user_options != null)
                builder.user_options = ExtraUserOptions.ADAPTER.redact(builder.user_options);
            if (builder.dimension != null)
                builder.dimension = Vector2.ADAPTER.redact(builder.dimension);
            if (builder.image_translate != null)
                builder.image_translate = Vector2.ADAPTER.redact(builder.image_translate);
            if (builder.thumbnail_gyro_index != null)
                builder.thumbnail_gyro_index = GyroIndex.ADAPTER.redact(builder.thumbnail_gyro_index);
            // Unknown fields are dropped because this code cannot tell what they hold.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable accumulator for ExtraMetadata. Its public fields may be set directly or through the
     * chaining setters, and build may be called more than once, each call creating a new message
     * from the current field values. It has no locking, so it should not be shared between
     * threads.
     */
    public static final class Builder extends Message.Builder<ExtraMetadata, Builder> {
        /**
         * The fields are public so that newBuilder and redact can read and write them directly,
         * without the setters.
         */
        public String serial_number;

        public String camera_type;

        public String fw_version;

        public String file_type;

        public String offset;

        public String ip;

        public Long creation_time;

        public Long export_time;

        public Long file_size;

        public Integer total_time;

        public ByteString gps;

        public ByteString orientation;

        public ExtraUserOptions user_options;

        public ByteString gyro;

        public HDR_STATE hdr_state;

        public String hdr_identifier;

        public String original_offset;

        public TriggerSource trigger_source;

        public Vector2 dimension;

        public Integer frame_rate;

        public Vector2 image_translate;

        public String gamma_mode;

        public GyroIndex thumbnail_gyro_index;

        public Long first_frame_timestamp;

        public Builder() {
        }

        /**
         * Each setter only stores its argument, with no checks, and returns this for chaining.
         * Passing null clears the field, so encode then omits it.
         */
        public Builder serial_number(String serial_number) {
            this.serial_number = serial_number;
            return this;
        }

        public Builder camera_type(String camera_type) {
            this.camera_type = camera_type;
            return this;
        }

        public Builder fw_version(String fw_version) {
            this.fw_version = fw_version;
            return this;
        }

        public Builder file_type(String file_type) {
            this.file_type = file_type;
            return this;
        }

        public Builder offset(String offset) {
            this.offset = offset;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        /**
         * Accepts any Long, including negative values, which UINT64 encoding writes as large
         * unsigned numbers.
         */
        public Builder creation_time(Long creation_time) {
            this.creation_time = creation_time;
            return this;
        }

        public Builder export_time(Long export_time) {
            this.export_time = export_time;
            return this;
        }

        public Builder file_size(Long file_size) {
            this.file_size = file_size;
            return this;
        }

        /**
         * Accepts any Integer. A negative value is written as a UINT32 and reads back as the same
         * negative Integer.
         */
        public Builder total_time(Integer total_time) {
            this.total_time = total_time;
            return this;
        }

        public Builder gps(ByteString gps) {
            this.gps = gps;
            return this;
        }

        public Builder orientation(ByteString orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder user_options(ExtraUserOptions user_options) {
            this.user_options = user_options;
            return this;
        }

        public Builder gyro(ByteString gyro) {
            this.gyro = gyro;
            return this;
        }

        /**
         * Passing an enum constant here always encodes it. A number that decode could not map
         * never reaches this setter but goes to the unknown fields.
         */
        public Builder hdr_state(HDR_STATE hdr_state) {
            this.hdr_state = hdr_state;
            return this;
        }

        public Builder hdr_identifier(String hdr_identifier) {
            this.hdr_identifier = hdr_identifier;
            return this;
        }

        public Builder original_offset(String original_offset) {
            this.original_offset = original_offset;
            return this;
        }

        public Builder trigger_source(TriggerSource trigger_source) {
            this.trigger_source = trigger_source;
            return this;
        }

        public Builder dimension(Vector2 dimension) {
            this.dimension = dimension;
            return this;
        }

        public Builder frame_rate(Integer frame_rate) {
            this.frame_rate = frame_rate;
            return this;
        }

        public Builder image_translate(Vector2 image_translate) {
            this.image_translate = image_translate;
            return this;
        }

        public Builder gamma_mode(String gamma_mode) {
            this.gamma_mode = gamma_mode;
            return this;
        }

        public Builder thumbnail_gyro_index(GyroIndex thumbnail_gyro_index) {
            this.thumbnail_gyro_index = thumbnail_gyro_index;
            return this;
        }

        public Builder first_frame_timestamp(Long first_frame_timestamp) {
            this.first_frame_timestamp = first_frame_timestamp;
            return this;
        }

        /**
         * Passes the builder's fields in tag order to the full constructor, together with the
         * accumulated unknown fields.
         */
        @Override
        public ExtraMetadata build() {
            // buildUnknownFields gives the bytes added through addUnknownField or
            // addUnknownFields, or an empty ByteString when none were added.
            return new ExtraMetadata(serial_number, camera_type, fw_version, file_type, offset, ip, creation_time, export_time, file_size, total_time, gps, orientation, user_options, gyro, hdr_state, hdr_identifier, original_offset, trigger_source, dimension, frame_rate, image_translate, gamma_mode, thumbnail_gyro_index, first_frame_timestamp, super.buildUnknownFields());
        }
    }

    /**
     * Nested message of seven optional fields stored under tag 13 of the outer message. It follows
     * the same immutable-message, adapter and builder pattern as the outer class.
     */
    public static final class ExtraUserOptions extends Message<ExtraUserOptions, ExtraUserOptions.Builder> {
        public static final ProtoAdapter<ExtraUserOptions> ADAPTER = new ProtoAdapter_ExtraUserOptions();

        private static final long serialVersionUID = 0L;

        public static final String DEFAULT_FILTER = "";

        public static final String DEFAULT_BEFILTER = "";

        public static final ByteString DEFAULT_EULER = ByteString.EMPTY;

        /**
         * The Boolean defaults are false, the protobuf zero value, but as with the outer class
         * they are never applied automatically.
         */
        public static final Boolean DEFAULT_RM_PURPLE = false;

        /**
         * DEFAULT_CALIBRATE and UNKNOWN_LOGO_TYPE are the constants numbered 0 in their enums.
         */
        public static final GyroCalibrateMode DEFAULT_GYRO_CALIBRATE_MODE = GyroCalibrateMode.DEFAULT_CALIBRATE;

        public static final Boolean DEFAULT_EULER_ENABLE = false;

        public static final LogoType DEFAULT_LOGO_TYPE = LogoType.UNKNOWN_LOGO_TYPE;

        /**
         * Filter type
         */
        @WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )
        public final String filter;

        /**
         * Second free-form string, stored under tag 2. Its content is not interpreted here.
         */
        @WireField(
                tag = 2,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )
        public final String befilter;

        /**
         * Opaque bytes under tag 3. This code never parses them; they are only copied, compared
         * and hashed as a ByteString.
         */
        @WireField(
                tag = 3,
                adapter = "com.squareup.wire.ProtoAdapter#BYTES"
        )
        public final ByteString euler;

        /**
         * 是否去紫边
         */
        @WireField(
                tag = 4,
                adapter = "com.squareup.wire.ProtoAdapter#BOOL"
        )
        public final Boolean rm_purple;

        /**
         * 陀螺仪率定模式
         */
        @WireField(
                tag = 5,
                adapter = "com.melsatra.insta360.arutils.source.protobuf.ExtraMetadata$GyroCalibrateMode#ADAPTER"
        )
        public final GyroCalibrateMode gyro_calibrate_mode;

        /**
         * Boolean flag stored under tag 6. Nothing in this code links it to the euler bytes at tag
         * 3.
         */
        @WireField(
                tag = 6,
                adapter = "com.squareup.wire.ProtoAdapter#BOOL"
        )
        public final Boolean euler_enable;

        /**
         * LOGO写入类型
         */
        @WireField(
                tag = 7,
                adapter = "com.melsatra.insta360.arutils.source.protobuf.ExtraMetadata$ExtraUserOptions$LogoType#ADAPTER"
        )
        public final LogoType logo_type;

        /**
         * Convenience constructor for options that carry no unknown fields.
         */
        public ExtraUserOptions(String filter, String befilter, ByteString euler, Boolean rm_purple, GyroCalibrateMode gyro_calibrate_mode, Boolean euler_enable, LogoType logo_type) {
            this(filter, befilter, euler, rm_purple, gyro_calibrate_mode, euler_enable, logo_type, ByteString.EMPTY);
        }

        /**
         * Parameters follow tag order 1 to 7, and build and decode depend on that order.
         */
        public ExtraUserOptions(String filter, String befilter, ByteString euler, Boolean rm_purple, GyroCalibrateMode gyro_calibrate_mode, Boolean euler_enable, LogoType logo_type, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.filter = filter;
            this.befilter = befilter;
            this.euler = euler;
            this.rm_purple = rm_purple;
            this.gyro_calibrate_mode = gyro_calibrate_mode;
            this.euler_enable = euler_enable;
            this.logo_type = logo_type;
        }

        /**
         * Copies every field and the unknown fields, so editing the returned builder leaves this
         * instance unchanged.
         */
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.filter = filter;
            builder.befilter = befilter;
            builder.euler = euler;
            builder.rm_purple = rm_purple;
            builder.gyro_calibrate_mode = gyro_calibrate_mode;
            builder.euler_enable = euler_enable;
            builder.logo_type = logo_type;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * Equal only when every field and the unknown-field bytes match, with null and a default
         * value counted as different.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof ExtraUserOptions)) return false;
            ExtraUserOptions o = (ExtraUserOptions) other;
            // Compares unknown fields first, then the seven fields in tag order.
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(filter, o.filter)
                    && Internal.equals(befilter, o.befilter)
                    && Internal.equals(euler, o.euler)
                    && Internal.equals(rm_purple, o.rm_purple)
                    && Internal.equals(gyro_calibrate_mode, o.gyro_calibrate_mode)
                    && Internal.equals(euler_enable, o.euler_enable)
                    && Internal.equals(logo_type, o.logo_type);
        }

        /**
         * Same 37-based polynomial as the outer message, over unknown fields and seven fields,
         * cached in the inherited hashCode field, with a result of 0 recomputed on each call.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (filter != null ? filter.hashCode() : 0);
                result = result * 37 + (befilter != null ? befilter.hashCode() : 0);
                result = result * 37 + (euler != null ? euler.hashCode() : 0);
                result = result * 37 + (rm_purple != null ? rm_purple.hashCode() : 0);
                result = result * 37 + (gyro_calibrate_mode != null ? gyro_calibrate_mode.hashCode() : 0);
                result = result * 37 + (euler_enable != null ? euler_enable.hashCode() : 0);
                result = result * 37 + (logo_type != null ? logo_type.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        /**
         * Lists non-null fields in tag order, then turns the leading ", " into
         * "ExtraUserOptions{". With no fields set the result is "ExtraUserOptions{}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (filter != null) builder.append(", filter=").append(filter);
            if (befilter != null) builder.append(", befilter=").append(befilter);
            if (euler != null) builder.append(", euler=").append(euler);
            if (rm_purple != null) builder.append(", rm_purple=").append(rm_purple);
            if (gyro_calibrate_mode != null)
                builder.append(", gyro_calibrate_mode=").append(gyro_calibrate_mode);
            if (euler_enable != null) builder.append(", euler_enable=").append(euler_enable);
            if (logo_type != null) builder.append(", logo_type=").append(logo_type);
            return builder.replace(0, 2, "ExtraUserOptions{").append('}').toString();
        }

        /**
         * Codec for the options message, used directly and by the outer adapter for tag 13.
         */
        private static final class ProtoAdapter_ExtraUserOptions extends ProtoAdapter<ExtraUserOptions> {
            ProtoAdapter_ExtraUserOptions() {
                super(FieldEncoding.LENGTH_DELIMITED, ExtraUserOptions.class);
            }

            /**
             * Sums key and value sizes of the non-null fields plus unknown bytes. For example,
             * rm_purple true costs 1 key byte + 1 value byte = 2, and filter "abc" costs 1 + 1 + 3
             * = 5.
             */
            @Override
            public int encodedSize(ExtraUserOptions value) {
                return (value.filter != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.filter) : 0)
                        + (value.befilter != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.befilter) : 0)
                        + (value.euler != null ? ProtoAdapter.BYTES.encodedSizeWithTag(3, value.euler) : 0)
                        + (value.rm_purple != null ? ProtoAdapter.BOOL.encodedSizeWithTag(4, value.rm_purple) : 0)
                        + (value.gyro_calibrate_mode != null ? GyroCalibrateMode.ADAPTER.encodedSizeWithTag(5, value.gyro_calibrate_mode) : 0)
                        + (value.euler_enable != null ? ProtoAdapter.BOOL.encodedSizeWithTag(6, value.euler_enable) : 0)
                        + (value.logo_type != null ? LogoType.ADAPTER.encodedSizeWithTag(7, value.logo_type) : 0)
                        + value.unknownFields().size();
            }

            /**
             * Writes non-null fields in tag order 1 to 7, then the raw unknown fields.
             */
            @Override
            public void encode(ProtoWriter writer, ExtraUserOptions value) throws IOException {
                if (value.filter != null)
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.filter);
                if (value.befilter != null)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.befilter);
                if (value.euler != null)
                    ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.euler);
                if (value.rm_purple != null)
                    ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.rm_purple);
                if (value.gyro_calibrate_mode != null)
                    GyroCalibrateMode.ADAPTER.encodeWithTag(writer, 5, value.gyro_calibrate_mode);
                if (value.euler_enable != null)
                    ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.euler_enable);
                if (value.logo_type != null)
                    LogoType.ADAPTER.encodeWithTag(writer, 7, value.logo_type);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * Same read loop as the outer adapter, scoped by the beginMessage token. Duplicate
             * tags let the last value win.
             */
            @Override
            public ExtraUserOptions decode(ProtoReader reader) throws IOException {
                Builder builder = new Builder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1:
                            builder.filter(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 2:
                            builder.befilter(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 3:
                            builder.euler(ProtoAdapter.BYTES.decode(reader));
                            break;
                        case 4:
                            builder.rm_purple(ProtoAdapter.BOOL.decode(reader));
                            break;
                        case 5:
                            // An unmapped calibrate-mode number is caught and kept as a VARINT
                            // unknown field under tag 5, and the field stays null.
                            try {
                                builder.gyro_calibrate_mode(GyroCalibrateMode.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        case 6:
                            builder.euler_enable(ProtoAdapter.BOOL.decode(reader));
                            break;
                        case 7:
                            // An unmapped logo number is kept the same way under tag 7. For
                            // example, wire value 3 has no LogoType constant, so it becomes
                            // unknown field (7, VARINT, 3L).
                            try {
                                builder.logo_type(LogoType.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        // Tags outside 1 to 7 are read with the raw adapter for their wire type
                        // and kept.
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
                reader.endMessage(token);
                return builder.build();
            }

            /**
             * This message has no nested message fields, so redaction only removes the unknown
             * fields and keeps every other value.
             */
            @Override
            public ExtraUserOptions redact(ExtraUserOptions value) {
                Builder builder = value.newBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }

        /**
         * Mutable accumulator with public fields and chaining setters. build may be called
         * repeatedly, each time producing a new message.
         */
        public static final class Builder extends Message.Builder<ExtraUserOptions, Builder> {
            public String filter;

            public String befilter;

            public ByteString euler;

            public Boolean rm_purple;

            public GyroCalibrateMode gyro_calibrate_mode;

            public Boolean euler_enable;

            public LogoType logo_type;

            public Builder() {
            }

            /**
             * Setters store the value without checks. null unsets the field.
             */
            public Builder filter(String filter) {
                this.filter = filter;
                return this;
            }

            public Builder befilter(String befilter) {
                this.befilter = befilter;
                return this;
            }

            public Builder euler(ByteString euler) {
                this.euler = euler;
                return this;
            }

            public Builder rm_purple(Boolean rm_purple) {
                this.rm_purple = rm_purple;
                return this;
            }

            public Builder gyro_calibrate_mode(GyroCalibrateMode gyro_calibrate_mode) {
                this.gyro_calibrate_mode = gyro_calibrate_mode;
                return this;
            }

            public Builder euler_enable(Boolean euler_enable) {
                this.euler_enable = euler_enable;
                return this;
            }

            public Builder logo_type(LogoType logo_type) {
                this.logo_type = logo_type;
                return this;
            }

            @Override
            public ExtraUserOptions build() {
                // Constructs the options from the current fields and any accumulated unknown
                // fields.
                return new ExtraUserOptions(filter, befilter, euler, rm_purple, gyro_calibrate_mode, euler_enable, logo_type, super.buildUnknownFields());
            }
        }

        /**
         * Wire enum whose constants carry explicit wire numbers 0 to 2. Encoding uses these
         * numbers, not the Java ordinals.
         */
        public enum LogoType implements WireEnum {
            UNKNOWN_LOGO_TYPE(0),
            NO_LOGO(1),
            INSTA_LOGO(2);

            /**
             * newEnumAdapter maps numbers to constants through fromValue and throws
             * EnumConstantNotFoundException when fromValue returns null, which the decode methods
             * above catch.
             */
            public static final ProtoAdapter<LogoType> ADAPTER = ProtoAdapter.newEnumAdapter(LogoType.class);

            /**
             * The wire number given in each constant's declaration.
             */
            private final int value;

            LogoType(int value) {
                this.value = value;
            }

            /**
             * Returns the number written on the wire for this constant.
             */
            @Override
            public int getValue() {
                return value;
            }

            /**
             * Reverse of getValue. Any number without a case returns null, so a constant added to
             * the enum also needs a case here, or decoding its number sends it to the unknown
             * fields.
             */
            public static LogoType fromValue(int value) {
                switch (value) {
                    case 0:
                        return UNKNOWN_LOGO_TYPE;
                    case 1:
                        return NO_LOGO;
                    case 2:
                        return INSTA_LOGO;
                    default:
                        return null;
                }
            }
        }
    }

    /**
     * Wire enum with numbers 0 to 4, used by the options message at tag 5.
     */
    public enum GyroCalibrateMode implements WireEnum {
        DEFAULT_CALIBRATE(0),
        NO_CALIBRATE(1),
        NORMAL_CALIBRATE(2),
        REMOVE_YAW_CALIBRATE(3),
        FOCUS_TO_CAMERA_BASE_ROTATION(4);

        /**
         * The enum adapter relies on fromValue below to turn wire numbers into constants.
         */
        public static final ProtoAdapter<GyroCalibrateMode> ADAPTER = ProtoAdapter.newEnumAdapter(GyroCalibrateMode.class);

        private final int value;

        GyroCalibrateMode(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /**
         * Returns null for any number outside 0 to 4, for example 5, which makes the enum adapter
         * throw and the caller keep the raw value as an unknown field.
         */
        public static GyroCalibrateMode fromValue(int value) {
            switch (value) {
                case 0:
                    return DEFAULT_CALIBRATE;
                case 1:
                    return NO_CALIBRATE;
                case 2:
                    return NORMAL_CALIBRATE;
                case 3:
                    return REMOVE_YAW_CALIBRATE;
                case 4:
                    return FOCUS_TO_CAMERA_BASE_ROTATION;
                default:
                    return null;
            }
        }
    }

    /**
     * Wire enum with numbers 0 to 3, used by the outer message at tag 18.
     */
    public enum TriggerSource implements WireEnum {
        Unknown(0),
        CameraButton(1),
        RemoteControl(2),
        USB(3);

        public static final ProtoAdapter<TriggerSource> ADAPTER = ProtoAdapter.newEnumAdapter(TriggerSource.class);

        private final int value;

        TriggerSource(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /**
         * Maps 0 to 3 to constants and returns null for anything else, which decode then stores as
         * an unknown field.
         */
        public static TriggerSource fromValue(int value) {
            switch (value) {
                case 0:
                    return Unknown;
                case 1:
                    return CameraButton;
                case 2:
                    return RemoteControl;
                case 3:
                    return USB;
                default:
                    return null;
            }
        }
    }

    /**
     * Wire enum with numbers 0 to 2, used by the outer message at tag 15.
     */
    public enum HDR_STATE implements WireEnum {
        NOT_HDR(0),
        WAITING_PROCESS(1),
        PROCESSED(2);

        public static final ProtoAdapter<HDR_STATE> ADAPTER = ProtoAdapter.newEnumAdapter(HDR_STATE.class);

        private final int value;

        HDR_STATE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /**
         * Maps 0 to 2 to constants and returns null for any other number.
         */
        public static HDR_STATE fromValue(int value) {
            switch (value) {
                case 0:
                    return NOT_HDR;
                case 1:
                    return WAITING_PROCESS;
                case 2:
                    return PROCESSED;
                default:
                    return null;
            }
        }
    }

    /**
     * Nested message holding two optional signed 32-bit integers. The outer message uses it at
     * tags 19 and 21.
     */
    public static final class Vector2 extends Message<Vector2, Vector2.Builder> {
        public static final ProtoAdapter<Vector2> ADAPTER = new ProtoAdapter_Vector2();

        private static final long serialVersionUID = 0L;

        /**
         * Zero defaults for x and y. As elsewhere, an absent coordinate stays null rather than
         * taking these values.
         */
        public static final Integer DEFAULT_X = 0;

        public static final Integer DEFAULT_Y = 0;

        @WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )
        public final Integer x;

        @WireField(
                tag = 2,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )
        public final Integer y;

        /**
         * Convenience constructor with no unknown fields.
         */
        public Vector2(Integer x, Integer y) {
            this(x, y, ByteString.EMPTY);
        }

        /**
         * The full constructor also accepts unknown-field bytes, which build and decode pass in.
         */
        public Vector2(Integer x, Integer y, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.x = x;
            this.y = y;
        }

        /**
         * Copies x, y and the unknown fields into a new builder.
         */
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.x = x;
            builder.y = y;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * Two vectors are equal when x, y and the unknown-field bytes all match, with a null
         * coordinate differing from 0.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof Vector2)) return false;
            Vector2 o = (Vector2) other;
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(x, o.x)
                    && Internal.equals(y, o.y);
        }

        /**
         * Example with x = 3, y = 4 and unknown-field hash u: ((u * 37) + 3) * 37 + 4 = 1369u +
         * 115, wrapping on int overflow. The result is cached in the inherited field unless it is
         * 0.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (x != null ? x.hashCode() : 0);
                result = result * 37 + (y != null ? y.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        /**
         * Example: x = 3, y = 4 builds ", x=3, y=4", and replacing the first two characters gives
         * "Vector2{x=3, y=4}". With both coordinates null the result is "Vector2{}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (x != null) builder.append(", x=").append(x);
            if (y != null) builder.append(", y=").append(y);
            return builder.replace(0, 2, "Vector2{").append('}').toString();
        }

        /**
         * Codec for Vector2. As a field of the outer message it is framed with a two-byte key and
         * a length prefix taken from encodedSize.
         */
        private static final class ProtoAdapter_Vector2 extends ProtoAdapter<Vector2> {
            ProtoAdapter_Vector2() {
                super(FieldEncoding.LENGTH_DELIMITED, Vector2.class);
            }

            /**
             * Example: x = 3, y = 300 gives (1 + 1) + (1 + 2) = 5 bytes. A negative x such as -1
             * is sign-extended to a 10-byte varint, so it alone costs 11 bytes. As dimension at
             * tag 19, x = 3, y = 4 takes 2 key + 1 length + 4 body = 7 bytes.
             */
            @Override
            public int encodedSize(Vector2 value) {
                return (value.x != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.x) : 0)
                        + (value.y != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.y) : 0)
                        + value.unknownFields().size();
            }

            /**
             * Writes x then y when present, then the raw unknown fields.
             */
            @Override
            public void encode(ProtoWriter writer, Vector2 value) throws IOException {
                if (value.x != null)
                    ProtoAdapter.INT32.encodeWithTag(writer, 1, value.x);
                if (value.y != null)
                    ProtoAdapter.INT32.encodeWithTag(writer, 2, value.y);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * Reads tags 1 and 2 into the builder and keeps any other tag as an unknown field. A
             * repeated tag overwrites the earlier value.
             */
            @Override
            public Vector2 decode(ProtoReader reader) throws IOException {
                Builder builder = new Builder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1:
                            builder.x(ProtoAdapter.INT32.decode(reader));
                            break;
                        case 2:
                            builder.y(ProtoAdapter.INT32.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
                reader.endMessage(token);
                return builder.build();
            }

            /**
             * Has no nested messages, so only the unknown fields are removed and both coordinates
             * are kept.
             */
            @Override
            public Vector2 redact(Vector2 value) {
                Builder builder = value.newBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }

        /**
         * Mutable accumulator for the two coordinates. Each build call creates a new Vector2 from
         * the current values.
         */
        public static final class Builder extends Message.Builder<Vector2, Builder> {
            public Integer x;

            public Integer y;

            public Builder() {
            }

            public Builder x(Integer x) {
                this.x = x;
                return this;
            }

            public Builder y(Integer y) {
                this.y = y;
                return this;
            }

            @Override
            public Vector2 build() {
                // Builds the vector, with an empty ByteString for unknown fields when none were
                // added.
                return new Vector2(x, y, super.buildUnknownFields());
            }
        }
    }

    /**
     * Nested message pairing an optional signed 32-bit index with an optional signed 64-bit
     * number, used by the outer message at tag 23.
     */
    public static final class GyroIndex extends Message<GyroIndex, GyroIndex.Builder> {
        public static final ProtoAdapter<GyroIndex> ADAPTER = new ProtoAdapter_GyroIndex();

        private static final long serialVersionUID = 0L;

        public static final Integer DEFAULT_INDEX = 0;

        public static final Long DEFAULT_TIMESTAMP = 0L;

        @WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )
        public final Integer index;

        /**
         * Signed INT64 under tag 2, written as a plain varint, so negative values take 10 bytes.
         */
        @WireField(
                tag = 2,
                adapter = "com.squareup.wire.ProtoAdapter#INT64"
        )
        public final Long timestamp;

        /**
         * Convenience constructor with no unknown fields.
         */
        public GyroIndex(Integer index, Long timestamp) {
            this(index, timestamp, ByteString.EMPTY);
        }

        public GyroIndex(Integer index, Long timestamp, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.index = index;
            this.timestamp = timestamp;
        }

        /**
         * Copies index, timestamp and the unknown fields into a new builder.
         */
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.index = index;
            builder.timestamp = timestamp;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * Equal when index, timestamp and the unknown-field bytes all match.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof GyroIndex)) return false;
            GyroIndex o = (GyroIndex) other;
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(index, o.index)
                    && Internal.equals(timestamp, o.timestamp);
        }

        /**
         * Same cached 37-based hash as Vector2, computed over the unknown fields, then index, then
         * timestamp, where Long.hashCode folds the high and low 32 bits.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (index != null ? index.hashCode() : 0);
                result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        /**
         * Prints present fields, for example "GyroIndex{index=5, timestamp=1000}", or
         * "GyroIndex{}" when both are null.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (index != null) builder.append(", index=").append(index);
            if (timestamp != null) builder.append(", timestamp=").append(timestamp);
            return builder.replace(0, 2, "GyroIndex{").append('}').toString();
        }

        /**
         * Codec for GyroIndex, framed as a length-delimited sub-message when nested.
         */
        private static final class ProtoAdapter_GyroIndex extends ProtoAdapter<GyroIndex> {
            ProtoAdapter_GyroIndex() {
                super(FieldEncoding.LENGTH_DELIMITED, GyroIndex.class);
            }

            /**
             * Example: index = 5, timestamp = 1000 gives (1 + 1) + (1 + 2) = 5 bytes, since 1000
             * fits in a two-byte varint.
             */
            @Override
            public int encodedSize(GyroIndex value) {
                return (value.index != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.index) : 0)
                        + (value.timestamp != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.timestamp) : 0)
                        + value.unknownFields().size();
            }

            /**
             * Writes index then timestamp when present, then the raw unknown fields.
             */
            @Override
            public void encode(ProtoWriter writer, GyroIndex value) throws IOException {
                if (value.index != null)
                    ProtoAdapter.INT32.encodeWithTag(writer, 1, value.index);
                if (value.timestamp != null)
                    ProtoAdapter.INT64.encodeWithTag(writer, 2, value.timestamp);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * Reads tags 1 and 2 into the builder, keeps other tags as unknown fields, and lets
             * the last value win on a repeated tag.
             */
            @Override
            public GyroIndex decode(ProtoReader reader) throws IOException {
                Builder builder = new Builder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1:
                            builder.index(ProtoAdapter.INT32.decode(reader));
                            break;
                        case 2:
                            builder.timestamp(ProtoAdapter.INT64.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
                reader.endMessage(token);
                return builder.build();
            }

            /**
             * Only the unknown fields are removed; index and timestamp are copied unchanged.
             */
            @Override
            public GyroIndex redact(GyroIndex value) {
                Builder builder = value.newBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }

        /**
         * Mutable accumulator for GyroIndex with public fields and chaining setters.
         */
        public static final class Builder extends Message.Builder<GyroIndex, Builder> {
            public Integer index;

            public Long timestamp;

            public Builder() {
            }

            public Builder index(Integer index) {
                this.index = index;
                return this;
            }

            public Builder timestamp(Long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            @Override
            public GyroIndex build() {
                // Creates the index message from the current values and any accumulated unknown
                // fields.
                return new GyroIndex(index, timestamp, super.buildUnknownFields());
            }
        }
    }
}
