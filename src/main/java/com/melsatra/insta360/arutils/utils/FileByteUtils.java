/*
 * Helpers that read fixed-length byte ranges at absolute file positions and convert between ints,
 * bytes and one-char-per-byte strings.
 */
package com.melsatra.insta360.arutils.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileByteUtils {
    /**
     * Decodes with the platform default charset; bytes past the end of the file stay zero.
     */
    public static String readString(RandomAccessFile _reader, long _pos, int _len) throws IOException {
        byte[] b = new byte[_len];
        _reader.seek(_pos);
        _reader.read(b);
        return new String(b);
    }

    public static byte[] readBytes(RandomAccessFile _reader, long _pos, int _len) throws IOException {
        byte[] b = new byte[_len];
        _reader.seek(_pos);
        _reader.read(b);
        return b;
    }

    public static String readChannelString(FileChannel _reader, long _pos, int _len) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(_len);
        _reader.position(_pos);
        _reader.read(b);
        return new String(b.array());
    }

    public static byte[] readChannelBytes(FileChannel _reader, long _pos, int _len) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(_len);
        _reader.position(_pos);
        _reader.read(b);
        return b.array();
    }


    /**
     * Maps each byte to one char by sign extension, so byte -56 becomes char 0xFFC8.
     * RandomAccessFile.writeBytes keeps only the low 8 bits, so 200 is written back exactly.
     */
    public static String bytesToString(byte[] bs) {
        StringBuilder builer = new StringBuilder();
        for (int i = 0; i < bs.length; i++)
            builer.append((char)bs[i]);
        return builer.toString();
    }

    /**
     * Little-endian: 300 gives {44, 1, 0, 0}.
     */
    public static byte[] intToBytes(int size) {
        byte[] b = new byte[4];
        //依次放入bytes数组的四个字节中
        b[0] = (byte)(size & 0xff);
        b[1] = (byte)((size >> 8) & 0xff);
        b[2] = (byte)((size >> 16) & 0xff);
        b[3] = (byte)((size >> 24) & 0xff);
        return b;
    }

    /**
     * Maps -128..-1 to 128..255, so -56 becomes 200.
     */
    private static int unsignedByte(byte _v) {
        return (_v+256)%256;
    }

    /**
     * Inverse of intToBytes, and needs 4 entries. A top byte of 128 or more overflows to a
     * negative int: {0,0,0,128} gives Integer.MIN_VALUE.
     */
    public static int bytesToInt(byte[] size) {
        return unsignedByte(size[0]) + unsignedByte(size[1]) * 256 + unsignedByte(size[2]) * 256 * 256 + unsignedByte(size[3]) * 256 * 256 * 256;
    }

}
