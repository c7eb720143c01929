/*
 * Stand-in for the native metadata retriever (libarmetadataretriever) behind
 * com.melsatra.insta360.arutils.metadata.ARMetadataRetriever: reads local files the way the app
 * writes them. JPEG: size from the frame header, GPano:ProjectionType from the XMP packet, the
 * comment from the COM segment; PNG: size from IHDR; MP4: duration (seconds, as the
 * app reads it) from mvhd, size from the video
 * track's tkhd, bitrate over the whole file. The stitching offset comes from the extra data
 * trailer (JSON info.offset) that the camera and ExtraDataOperator append. A file that cannot be
 * read gives an ARMetadata with a non-zero error.
 */
package stubs.robolectric.arutils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.utils.ExtraDataConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = ARMetadataRetriever.class, isInAndroidSdk = false)
public class ShadowARMetadataRetriever {

    private static final Pattern PROJECTION = Pattern.compile("GPano:ProjectionType(?:=\"([^\"]*)\"|>([^<]*)<)");

    @Implementation
    protected ARMetadata nativeGetImageARMetadata(String url) {
        ARMetadata metadata = new ARMetadata();
        try (RandomAccessFile file = open(url)) {
            byte[] head = new byte[(int) Math.min(file.length(), 1 << 20)];
            file.readFully(head);
            if (u8(head, 0) == 0xff && u8(head, 1) == 0xd8) {
                readJpeg(head, metadata);
            } else if (head.length >= 24 && u8(head, 0) == 0x89 && new String(head, 1, 3, StandardCharsets.US_ASCII).equals("PNG")) {
                metadata.setWidth((int) u32(head, 16));
                metadata.setHeight((int) u32(head, 20));
            } else {
                throw new IOException("not a JPEG or PNG image");
            }
            metadata.setOffset(readTrailerOffset(file));
        } catch (IOException | RuntimeException e) {
            ReflectionHelpers.setField(metadata, "mError", -1);
        }
        return metadata;
    }

    @Implementation
    protected ARMetadata nativeGetVideoARMetadata(String url) {
        ARMetadata metadata = new ARMetadata();
        try (RandomAccessFile file = open(url)) {
            if (!readMp4Boxes(file, 0, file.length(), metadata)) {
                throw new IOException("no movie header");
            }
            if (metadata.getDurtation() > 0) {
                metadata.setBitrate((int) (file.length() * 8 / metadata.getDurtation()));
            }
            metadata.setOffset(readTrailerOffset(file));
        } catch (IOException | RuntimeException e) {
            ReflectionHelpers.setField(metadata, "mError", -1);
        }
        return metadata;
    }

    private static RandomAccessFile open(String url) throws IOException {
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        if (!path.startsWith("/")) {
            throw new IOException("only local files can be read: " + url);
        }
        return new RandomAccessFile(new File(path), "r");
    }

    /**
     * Marker segments up to the scan data.
     */
    private static void readJpeg(byte[] jpeg, ARMetadata metadata) throws IOException {
        int pos = 2;
        while (pos + 4 <= jpeg.length && u8(jpeg, pos) == 0xff) {
            int marker = u8(jpeg, pos + 1);
            if (marker == 0xda || marker == 0xd9) {
                break;
            }
            int length = (u8(jpeg, pos + 2) << 8) | u8(jpeg, pos + 3);
            int end = Math.min(pos + 2 + length, jpeg.length);
            if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                metadata.setHeight((u8(jpeg, pos + 5) << 8) | u8(jpeg, pos + 6));
                metadata.setWidth((u8(jpeg, pos + 7) << 8) | u8(jpeg, pos + 8));
            } else if (marker == 0xe1) {
                Matcher matcher = PROJECTION.matcher(new String(jpeg, pos + 4, end - pos - 4, StandardCharsets.UTF_8));
                if (matcher.find()) {
                    metadata.setProjectionType(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
                }
            } else if (marker == 0xfe) {
                metadata.setComment(new String(jpeg, pos + 4, end - pos - 4, StandardCharsets.UTF_8));
            }
            pos += 2 + length;
        }
        if (metadata.getWidth() == 0) {
            throw new IOException("no JPEG frame header");
        }
    }

