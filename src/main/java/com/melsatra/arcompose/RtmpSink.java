/*
 * Publishes encoded H.264 and AAC samples as FLV tags through a small RTMP client. The constructor
 * parses the URL, connects a socket, handshakes and sends the publish commands, reading the
 * server's chunks through readMessage and awaitReply until each needed reply arrives. addTrack
 * turns each MediaFormat into an FLV sequence header, and writeSample turns each sample into an
 * FLV tag; both go through send and sendMessage, which cut messages into chunks on the socket.
 * Tracks are numbered in the order they are added, and isStarted holds once as many have been
 * added as the constructor was told to expect. Only the first call to stop does anything: it sends
 * the unpublish commands and closes the socket.
 */
package com.melsatra.arcompose;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.melsatra.nativeutils.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A stream output: the encoded H.264 and AAC samples as FLV tags, published over RTMP to an
 * rtmp://host[:port]/app/streamKey URL. The constructor connects, does the handshake and publishes
 * (connect, releaseStream, FCPublish, createStream, publish); it throws when the server cannot be
 * reached or refuses. Each track's format goes out as its sequence header, and stop unpublishes
 * (FCUnpublish, deleteStream) and closes the connection. Use from one thread.
 */
class RtmpSink implements MediaSink {
    private static final String TAG = "RtmpSink";

    /**
     * Used as both the connect timeout and the read timeout; a read that waits longer throws
     * SocketTimeoutException, an IOException, so waiting for a reply is bounded.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * Outgoing chunk size, announced to the server by Set Chunk Size right after the handshake;
     * every message sent afterwards is cut at this size.
     */
    private static final int CHUNK_SIZE = 4096;
    private static final int HANDSHAKE_SIZE = 1536;

    /**
     * Chunk stream ids for outgoing messages; RTMP reserves 0 and 1 for longer basic headers, so
     * these start at 2 and each fits a one-byte basic header.
     */
    private static final int CSID_CONTROL = 2;
    private static final int CSID_COMMAND = 3;
    private static final int CSID_AUDIO = 4;
    private static final int CSID_VIDEO = 6;

    /**
     * RTMP message type ids: 1 sets the chunk size, 8 and 9 carry FLV audio and video tag bodies,
     * 20 an AMF0 command.
     */
    private static final int MSG_SET_CHUNK_SIZE = 1;
    private static final int MSG_AUDIO = 8;
    private static final int MSG_VIDEO = 9;
    private static final int MSG_COMMAND = 20;

    /** What is known of a chunk stream the server sends on: the last header, the message being read. */
    private static class InStream {
        /**
         * Length and type from the last type 0 or 1 header on this chunk stream; chunks of type 2
         * and 3 reuse them.
         */
        int length;
        int type;
        /**
         * Set when the last header's 3-byte timestamp was 0xffffff, meaning a 4-byte extended
         * timestamp follows; it also holds for the type 3 chunks that come after.
         */
        boolean extendedTime;
        /**
         * The message being assembled, null between messages; received counts the bytes already in
         * it.
         */
        byte[] message;
        int received;
    }

    private final Socket mSocket;
    private final DataInputStream mIn;
    private final OutputStream mOut;
    private final String mStreamKey;
    private final int mExpectedTracks;
    /**
     * Reassembly state per incoming chunk stream id, created the first time an id is seen.
     */
    private final Map<Integer, InStream> mInStreams = new HashMap<>();
    /**
     * RTMP starts at 128 bytes; awaitReply replaces this when the server sends Set Chunk Size.
     */
    private int mInChunkSize = 128;
    /**
     * sendCommand increments this before use, so the first command, connect, has id 1.
     */
    private int mTransaction;
    /**
     * From the createStream reply; media and publish go on this message stream, while
     * connect-level commands use stream 0.
     */
    private int mStreamId;
    /**
     * One entry per track index in addTrack order, true for video; its size is the number of
     * tracks added.
     */
    private final List<Boolean> mTrackIsVideo = new ArrayList<>();
    /**
     * Time in ms of the last sample written, also used to stamp sequence headers; 0 before any
     * sample.
     */
    private int mLastTimeMs;
    private boolean mStopped;

