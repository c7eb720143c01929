/*
 * Reads and rewrites a protobuf-encoded PBExtraData record kept as a trailer block near the end of
 * a file, which is reached either by a filesystem path or by a content URI. Each block is laid out
 * as payload, a 4-byte length, padding, then a 32-character ASCII marker. The PB block has 8
 * padding bytes, while blocks with the second marker have 4 bytes between the length and the
 * marker. To find a block, the code scans the last 4096 bytes for its marker to learn how far the
 * marker ends from end of file, then reads the length just before the marker to find where the
 * payload starts. getPBExtraData and commit use the path route when mFilePath is set and the URI
 * route otherwise; most helpers come in pairs doing the same work over a RandomAccessFile or a
 * FileChannel.
 */
package com.melsatra.insta360.arutils.protobuf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360.arutils.utils.ExtraDataConstants;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.arutils.utils.FileByteUtils;
import com.melsatra.insta360.arutils.utils.Insta360Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * Holds one target, a path or a URI, set at construction. Nothing is cached, so each
 * getPBExtraData or commit call reopens and rescans the file.
 */
public class PBExtraDataOperator implements ExtraDataConstants {
    /**
     * Set only by the Context constructor; the URI route needs it to reach the content resolver.
     */
    private Context mContext;
    /**
     * Set only when the URI could be opened for reading during construction.
     */
    private Uri mUri;
    /**
     * Takes priority over mUri in both getPBExtraData and commit.
     */
    private String mFilePath;

    /**
     * Leaves mContext and mUri null, so every later call takes the path route.
     */
    public PBExtraDataOperator(String filePath) {
        mFilePath = filePath;
    }

    public PBExtraDataOperator(Context context, Uri uri) {
        mContext = context;
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            mFilePath = uri.getPath();
        } else if ("content".equalsIgnoreCase(scheme) && "settings".equalsIgnoreCase(uri.getAuthority())) {
            int type = RingtoneManager.getDefaultType(uri);
            uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
            if (uri == null) {
                Log.e("error", "Failed to resolve default ringtone");
                return;
            }
        }
        AssetFileDescriptor fd = null;
        try {
            // The descriptor is opened only to prove the URI is readable; the finally block closes
            // it, and read and save open their own descriptors.
            fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (fd == null) {
                return;
            }
            // Either branch stores the URI, so any descriptor that opens enables the URI route.
            if (fd.getDeclaredLength() < 0) {
                mUri = uri;
            } else {
                mUri = uri;
            }
            return;
        } catch (SecurityException | IOException e) {
            Log.e("error", "Couldn't open file on client side; trying server side: " + e);
            // On failure the URI's string form becomes mFilePath, so later calls open it through
            // RandomAccessFile as if it were a path; mUri stays null, as the log line shows.
            mFilePath = uri.toString();
            Log.i("PB","mFilePath:" +mFilePath +" mUri:"+ mUri);
            return;
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns the raw PB payload, which getPBExtraData then decodes. It returns null when the file
     * is shorter than 4096 bytes, when the marker is not in the last 4096 bytes, or when any
     * lookup fails.
     */
    private static byte[] read(String filePath) {
        byte[] data = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filePath, "r");
            long lastPos = raf.length();
            // Distance in bytes from the end of the PB marker to end of file; -1 means not found.
            int uuid2Offset = getUUID2Offset(raf, lastPos);
            if (uuid2Offset < 0) {
                return data;
            }


            // Offset 0 means the PB block ends the file. Example: a 10000-byte file with a
            // 100-byte payload has its length field read at 9956 and its payload starting at 10000
            // - 100 - 44 = 9856.
            if (uuid2Offset == 0) {
                Log.e("tip", "the last info is pbextradata!!!!!");
                int data2Length = getData2Length(raf, lastPos);
                long data2Position = getData2Position(lastPos, data2Length);
                data = FileByteUtils.readBytes(raf, data2Position, data2Length);
                return data;
            } else {

                // Other data follows the PB block, so its end is moved back by the offset. For
                // example, offset 200 in a 20000-byte file puts the end of the PB marker at 19800,
                // and the same length and start arithmetic then works from there.
                long data1Position = lastPos - uuid2Offset;
                int data1Length = getData2Length(raf, data1Position);
                long data1Position2 = getData2Position(data1Position, data1Length);
                data = FileByteUtils.readBytes(raf, data1Position2, data1Length);
                return data;
            }
        } catch (ExtraDataOperator.FailedException e) {
            Log.e("extra", filePath + " FailedException:" + e.getMessage());
        } catch (IOException e) {
            Log.e("extra", filePath + " error:" + e.getMessage());
        } finally {
            if (raf != null)
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return data;
    }