    /**
     * Walks the boxes in [start, end); returns whether a movie header was found.
     */
    private static boolean readMp4Boxes(RandomAccessFile file, long start, long end, ARMetadata metadata) throws IOException {
        boolean found = false;
        long pos = start;
        byte[] header = new byte[16];
        while (pos + 8 <= end) {
            file.seek(pos);
            file.readFully(header, 0, 8);
            long size = u32(header, 0);
            String type = new String(header, 4, 4, StandardCharsets.US_ASCII);
            int headerSize = 8;
            if (size == 1) {
                file.readFully(header, 8, 8);
                size = (u32(header, 8) << 32) | u32(header, 12);
                headerSize = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < headerSize || pos + size > end) {
                // not a box: the bytes after the movie (the extra data trailer)
                break;
            }
            long body = pos + headerSize;
            if (type.equals("moov") || type.equals("trak")) {
                found |= readMp4Boxes(file, body, pos + size, metadata);
            } else if (type.equals("mvhd")) {
                byte[] box = read(file, body, (int) Math.min(size - headerSize, 32));
                boolean v1 = box[0] == 1;
                long timescale = u32(box, v1 ? 20 : 12);
                long duration = v1 ? (u32(box, 24) << 32) | u32(box, 28) : u32(box, 16);
                metadata.setDurtation(timescale > 0 ? duration / timescale : 0);
                found = true;
            } else if (type.equals("tkhd") && metadata.getWidth() == 0) {
                // width and height, 16.16 fixed point, end the box
                byte[] box = read(file, pos + size - 8, 8);
                metadata.setWidth((int) (u32(box, 0) >> 16));
                metadata.setHeight((int) (u32(box, 4) >> 16));
            }
            pos += size;
        }
        return found;
    }

    /**
     * The offset in the extra data trailer: JSON, its byte length (little-endian), the version
     * bytes and the mark; null when the file has none.
     */
    private static String readTrailerOffset(RandomAccessFile file) throws IOException {
        String mark = ExtraDataConstants.EXTRA_DATA_MARK;
        int window = (int) Math.min(file.length(), 4096);
        byte[] tail = read(file, file.length() - window, window);
        int markAt = new String(tail, StandardCharsets.ISO_8859_1).lastIndexOf(mark);
        int versionAt = markAt - ExtraDataConstants.versionBytes.length;
        if (markAt < 0 || versionAt < 4 || tail[versionAt] != ExtraDataConstants.versionBytes[0]) {
            return null;
        }
        long size = u8(tail, versionAt - 4) | u8(tail, versionAt - 3) << 8 | u8(tail, versionAt - 2) << 16 | (long) u8(tail, versionAt - 1) << 24;
        long jsonStart = file.length() - window + versionAt - 4 - size;
        if (jsonStart < 0) {
            return null;
        }
        String json = new String(read(file, jsonStart, (int) size), StandardCharsets.UTF_8);
        JsonElement info = new JsonParser().parse(json).getAsJsonObject().get("info");
        if (info == null || !info.isJsonObject()) {
            return null;
        }
        JsonElement offset = ((JsonObject) info).get("offset");
        return offset != null && offset.isJsonPrimitive() ? offset.getAsString() : null;
    }

    private static byte[] read(RandomAccessFile file, long pos, int length) throws IOException {
        byte[] data = new byte[length];
        file.seek(pos);
        file.readFully(data);
        return data;
    }

    private static int u8(byte[] data, int pos) {
        return data[pos] & 0xff;
    }

    private static long u32(byte[] data, int pos) {
        return (long) u8(data, pos) << 24 | u8(data, pos + 1) << 16 | u8(data, pos + 2) << 8 | u8(data, pos + 3);
    }
}