    RtmpSink(String url, int expectedTracks) throws IOException {
        mExpectedTracks = expectedTracks;
        int hostEnd = url.indexOf('/', 7);
        int keyStart = url.lastIndexOf('/') + 1;
        if (!url.regionMatches(true, 0, "rtmp://", 0, 7) || hostEnd < 0 || keyStart <= hostEnd + 1) {
            throw new IOException("not an rtmp://host/app/key url: " + url);
        }
        String hostPort = url.substring(7, hostEnd);
        String app = url.substring(hostEnd + 1, keyStart - 1);
        mStreamKey = url.substring(keyStart);
        // The port follows the last colon; with no colon the standard RTMP port 1935 is used. A
        // port that is not a number throws NumberFormatException here, before any socket exists.
        int colon = hostPort.lastIndexOf(':');
        String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
        int port = colon < 0 ? 1935 : Integer.parseInt(hostPort.substring(colon + 1));

        mSocket = new Socket();
        // From here on any failure closes the socket before rethrowing, so a refused publish
        // leaves no connection open.
        try {
            mSocket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            mSocket.setSoTimeout(TIMEOUT_MS);
            // No Nagle delay, so small chunks and commands go out at once.
            mSocket.setTcpNoDelay(true);
            mIn = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
            mOut = mSocket.getOutputStream();
            handshake();
            // Must reach the server before any message longer than 128 bytes, because sendMessage
            // always cuts at CHUNK_SIZE; the body is the size as a 4-byte big-endian number.
            sendMessage(CSID_CONTROL, MSG_SET_CHUNK_SIZE, 0, 0, new byte[]{0, 0, (byte) (CHUNK_SIZE >> 8), (byte) CHUNK_SIZE});

            // A LinkedHashMap keeps the keys in insertion order on the wire; tcUrl is the URL
            // without the key.
            Map<String, Object> properties = new LinkedHashMap<>();
            properties.put("app", app);
            properties.put("flashVer", "FMLE/3.0 (compatible; FMSc/1.0)");
            properties.put("tcUrl", url.substring(0, keyStart - 1));
            // Transaction ids run connect 1, releaseStream 2, FCPublish 3, createStream 4, publish
            // 5; the replies to 2 and 3 are not awaited, and awaitReply skips them because their
            // ids do not match.
            awaitReply(sendCommand(0, "connect", properties));
            sendCommand(0, "releaseStream", null, mStreamKey);
            sendCommand(0, "FCPublish", null, mStreamKey);
            // The cast puts one null, the command object, into the varargs array; a bare null
            // would pass a null array instead.
            List<Object> created = awaitReply(sendCommand(0, "createStream", (Object) null));
            // A createStream _result holds the name, the transaction id, a command object and then
            // the stream id; readAmf returns every AMF number as a Double.
            mStreamId = ((Double) created.get(3)).intValue();
            // Ends when awaitReply sees onStatus with NetStream.Publish.Start, or throws on an
            // onStatus of level error.
            awaitReply(sendCommand(mStreamId, "publish", null, mStreamKey, "live"));
        } catch (IOException | RuntimeException e) {
            mSocket.close();
            throw e;
        }
        Log.i(TAG, "publishing " + app + "/" + mStreamKey + " to " + hostPort + ", stream " + mStreamId);
    }