    /**
     * Does the same as the path-based read, but through the channel of a content-resolver
     * descriptor. It opens in "r" mode, since it only reads.
     */
    private static byte[] read(Context context, Uri uri) {
        // The same lookup as the path version, driven by the input stream's channel.
        // FileInputStream.getChannel returns the same channel on every call, so size, scan and
        // payload reads all go through one channel.
        byte[] data = null;
        AssetFileDescriptor fd = null;
        try {
            fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            FileInputStream fileInputStream = fd.createInputStream();
            // Channel size stands in for RandomAccessFile.length, so the same 4096-byte window and
            // 44-byte trailer arithmetic apply.
            long lastPos = fileInputStream.getChannel().size();
            int uuid2Offset = getUUID2Offset(fileInputStream.getChannel(), lastPos);
            if (uuid2Offset < 0) {
                return data;
            }

            if (uuid2Offset == 0) {
                Log.e("tip", "the last info is pbextradata!!!!!");
                int data2Length = getData2Length(fileInputStream.getChannel(), lastPos);
                long data2Position = getData2Position(lastPos, data2Length);
                data = FileByteUtils.readChannelBytes(fileInputStream.getChannel(), data2Position, data2Length);
                return data;
            } else {

                long data1Position = lastPos - uuid2Offset;
                int data1Length = getData2Length(fileInputStream.getChannel(), data1Position);
                long data1Position2 = getData2Position(data1Position, data1Length);
                data = FileByteUtils.readChannelBytes(fileInputStream.getChannel(), data1Position2, data1Length);
                return data;
            }


        } catch (ExtraDataOperator.FailedException e) {
            Log.e("extra", uri + " FailedException:" + e.getMessage());
        } catch (SecurityException | IOException e) {
            Log.w("error", "Couldn't open file on client side; trying server side: " + e);
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }


    /**
     * 根据数据长度计算其起始点
     */
    private static long getData2Position(long lastPos, long data2Length) {
        // The 44 bytes subtracted are the PB trailer: a 4-byte length, 8 padding bytes and the
        // 32-character marker. Example: lastPos 10000 and length 100 give 9856. A length of zero
        // returns lastPos unchanged.
        if (data2Length > 0) {
            return lastPos - data2Length - 4 - 8 - 32;
        }
        return lastPos;
    }

    /**
     * 返回数据的长度
     */
    private static int getData2Length(RandomAccessFile raf, long lastPos1) throws IOException, ExtraDataOperator.FailedException {
        // lastPos1 is the position just past a PB marker, either end of file or end minus the
        // scanned offset. The marker must fill the 32 bytes before it, and the length is read 12
        // bytes further back, past the 8 padding bytes. A lastPos1 of exactly 0 throws
        // IOException, and 1 to 32 throws FailedException.
        if (lastPos1 > 32) {
            long data2Position = lastPos1 - 32;
            String uuid2 = FileByteUtils.readString(raf, data2Position, 32);
            if (!TextUtils.isEmpty(uuid2) && uuid2.equals("9c792b1ac55c40418d36ffb0d1d16b58")) {
                Insta360Log.i("extra", "===============================");
                Insta360Log.i("extra", "uuid2:" + uuid2);
                data2Position = data2Position - 8 - 4;
                byte[] data2Bytes = FileByteUtils.readBytes(raf, data2Position, 4);
                if (data2Bytes != null) {
                    int size2 = FileByteUtils.bytesToInt(data2Bytes);
                    // The upper bound keeps the payload start at or above zero. For lastPos1 =
                    // 1000 the largest accepted length is 956, which gives a start of 1000 - 956 -
                    // 44 = 0.
                    if (size2 < 0 || size2 > lastPos1 - 32 - 8 - 4) {
                        throw new ExtraDataOperator.FailedException("the extra data size is invalid!!");
                    }
                    Insta360Log.i("extra", "===============================");
                    Insta360Log.i("extra", "size2:" + size2);
                    return size2;
                } else {
                    throw new IOException("string size is empty or null!!");
                }
            } else {
                throw new ExtraDataOperator.FailedException("the file don't have extra data !!");
            }
        } else if (lastPos1 == 0) {
            throw new IOException("The file is not exist!!");
        } else {
            throw new ExtraDataOperator.FailedException("The file is too small!!");
        }

    }

    /**
     * 返回数据的长度
     */
    private static int getData2Length(FileChannel raf, long lastPos1) throws IOException, ExtraDataOperator.FailedException {
        // Channel twin of the RandomAccessFile version above, with the same layout checks, limits
        // and exceptions.
        if (lastPos1 > 32) {
            long data2Position = lastPos1 - 32;
            String uuid2 = FileByteUtils.readChannelString(raf, data2Position, 32);
            if (!TextUtils.isEmpty(uuid2) && uuid2.equals("9c792b1ac55c40418d36ffb0d1d16b58")) {
                Insta360Log.i("extra", "===============================");
                Insta360Log.i("extra", "uuid2:" + uuid2);
                data2Position = data2Position - 8 - 4;
                byte[] data2Bytes = FileByteUtils.readChannelBytes(raf, data2Position, 4);
                if (data2Bytes != null) {
                    int size2 = FileByteUtils.bytesToInt(data2Bytes);
                    if (size2 < 0 || size2 > lastPos1 - 32 - 8 - 4) {
                        throw new ExtraDataOperator.FailedException("the extra data size is invalid!!");
                    }
                    Insta360Log.i("extra", "===============================");
                    Insta360Log.i("extra", "size2:" + size2);
                    return size2;
                } else {
                    throw new IOException("string size is empty or null!!");
                }
            } else {
                throw new ExtraDataOperator.FailedException("the file don't have extra data !!");
            }
        } else if (lastPos1 == 0) {
            throw new IOException("The file is not exist!!");
        } else {
            throw new ExtraDataOperator.FailedException("The file is too small!!");
        }

    }


    /**
     * Scans only the final 4096 bytes, so a PB marker that ends further from end of file than that
     * is not found. Files shorter than 4096 bytes return -1 without any read. The result counts
     * the bytes after the first marker occurrence in the window: index 4064 gives 4096 - (4064 +
     * 32) = 0, meaning the marker ends the file.
     */
    private static int getUUID2Offset(RandomAccessFile randomAccessFile, long lastPos) throws IOException {
        int index = -1;
        if (lastPos < 0 || (lastPos - 4096 < 0)) {
            Log.e("extra", "file to small or is empty!! ");
        } else {

            byte[] bytes = FileByteUtils.readBytes(randomAccessFile, lastPos - 4096, 4096);
            // The quick contains check decodes the window with the platform default charset; the
            // byte search then finds the exact index.
            if (bytes != null && new String(bytes).contains("9c792b1ac55c40418d36ffb0d1d16b58")) {
                index = getByteIndexOf(bytes, "9c792b1ac55c40418d36ffb0d1d16b58".getBytes());
                int offset = 4096 - (index + "9c792b1ac55c40418d36ffb0d1d16b58".getBytes().length);
                // A positive offset means data trails the PB block, and the whole window is logged
                // for diagnosis.
                if (offset > 0) {
                    Log.w("extra", "tempStr:   " + new String(bytes));
                    Log.e("extra", "length:4096 index:" + index + " offset:" + offset);
                }
                index = offset;

            } else {
                Log.w("extra", "file don't have extra data!!");
            }
        }

        return index;
    }

    /**
     * Channel twin of the scan above, with the same window, return values and arithmetic.
     */
    private static int getUUID2Offset(FileChannel channel, long lastPos) throws IOException {
        int index = -1;
        if (lastPos < 0 || (lastPos - 4096 < 0)) {
            Log.e("extra", "file to small or is empty!! ");
        } else {

            byte[] bytes = FileByteUtils.readChannelBytes(channel, lastPos - 4096, 4096);
            if (bytes != null && new String(bytes).contains("9c792b1ac55c40418d36ffb0d1d16b58")) {
                index = getByteIndexOf(bytes, "9c792b1ac55c40418d36ffb0d1d16b58".getBytes());
                int offset = 4096 - (index + "9c792b1ac55c40418d36ffb0d1d16b58".getBytes().length);
                if (offset > 0) {
                    Log.w("extra", "tempStr:   " + new String(bytes));
                    Log.e("extra", "length:4096 index:" + index + " offset:" + offset);
                }
                index = offset;

            } else {
                Log.w("extra", "file don't have extra data!!");
            }
        }

        return index;
    }

    /**
     * Plain search that returns the first index where dstBytes fully matches, or -1. The length
     * guard keeps i + j inside srcBytes. An empty dstBytes never enters the inner loop and so
     * yields -1.
     */
    private static int getByteIndexOf(byte[] srcBytes, byte[] dstBytes) {
        int index = -1;
        for (int i = 0; i < srcBytes.length; i++) {
            if ((srcBytes.length - i) >= (dstBytes.length)) {
                for (int j = 0; j < dstBytes.length; j++) {
                    if (dstBytes[j] != srcBytes[i + j]) {
                        break;
                    } else if (j == dstBytes.length - 1) {
                        index = i;
                        return index;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Reads through the path route when mFilePath is set, otherwise through the URI route. Returns
     * null when neither is set or no payload was found. Decoding is left to PBExtraData.ADAPTER,
     * and its IOException reaches the caller.
     */
    public PBExtraData getPBExtraData() throws IOException {

        byte[] bytes = null;
        if (mFilePath != null) {
            bytes = read(mFilePath);
        } else if (mUri != null) {
            bytes = read(mContext, mUri);
        }
        if (bytes != null) {
            return PBExtraData.ADAPTER.decode(bytes);
        }
        return null;
    }

    /**
     * Encodes the message and writes it as the PB trailer block, replacing any PB block found in
     * the final 4096 bytes. Returns false for a null message, when neither target is set, or when
     * save fails.
     */
    public boolean commit(PBExtraData pbExtraData) {
        byte[] bytes = null;
        if (pbExtraData != null) {
            bytes = PBExtraData.ADAPTER.encode(pbExtraData);
        }
         /*并将其写入到末尾*/
        if (bytes != null) {
            if (mFilePath != null) {
                return save(bytes, mFilePath);
            } else if (mUri != null) {
                return save(bytes, mContext, mUri);
            }
        }

        return false;

    }


    /**
     * Rewrites the file tail in one of three ways, chosen by the PB marker scan. With no PB block
     * it inserts or appends; when the PB block ends the file it cuts and rewrites; when data
     * follows the PB block it cuts, rewrites and restores the trailing bytes. A FailedException
     * from the length lookups returns false without logging, while an IOException is logged.
     */
    private static boolean save(byte[] outputBytes, String filePath) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filePath, "rw");

            long lastPos = raf.length();
            byte[] tmp = null;
            int uuid2Offset = getUUID2Offset(raf, lastPos);
            // No PB block found: the new block goes in front of a block with the other marker if
            // one lies in the final 4096 bytes, and otherwise at lastPos.
            if (uuid2Offset < 0) {
                /*若已有其他扩展数据，则将pb数据插入其之前*/
                int uuidOffset = getUUIDOffset(raf, lastPos);
                int pbDataLength = 0;
                long pbDataPosition = lastPos;
                // uuidOffset is the distance from the end of the other marker to end of file. If
                // the length lookup fails, the length stays 0 and getDataPosition returns
                // pbDataPosition, so the new block lands at that marker's end instead of its
                // block's start.
                if (uuidOffset >= 0) {
                    pbDataPosition = lastPos - uuidOffset;
                    try {
                        pbDataLength = getDataLength(raf, pbDataPosition);
                    } catch (ExtraDataOperator.FailedException f) {
                    }
                }
                // Example: a block with the other marker and a 60-byte payload that ends the file
                // at 8000 starts at 8000 - 60 - 40 = 7900. Those 100 bytes are kept in tmp and
                // written again after the new PB block.
                long data2Position2 = getDataPosition(pbDataPosition, pbDataLength);
                if (data2Position2 != lastPos) {
                    tmp = FileByteUtils.readBytes(raf, data2Position2, (int) (lastPos - data2Position2));
                    Log.i("ggggggg","bytes:"+outputBytes.length +" l:" + tmp.length);
                    Log.i("ggggggg","bytes:"+new String(outputBytes) +" l:" + new String(tmp));
                }
                /*截取最后方位*/
                raf.getChannel().truncate(data2Position2);
                /*连接数组*/
                raf.write(outputBytes);

                /*写入头部信息*/
                raf.writeBytes(FileByteUtils.bytesToString(FileByteUtils.intToBytes(outputBytes.length)));
                // After the payload comes the length field, which goes through bytesToString and
                // then writeBytes (writeBytes keeps the low eight bits of each char). Then come 8
                // zero bytes and the marker, matching the 12-byte step back that getData2Length
                // takes.
                raf.write(new byte[8]);
                raf.writeBytes("9c792b1ac55c40418d36ffb0d1d16b58");
                // tmp is null when the cut point was lastPos, so there is nothing to restore.
                if (tmp != null) {
                    raf.write(tmp);
                }
                return true;
            }

            // The PB block ends the file, so the file is cut at its payload start and the new
            // block is written in its place. Example: a 100-byte payload at the end of a
            // 10000-byte file gives a cut at 9856, and a 150-byte replacement leaves 9856 + 150 +
            // 44 = 10050 bytes.
            if (uuid2Offset == 0) {
                Log.e("tip", "the last info is pbextradata!!!!!");
                int data2Length = getData2Length(raf, lastPos);
                long data2Position2 = getData2Position(lastPos, data2Length);
                raf.getChannel().truncate(data2Position2);
                /*连接数组*/
                raf.write(outputBytes);

                /*写入头部信息*/
                raf.writeBytes(FileByteUtils.bytesToString(FileByteUtils.intToBytes(outputBytes.length)));
                raf.write(new byte[8]);
                raf.writeBytes("9c792b1ac55c40418d36ffb0d1d16b58");
                return true;
            } else {

                // Data follows the PB block. Example: lastPos 20000, offset 200 and an old 50-byte
                // payload give a cut at 19706 and 200 kept bytes. An 80-byte replacement then
                // leaves 19706 + 124 + 200 = 20030 bytes.
                long data1Position = lastPos - uuid2Offset;
                int data1Length = getData2Length(raf, data1Position);
                long data1Position2 = getData2Position(data1Position, data1Length);
                // The trailing bytes must be copied before truncate discards them.
                tmp = FileByteUtils.readBytes(raf, data1Position, (int) (lastPos - data1Position));
                raf.getChannel().truncate(data1Position2);

                Log.i("ggggggg","bytes:"+outputBytes.length +" l:" + tmp.length);
                Log.i("ggggggg","bytes:"+new String(outputBytes) +" l:" + new String(tmp));
                /*连接数组*/
                raf.write(outputBytes);

                /*写入头部信息*/
                raf.writeBytes(FileByteUtils.bytesToString(FileByteUtils.intToBytes(outputBytes.length)));
                raf.write(new byte[8]);
                raf.writeBytes("9c792b1ac55c40418d36ffb0d1d16b58");

                /*写回其后的扩展数据*/
                raf.write(tmp);
                return true;
            }

        } catch (ExtraDataOperator.FailedException e) {
            // handled by returning false
        } catch (IOException e) {
            Log.e("extra", filePath + " error:" + e.getMessage());
        } finally {
            if (raf != null)
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return false;
    }

    /**
     * Same three cases as the path-based save, through a descriptor opened in rw mode. Sizes,
     * scans and reads use the input stream's channel, while truncation and writes use the output
     * stream. The length field is written straight from intToBytes, without the bytesToString and
     * writeBytes step. Failures of either kind are logged and return false.
     */
    private static boolean save(byte[] outputBytes, Context context, Uri uri) {
        AssetFileDescriptor fd = null;
        try {
            // A provider that refuses write access makes this throw, which is caught below and
            // returns false.
            fd = context.getContentResolver().openAssetFileDescriptor(uri, "rw");
            FileInputStream fileInputStream = fd.createInputStream();
            FileOutputStream fileOutputStream = fd.createOutputStream();

            long lastPos = fileInputStream.getChannel().size();
            byte[] tmp = null;
            int uuid2Offset = getUUID2Offset(fileInputStream.getChannel(), lastPos);
            // No PB block in the window: place the new block in front of a block with the other
            // marker, or at lastPos, exactly as in the path version.
            if (uuid2Offset < 0) {
                /*若已有其他扩展数据，则将pb数据插入其之前*/
                int uuidOffset = getUUIDOffset(fileInputStream.getChannel(), lastPos);
                int pbDataLength = 0;
                long pbDataPosition = lastPos;
                if (uuidOffset >= 0) {
                    pbDataPosition = lastPos - uuidOffset;
                    try {
                        pbDataLength = getDataLength(fileInputStream.getChannel(), pbDataPosition);
                    } catch (ExtraDataOperator.FailedException f) {
                    }
                }
                long data2Position2 = getDataPosition(pbDataPosition, pbDataLength);
                if (data2Position2 != lastPos) {
                    tmp = FileByteUtils.readChannelBytes(fileInputStream.getChannel(), data2Position2, (int) (lastPos - data2Position2));
                    Log.i("ggggggg","bytes:"+outputBytes.length +" l:" + tmp.length);
                    Log.i("ggggggg","bytes:"+new String(outputBytes) +" l:" + new String(tmp));
                }
                /*截取最后方位*/
                fileOutputStream.getChannel().truncate(data2Position2);
                /*连接数组*/
                fileOutputStream.write(outputBytes);

                /*写入头部信息*/
                fileOutputStream.write(FileByteUtils.intToBytes(outputBytes.length));
                // The same trailer as the path route: length, 8 zero bytes, then the marker as
                // bytes in the platform default charset.
                fileOutputStream.write(new byte[8]);
                fileOutputStream.write("9c792b1ac55c40418d36ffb0d1d16b58".getBytes());
                if (tmp != null) {
                    fileOutputStream.write(tmp);
                }
                return true;
            }

            // The PB block ends the file: cut at its payload start and write the replacement
            // there.
            if (uuid2Offset == 0) {
                Log.e("tip", "the last info is pbextradata!!!!!");
                int data2Length = getData2Length(fileInputStream.getChannel(), lastPos);
                long data2Position2 = getData2Position(lastPos, data2Length);
                fileOutputStream.getChannel().truncate(data2Position2);
                /*连接数组*/
                fileOutputStream.write(outputBytes);

                /*写入头部信息*/
                fileOutputStream.write(FileByteUtils.intToBytes(outputBytes.length));
                fileOutputStream.write(new byte[8]);
                fileOutputStream.write("9c792b1ac55c40418d36ffb0d1d16b58".getBytes());
                return true;
            } else {

                // Data follows the PB block: keep everything after the PB marker, cut at the old
                // payload start, then write the new block and the kept bytes.
                long data1Position = lastPos - uuid2Offset;
                int data1Length = getData2Length(fileInputStream.getChannel(), data1Position);
                long data1Position2 = getData2Position(data1Position, data1Length);
                tmp = FileByteUtils.readChannelBytes(fileInputStream.getChannel(), data1Position, (int) (lastPos - data1Position));
                fileOutputStream.getChannel().truncate(data1Position2);

                Log.i("ggggggg","bytes:"+outputBytes.length +" l:" + tmp.length);
                Log.i("ggggggg","bytes:"+new String(outputBytes) +" l:" + new String(tmp));
                /*连接数组*/
                fileOutputStream.write(outputBytes);

                /*写入头部信息*/
                fileOutputStream.write(FileByteUtils.intToBytes(outputBytes.length));
                fileOutputStream.write(new byte[8]);
                fileOutputStream.write("9c792b1ac55c40418d36ffb0d1d16b58".getBytes());

                /*写回其后的扩展数据*/
                fileOutputStream.write(tmp);
                return true;
            }


        } catch (ExtraDataOperator.FailedException e) {
            Log.e("extra", uri + " FailedException:" + e.getMessage());
        } catch (SecurityException | IOException e) {
            Log.w("error", "Couldn't open file on client side; trying server side: " + e);

        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return false;
    }


    /**
     * Start of a block with the other marker. Its trailer is 40 bytes (a 4-byte length, 4 more
     * bytes and the 32-character marker), against 44 for a PB block. Example: lastPos2 8000 and
     * length 60 give 7900; a length of 0 returns lastPos2.
     */
    private static long getDataPosition(long lastPos2, int dataLength) {
        if (dataLength > 0) {
            return lastPos2 - dataLength - 4 - 4 - 32;
        }
        return lastPos2;
    }

    /**
     * Finds the length of the block whose marker ends at lastPos1. The marker fills the last 32
     * bytes, the 4 bytes just before it are skipped, and the length comes from the 4 before those.
     * The length must lie between 0 and lastPos1 - 40, else FailedException. A lastPos1 of 0
     * throws IOException, and 1 to 32 throws FailedException.
     */
    private static int getDataLength(RandomAccessFile raf, long lastPos1) throws IOException, ExtraDataOperator.FailedException {
        if (lastPos1 > 32) {
            long data2Position = lastPos1 - 32;
            String uuid2 = FileByteUtils.readString(raf, data2Position, 32);
            if (!TextUtils.isEmpty(uuid2) && uuid2.equals("8db42d694ccc418790edff439fe026bf")) {
                data2Position = data2Position - 4;
                FileByteUtils.readBytes(raf, data2Position, 4);
                data2Position = data2Position - 4;
                byte[] data2Bytes = FileByteUtils.readBytes(raf, data2Position, 4);
                if (data2Bytes != null) {
                    int size2 = FileByteUtils.bytesToInt(data2Bytes);
                    if (size2 < 0 || size2 > lastPos1 - 32 - 4 - 4) {
                        throw new ExtraDataOperator.FailedException("the extra data size is invalid!!");
                    }
                    Insta360Log.i("extra", "===============================");
                    Insta360Log.i("extra", "size:" + size2);
                    return size2;
                } else {
                    throw new IOException("string size is empty or null!!");
                }
            } else {
                throw new ExtraDataOperator.FailedException("the file don't have extra data !!");
            }
        } else if (lastPos1 == 0) {
            throw new IOException("The file is not exist!!");
        } else {
            throw new ExtraDataOperator.FailedException("The file is too small!!");
        }

    }
    /**
     * Channel twin of the method above, with the same offsets, limits and exceptions.
     */
    private static int getDataLength(FileChannel channel, long lastPos1) throws IOException, ExtraDataOperator.FailedException {
        if (lastPos1 > 32) {
            long data2Position = lastPos1 - 32;
            String uuid2 = FileByteUtils.readChannelString(channel, data2Position, 32);
            if (!TextUtils.isEmpty(uuid2) && uuid2.equals("8db42d694ccc418790edff439fe026bf")) {
                data2Position = data2Position - 4;
                FileByteUtils.readChannelBytes(channel, data2Position, 4);
                data2Position = data2Position - 4;
                byte[] data2Bytes = FileByteUtils.readChannelBytes(channel, data2Position, 4);
                if (data2Bytes != null) {
                    int size2 = FileByteUtils.bytesToInt(data2Bytes);
                    if (size2 < 0 || size2 > lastPos1 - 32 - 4 - 4) {
                        throw new ExtraDataOperator.FailedException("the extra data size is invalid!!");
                    }
                    Insta360Log.i("extra", "===============================");
                    Insta360Log.i("extra", "size:" + size2);
                    return size2;
                } else {
                    throw new IOException("string size is empty or null!!");
                }
            } else {
                throw new ExtraDataOperator.FailedException("the file don't have extra data !!");
            }
        } else if (lastPos1 == 0) {
            throw new IOException("The file is not exist!!");
        } else {
            throw new ExtraDataOperator.FailedException("The file is too small!!");
        }

    }

    /**
     * The same 4096-byte window scan as getUUID2Offset, but for the other marker. Returns the
     * number of bytes after its first occurrence, or -1 when the marker is absent or the file is
     * shorter than 4096 bytes.
     */
    private static int getUUIDOffset(RandomAccessFile randomAccessFile, long lastPos) throws IOException {
        int index = -1;
        if (lastPos < 0 || (lastPos - 4096 < 0)) {
            Log.e("extra", "file to small or is empty!! ");
        } else {

            byte[] bytes = FileByteUtils.readBytes(randomAccessFile, lastPos - 4096, 4096);
            if (bytes != null && new String(bytes).contains("8db42d694ccc418790edff439fe026bf")) {
                index = getByteIndexOf(bytes, "8db42d694ccc418790edff439fe026bf".getBytes());
                int offset = 4096 - (index + "8db42d694ccc418790edff439fe026bf".getBytes().length);
                if (offset > 0) {
                    Log.w("extra", "tempStr:   " + new String(bytes));
                    Log.e("extra", "length:4096 index:" + index + " offset:" + offset);
                }
                index = offset;

            } else {
                Log.w("extra", "file don't have extra data!!");
            }
        }

        return index;
    }
    /**
     * Channel twin of the scan above, with the same window and return values.
     */
    private static int getUUIDOffset(FileChannel channel, long lastPos) throws IOException {
        int index = -1;
        if (lastPos < 0 || (lastPos - 4096 < 0)) {
            Log.e("extra", "file to small or is empty!! ");
        } else {

            byte[] bytes = FileByteUtils.readChannelBytes(channel, lastPos - 4096, 4096);
            if (bytes != null && new String(bytes).contains("8db42d694ccc418790edff439fe026bf")) {
                index = getByteIndexOf(bytes, "8db42d694ccc418790edff439fe026bf".getBytes());
                int offset = 4096 - (index + "8db42d694ccc418790edff439fe026bf".getBytes().length);
                if (offset > 0) {
                    Log.w("extra", "tempStr:   " + new String(bytes));
                    Log.e("extra", "length:4096 index:" + index + " offset:" + offset);
                }
                index = offset;

            } else {
                Log.w("extra", "file don't have extra data!!");
            }
        }

        return index;
    }


}
