package com.melsatra.arcompose;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Marks a JPEG file as a 360° equirectangular panorama with the GPano XMP properties that
 * panorama viewers read. The XMP packet sits in its own APP1 segment; GPano properties already in
 * it are kept, and bytes after the image (extra data) are left as they are.
 */
public class PanoInfo {

    static final String NS_GPANO = "http://ns.google.com/photos/1.0/panorama/";
    private static final String XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0";
    private static final Pattern PROPERTY = Pattern.compile("([A-Za-z][\\w]*):([A-Za-z][\\w]*)=\"([^\"]*)\"");

    public static void writeImagePanoramaInfo(String path) throws IOException {
        int[] size = readJpegSize(readFile(path));
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("GPano:UsePanoramaViewer", "True");
        properties.put("GPano:ProjectionType", "equirectangular");
        properties.put("GPano:CroppedAreaImageWidthPixels", String.valueOf(size[0]));
        properties.put("GPano:CroppedAreaImageHeightPixels", String.valueOf(size[1]));
        properties.put("GPano:FullPanoWidthPixels", String.valueOf(size[0]));
        properties.put("GPano:FullPanoHeightPixels", String.valueOf(size[1]));
        properties.put("GPano:CroppedAreaLeftPixels", "0");
        properties.put("GPano:CroppedAreaTopPixels", "0");
        writeXmpProperties(path, properties);
    }

    /**
     * Sets the given "prefix:Name" properties (GPano only) in the file's XMP packet.
     */
    static void writeXmpProperties(String path, Map<String, String> properties) throws IOException {
        byte[] jpeg = readFile(path);
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
            throw new IOException("not a JPEG file: " + path);
        }
        Map<String, String> merged = new LinkedHashMap<>();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int pos = 2;
        int insertAt = -1;
        // walk the marker segments before the image data; drop old XMP segments
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xff) == 0xff) {
            int marker = jpeg[pos + 1] & 0xff;
            if (marker == 0xda || marker == 0xd9) {
                break;
            }
            int length = ((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff);
            int end = pos + 2 + length;
            if (end > jpeg.length) {
                throw new IOException("truncated JPEG segment in " + path);
            }
            boolean appSegment = marker >= 0xe0 && marker <= 0xef;
            if (marker == 0xe1 && startsWith(jpeg, pos + 4, XMP_HEADER)) {
                String packet = new String(jpeg, pos + 4 + XMP_HEADER.length(), end - pos - 4 - XMP_HEADER.length(), StandardCharsets.UTF_8);
                Matcher matcher = PROPERTY.matcher(packet);
                while (matcher.find()) {
                    if (matcher.group(1).equals("GPano")) {
                        merged.put(matcher.group(1) + ":" + matcher.group(2), matcher.group(3));
                    }
                }
            } else {
                if (!appSegment && insertAt < 0) {
                    insertAt = head.size();
                }
                head.write(jpeg, pos, end - pos);
            }
            pos = end;
        }
        if (insertAt < 0) {
            insertAt = head.size();
        }
        merged.putAll(properties);

        byte[] segment = xmpSegment(merged);
        byte[] headBytes = head.toByteArray();
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(jpeg, 0, 2);
            out.write(headBytes, 0, insertAt);
            out.write(segment);
            out.write(headBytes, insertAt, headBytes.length - insertAt);
            out.write(jpeg, pos, jpeg.length - pos);
        } finally {
            out.close();
        }
    }

    private static byte[] xmpSegment(Map<String, String> properties) throws IOException {
        StringBuilder xmp = new StringBuilder();
        xmp.append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">");
        xmp.append("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">");
        xmp.append("<rdf:Description rdf:about=\"\" xmlns:GPano=\"").append(NS_GPANO).append("\"");
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            if (!entry.getKey().startsWith("GPano:")) {
                throw new IOException("XMP namespace not supported: " + entry.getKey());
            }
            xmp.append(' ').append(entry.getKey()).append("=\"").append(escape(entry.getValue())).append('"');
        }
        xmp.append("/></rdf:RDF></x:xmpmeta>");
        byte[] payload = (XMP_HEADER + xmp).getBytes(StandardCharsets.UTF_8);
        if (payload.length + 2 > 0xffff) {
            throw new IOException("XMP packet too large");
        }
        byte[] segment = new byte[payload.length + 4];
        segment[0] = (byte) 0xff;
        segment[1] = (byte) 0xe1;
        segment[2] = (byte) ((payload.length + 2) >> 8);
        segment[3] = (byte) (payload.length + 2);
        System.arraycopy(payload, 0, segment, 4, payload.length);
        return segment;
    }

    /**
     * Width and height from the JPEG's start-of-frame segment.
     */
    static int[] readJpegSize(byte[] jpeg) throws IOException {
        int pos = 2;
        while (pos + 9 < jpeg.length && (jpeg[pos] & 0xff) == 0xff) {
            int marker = jpeg[pos + 1] & 0xff;
            int length = ((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff);
            if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                int height = ((jpeg[pos + 5] & 0xff) << 8) | (jpeg[pos + 6] & 0xff);
                int width = ((jpeg[pos + 7] & 0xff) << 8) | (jpeg[pos + 8] & 0xff);
                return new int[]{width, height};
            }
            if (marker == 0xda) {
                break;
            }
            pos += 2 + length;
        }
        throw new IOException("no JPEG frame header");
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static boolean startsWith(byte[] data, int offset, String prefix) {
        byte[] p = prefix.getBytes(StandardCharsets.ISO_8859_1);
        if (offset + p.length > data.length) {
            return false;
        }
        for (int i = 0; i < p.length; i++) {
            if (data[offset + i] != p[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] readFile(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(new File(path), "r");
        try {
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        } finally {
            file.close();
        }
    }
}