    @Override
    public int addTrack(MediaFormat format) {
        // Any MIME type that does not start with video/ is handled as AAC audio.
        boolean video = format.getString(MediaFormat.KEY_MIME).startsWith("video/");
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        if (video) {
            // AVC sequence header: the AVCDecoderConfigurationRecord of the encoder's SPS and PPS
            byte[] sps = null;
            byte[] pps = null;
            // The csd buffers are Annex-B. The first NAL of H.264 type 7 (SPS) and the first of
            // type 8 (PPS) across csd-0 and csd-1 are kept; the type is the low five bits of the
            // NAL's first byte.
            for (String key : new String[]{"csd-0", "csd-1"}) {
                if (format.containsKey(key)) {
                    for (byte[] nal : nalUnits(bytes(format.getByteBuffer(key)))) {
                        int type = nal.length > 0 ? nal[0] & 0x1f : 0;
                        sps = type == 7 && sps == null ? nal : sps;
                        pps = type == 8 && pps == null ? nal : pps;
                    }
                }
            }
            // At least 4 SPS bytes are needed, because bytes 1 to 3 (profile, compatibility,
            // level) are copied into the record.
            if (sps == null || sps.length < 4 || pps == null) {
                throw new IllegalStateException("no SPS and PPS in the video format: " + format);
            }
            // FLV video tag header: 0x17 means key frame with codec AVC; the four zero bytes are
            // packet type 0 (sequence header) and a 3-byte composition time of 0.
            tag.write(0x17);
            writeInt(tag, 0, 4);
            // configurationVersion 1, followed by profile, compatibility and level taken from the
            // SPS.
            tag.write(1);
            tag.write(sps, 1, 3);
            // 0xff is reserved bits with lengthSizeMinusOne 3, so NAL lengths are 4 bytes as
            // writeSample writes them; 0xe1 is reserved bits with a count of one SPS.
            tag.write(0xff);
            tag.write(0xe1);
            writeInt(tag, sps.length, 2);
            tag.write(sps, 0, sps.length);
            // A count of one PPS, then its length and bytes.
            tag.write(1);
            writeInt(tag, pps.length, 2);
            tag.write(pps, 0, pps.length);
        } else {
            // AAC sequence header: the AudioSpecificConfig
            byte[] config = bytes(format.getByteBuffer("csd-0"));
            // 0xaf marks AAC in the FLV audio tag header, with the rate, size and channel bits set
            // high as FLV requires for AAC; packet type 0 marks the sequence header.
            tag.write(0xaf);
            tag.write(0);
            tag.write(config, 0, config.length);
        }
        // Stamped with mLastTimeMs, which is 0 when tracks are added before any sample and
        // otherwise the time of the last sample written.
        send(video, mLastTimeMs, tag.toByteArray());
        mTrackIsVideo.add(video);
        // Indices are 0, 1, ... in the order of addTrack calls, and writeSample takes them as its
        // track argument.
        return mTrackIsVideo.size() - 1;
    }

    @Override
    public boolean isStarted() {
        // With 2 tracks expected, one added track is not enough for the sink to count as started.
        return mTrackIsVideo.size() >= mExpectedTracks;
    }

    @Override
    public void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Copies info.size bytes from info.offset; this moves the position of the caller's buffer.
        byte[] sample = new byte[info.size];
        data.position(info.offset);
        data.get(sample);
        // A track index that addTrack did not return throws IndexOutOfBoundsException.
        boolean video = mTrackIsVideo.get(track);
        ByteArrayOutputStream tag = new ByteArrayOutputStream(info.size + 32);
        if (video) {
            // NALU tag: the frame's NAL units, each after its 4-byte length; composition time 0
            tag.write((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? 0x17 : 0x27);
            writeInt(tag, 0x01000000, 4);
            // Annex-B start codes are replaced by 4-byte big-endian lengths, matching
            // lengthSizeMinusOne 3 in the sequence header.
            for (byte[] nal : nalUnits(sample)) {
                writeInt(tag, nal.length, 4);
                tag.write(nal, 0, nal.length);
            }
        } else {
            // Raw AAC frame: packet type 1, then the frame unchanged.
            tag.write(0xaf);
            tag.write(1);
            tag.write(sample, 0, sample.length);
        }
        // Microseconds become milliseconds, truncated: 1500999 µs gives 1500 ms. Times from
        // 0xffffff ms (about 4.66 hours) on use sendMessage's extended timestamp.
        mLastTimeMs = (int) (info.presentationTimeUs / 1000);
        send(video, mLastTimeMs, tag.toByteArray());
    }

    @Override
    public void stop() {
        // Later calls return at once, even when the first one threw.
        if (mStopped) {
            return;
        }
        mStopped = true;
        try {
            // Neither reply is awaited. deleteStream gets the id as a Double because writeAmf
            // writes only Doubles as AMF numbers.
            sendCommand(0, "FCUnpublish", null, mStreamKey);
            sendCommand(0, "deleteStream", null, (double) mStreamId);
            // what the server sent is read, so closing does not reset the connection
            mIn.skip(mIn.available());
        } catch (IOException e) {
            // The finally block closes the socket before this exception leaves.
            throw new IllegalStateException("unpublish failed: " + e, e);
        } finally {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.w(TAG, "close: " + e);
            }
        }
    }

    /**
     * IOException becomes IllegalStateException because addTrack and writeSample declare no
     * checked exceptions; callers see network errors as RuntimeExceptions.
     */
    private void send(boolean video, int timeMs, byte[] tag) {
        try {
            sendMessage(video ? CSID_VIDEO : CSID_AUDIO, video ? MSG_VIDEO : MSG_AUDIO, timeMs, mStreamId, tag);
        } catch (IOException e) {
            throw new IllegalStateException("send failed: " + e, e);
        }
    }

    private void handshake() throws IOException {
        // C0 (version 3) and C1 (time 0, zero, random bytes); S1 is echoed as C2
        byte[] c0c1 = new byte[1 + HANDSHAKE_SIZE];
        // Random bytes fill C1; the first 9 bytes are then zeroed (C0, then C1's 4-byte time and
        // 4-byte zero field) before C0 is set to version 3.
        new Random().nextBytes(c0c1);
        for (int i = 0; i < 9; i++) {
            c0c1[i] = 0;
        }
        c0c1[0] = 3;
        mOut.write(c0c1);
        // S0 must carry version 3. S1 is sent back unchanged as C2, and S2 is read without
        // checking its content.
        int version = mIn.readUnsignedByte();
        if (version != 3) {
            throw new IOException("rtmp version " + version);
        }
        byte[] s1 = new byte[HANDSHAKE_SIZE];
        mIn.readFully(s1);
        mOut.write(s1);
        mIn.readFully(new byte[HANDSHAKE_SIZE]);
    }

    /**
     * Sends an AMF0 command on the command chunk stream; returns its transaction id.
     */
    private double sendCommand(int streamId, String name, Object... args) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // AMF0 numbers are 64-bit floats, so the id is a double; awaitReply compares it with the
        // Double read from the reply.
        double transaction = ++mTransaction;
        writeAmf(out, name);
        writeAmf(out, transaction);
        // Each argument goes through writeAmf, so it must be null, a Double, a String or a Map
        // with String keys.
        for (Object arg : args) {
            writeAmf(out, arg);
        }
        // Commands carry timestamp 0; the message stream is 0 for connect-level commands and the
        // created stream for publish.
        sendMessage(CSID_COMMAND, MSG_COMMAND, 0, streamId, out.toByteArray());
        return transaction;
    }

    /**
     * Reads until the _result of the transaction, or the onStatus of the publish; an _error of
     * the transaction, or an onStatus of level error, is a refusal.
     */
    private List<Object> awaitReply(double transaction) throws IOException {
        // Messages of any type other than 1 and 20 are read whole and dropped; the socket's read
        // timeout ends the wait if the server goes quiet.
        while (true) {
            InStream message = readMessage();
            if (message.type == MSG_SET_CHUNK_SIZE) {
                // Applied at once, because the server cuts its later chunks at the new size; the
                // top bit of the 4-byte size is masked off.
                mInChunkSize = readInt(message.message, 0, 4) & 0x7fffffff;
            } else if (message.type == MSG_COMMAND) {
                List<Object> values = new ArrayList<>();
                int[] pos = {0};
                // The body is a run of AMF0 values: name, transaction id, command object, then the
                // info.
                while (pos[0] < message.message.length) {
                    values.add(readAmf(message.message, pos));
                }
                Object name = values.get(0);
                // Double.equals compares the number, so transaction 4 matches a reply carrying
                // 4.0.
                boolean ours = values.size() > 1 && Double.valueOf(transaction).equals(values.get(1));
                Object info = values.size() > 3 ? values.get(3) : null;
                if ("_result".equals(name) && ours) {
                    return values;
                } else if ("_error".equals(name) && ours) {
                    throw new IOException("refused: " + info);
                } else if ("onStatus".equals(name) && info instanceof Map) {
                    if ("error".equals(((Map<?, ?>) info).get("level"))) {
                        throw new IOException("refused: " + info);
                    }
                    if ("NetStream.Publish.Start".equals(((Map<?, ?>) info).get("code"))) {
                        return values;
                    }
                }
            }
        }
    }

    /**
     * Reads chunks until a message is whole; returns its chunk stream's state, holding it.
     */
    private InStream readMessage() throws IOException {
        while (true) {
            // Basic header: the top two bits are the header format (0 full, 1 no stream id, 2
            // timestamp only, 3 none), and the low six bits are the chunk stream id.
            int first = mIn.readUnsignedByte();
            int format = first >> 6;
            int csid = first & 0x3f;
            // Ids 0 and 1 announce the 2- and 3-byte forms: 64 plus one byte, or 64 plus a
            // little-endian 16-bit number.
            if (csid == 0) {
                csid = 64 + mIn.readUnsignedByte();
            } else if (csid == 1) {
                csid = 64 + mIn.readUnsignedByte() + (mIn.readUnsignedByte() << 8);
            }
            InStream stream = mInStreams.get(csid);
            if (stream == null) {
                stream = new InStream();
                mInStreams.put(csid, stream);
            }
            if (format < 3) {
                // Format 0 has 11 bytes (timestamp, length, type, stream id), format 1 has 7 and
                // format 2 has 3. The timestamp or delta is read only to see whether it is
                // 0xffffff.
                byte[] header = new byte[format == 0 ? 11 : format == 1 ? 7 : 3];
                mIn.readFully(header);
                stream.extendedTime = readInt(header, 0, 3) == 0xffffff;
                // Only formats 0 and 1 carry length and type; formats 2 and 3 keep the ones last
                // seen on this id.
                if (format < 2) {
                    stream.length = readInt(header, 3, 3);
                    stream.type = header[6] & 0xff;
                }
            }
            // The extended timestamp is skipped; only message bodies are used.
            if (stream.extendedTime) {
                mIn.readInt();
            }
            // A null buffer means this chunk starts a new message, sized from the current length.
            if (stream.message == null) {
                stream.message = new byte[stream.length];
                stream.received = 0;
            }
            // Each chunk carries at most mInChunkSize bytes of the message: a 300-byte message at
            // the default 128 arrives as 128, 128 and 44.
            int size = Math.min(mInChunkSize, stream.length - stream.received);
            mIn.readFully(stream.message, stream.received, size);
            stream.received += size;
            if (stream.received == stream.length) {
                // A new InStream is returned, and stream.message is cleared so the stream's own
                // state can start the next message.
                InStream message = new InStream();
                message.type = stream.type;
                message.message = stream.message;
                stream.message = null;
                return message;
            }
        }
    }

    /**
     * Writes a message as chunks: a full header, then continuation chunks of CHUNK_SIZE bytes.
     */
    private void sendMessage(int csid, int type, int timeMs, int streamId, byte[] message) throws IOException {
        // A time of 0xffffff or more does not fit 3 bytes; the field then holds 0xffffff, and the
        // real time goes in 4 bytes after each chunk header.
        boolean extendedTime = timeMs >= 0xffffff;
        // Capacity: the message, 5 bytes per continuation (header byte and extended time), and 16
        // for the full header.
        ByteArrayOutputStream out = new ByteArrayOutputStream(message.length + message.length / CHUNK_SIZE * 5 + 16);
        // A format 0 basic header is just the csid byte, because every csid here is below 64 and
        // leaves the top two bits 0.
        out.write(csid);
        writeInt(out, extendedTime ? 0xffffff : timeMs, 3);
        writeInt(out, message.length, 3);
        out.write(type);
        // RTMP writes the message stream id little-endian, unlike the other fields; reversing the
        // bytes and then writing big-endian gives that.
        writeInt(out, Integer.reverseBytes(streamId), 4);
        // pos == 0 lets an empty message still go out as one chunk with its header. A 10000-byte
        // message goes as 4096 + 4096 + 1808 bytes, the last two after one-byte format 3 headers
        // (0xc0 | csid).
        for (int pos = 0; pos == 0 || pos < message.length; pos += CHUNK_SIZE) {
            if (pos > 0) {
                out.write(0xc0 | csid);
            }
            if (extendedTime) {
                writeInt(out, timeMs, 4);
            }
            out.write(message, pos, Math.min(CHUNK_SIZE, message.length - pos));
        }
        // The whole message reaches the socket in one write.
        out.writeTo(mOut);
    }

    /**
     * null is written as marker 5, a Double as marker 0 with 8 big-endian IEEE bytes, a String as
     * marker 2, and anything else as an object, marker 3; a value that is not a Map, such as an
     * Integer, throws ClassCastException.
     */
    private static void writeAmf(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(5);
        } else if (value instanceof Double) {
            out.write(0);
            long bits = Double.doubleToLongBits((Double) value);
            writeInt(out, (int) (bits >>> 32), 4);
            writeInt(out, (int) bits, 4);
        } else if (value instanceof String) {
            out.write(2);
            writeAmfString(out, (String) value);
        } else {
            out.write(3);
            // Object entries are keys without a type marker, each followed by its value; the
            // object ends with an empty key and marker 9, the three bytes 00 00 09.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeAmfString(out, (String) entry.getKey());
                writeAmf(out, entry.getValue());
            }
            writeInt(out, 9, 3);
        }
    }

    private static void writeAmfString(ByteArrayOutputStream out, String value) {
        // AMF0 short string: a 2-byte big-endian count of UTF-8 bytes, then the bytes.
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        writeInt(out, utf8.length, 2);
        out.write(utf8, 0, utf8.length);
    }

    /**
     * Reads an AMF0 value: numbers, booleans, strings, objects and ECMA arrays (as maps), null.
     */
    private static Object readAmf(byte[] data, int[] pos) throws IOException {
        // The marker is read as a signed byte, so any marker above 127 is negative and reaches
        // default.
        int type = data[pos[0]++];
        switch (type) {
            case 0:
                // Two 4-byte halves; the low half is masked so its sign bit does not spill into
                // the high half.
                long bits = ((long) readInt(data, pos[0], 4) << 32) | (readInt(data, pos[0] + 4, 4) & 0xffffffffL);
                pos[0] += 8;
                return Double.longBitsToDouble(bits);
            case 1:
                return data[pos[0]++] != 0;
            case 2:
                return readAmfString(data, pos);
            case 3:
            case 8:
                // An ECMA array (8) has a 4-byte count before its entries, which is skipped; both
                // kinds then read key and value pairs until the 00 00 09 end.
                pos[0] += type == 8 ? 4 : 0;
                Map<String, Object> map = new LinkedHashMap<>();
                while (readInt(data, pos[0], 3) != 9) {
                    String key = readAmfString(data, pos);
                    map.put(key, readAmf(data, pos));
                }
                pos[0] += 3;
                return map;
            // Null (5) and undefined (6) both read as null.
            case 5:
            case 6:
                return null;
            default:
                // Passed up through awaitReply, so the constructor fails.
                throw new IOException("AMF0 type " + type + " not read");
        }
    }

    private static String readAmfString(byte[] data, int[] pos) {
        int length = readInt(data, pos[0], 2);
        String value = new String(data, pos[0] + 2, length, StandardCharsets.UTF_8);
        pos[0] += 2 + length;
        return value;
    }

    /**
     * The NAL units of Annex-B data, start codes removed; data without a start code is one unit.
     */
    private static List<byte[]> nalUnits(byte[] data) {
        List<byte[]> units = new ArrayList<>();
        // Each unit runs from just after its start code to the next start code, or to the end of
        // the data.
        int start = H264Parser.findStartCode(data, 0, data.length);
        if (start < 0) {
            // With no start code the array itself is the one unit, uncopied.
            units.add(data);
        }
        while (start >= 0) {
            int nal = start + H264Parser.startCodeLength(data, start);
            int next = H264Parser.findStartCode(data, nal, data.length);
            int end = next < 0 ? data.length : next;
            byte[] unit = new byte[end - nal];
            System.arraycopy(data, nal, unit, 0, unit.length);
            units.add(unit);
            start = next;
        }
        return units;
    }

    private static byte[] bytes(ByteBuffer buffer) {
        // Reads from a duplicate so the format's buffer keeps its position; the bytes between
        // position and limit are copied.
        ByteBuffer copy = buffer.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return bytes;
    }

    /**
     * Big-endian read of size bytes, 1 to 4, as an unsigned value, except that 4 bytes can give a
     * negative int.
     */
    private static int readInt(byte[] data, int offset, int size) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }

    /**
     * Big-endian write of the low size bytes; ByteArrayOutputStream.write keeps only the low 8
     * bits of each shifted value.
     */
    private static void writeInt(ByteArrayOutputStream out, int value, int size) {
        for (int i = size - 1; i >= 0; i--) {
            out.write(value >>> (8 * i));
        }
    }
}
