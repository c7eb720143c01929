/*
 * Stand-in for a live platform's RTMP ingest server (the custom URL of the "Other" platform, and
 * the servers the Facebook, YouTube and Weibo live APIs hand out): it takes the handshake, answers
 * connect, createStream and publish as a server does, reads the FLV tags of the media messages
 * and keeps each publish and what it received: app, stream key, the video and audio tags (counts
 * and timestamps), the sequence headers, and whether the client unpublished. As a platform takes a
 * stream only on the keys it issued, it takes a publish only on the stream keys it was given;
 * another key is refused with NetStream.Publish.BadName (and kept as refused). Plain sockets, nothing from outside.
 *
 * Start: RtmpServer.start(port, keys...) in-process (port 0 picks a free one), or
 *   mvn -o -q test-compile exec:java -Dexec.mainClass=stubs.rtmp.RtmpServer -Dexec.classpathScope=test -Dexec.args="1935 key"
 * and point the app at rtmp://<this machine>:1935/live/key.
 */
package stubs.rtmp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts RTMP connections on a plain server socket, one daemon thread per client, and records
 * each publish in a shared list that a test can read while connections run. serve drives each
 * connection: the handshake, then a loop in which readMessage reassembles chunks into messages,
 * readAmf decodes command messages, sendCommand and sendMessage write the replies, and keepTag
 * counts the H.264 and AAC tags of a publish. A publish on a key not given to start is marked
 * refused, and its connection is closed after the BadName status. stop closes the listening socket
 * and every accepted socket, which ends their threads.
 */
public class RtmpServer {

    /** What one publish received. */
    public static class Publish {
        public final String app;
        public final String streamKey;
        /** The stream key was not one of this server's: the publish was refused. */
        public volatile boolean refused;
        /** Timestamps (ms) of the video NALU tags and of the AAC raw tags, in the order they came. */
        public final List<Long> videoTimes = Collections.synchronizedList(new ArrayList<>());
        public final List<Long> audioTimes = Collections.synchronizedList(new ArrayList<>());
        public volatile int keyFrames;
        /** The AVCDecoderConfigurationRecord and AudioSpecificConfig of the sequence headers. */
        public volatile byte[] avcConfig;
        public volatile byte[] aacConfig;
        /** FCUnpublish or deleteStream came. */
        public volatile boolean unpublished;
        /** The connection has ended. */
        public volatile boolean closed;

        Publish(String app, String streamKey) {
            this.app = app;
            this.streamKey = streamKey;
        }

        @Override
        public String toString() {
            return app + "/" + streamKey + (refused ? ": refused" : "") + ": " + videoTimes.size() + " video tags (" + keyFrames + " key frames), "
                    + audioTimes.size() + " audio tags" + (unpublished ? ", unpublished" : "") + (closed ? ", closed" : "");
        }
    }

    /** A chunk stream's last header and the message being read on it. */
    private static class ChunkStream {
        long timestamp;
        long delta;
        int length;
        int type;
        int streamId;
        boolean extendedTime;
        byte[] message;
        int received;
    }

    private final ServerSocket server;
    private final List<String> keys;
    private final List<Publish> publishes = new CopyOnWriteArrayList<>();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();

    private RtmpServer(int port, String... keys) throws IOException {
        this.server = new ServerSocket(port);
        this.keys = Arrays.asList(keys);
    }

    public static RtmpServer start(int port, String... keys) throws IOException {
        final RtmpServer rtmp = new RtmpServer(port, keys);
        Thread accept = new Thread(() -> {
            while (true) {
                final Socket socket;
                try {
                    socket = rtmp.server.accept();
                } catch (IOException e) {
                    return;
                }
                rtmp.connections.add(socket);
                Thread connection = new Thread(() -> rtmp.serve(socket), "rtmp stand-in connection");
                connection.setDaemon(true);
                connection.start();
            }
        }, "rtmp stand-in");
        accept.setDaemon(true);
        accept.start();
        return rtmp;
    }

    /** The URL a client publishes to on this machine: rtmp://127.0.0.1:port/live/key. */
    public String url(String key) {
        return "rtmp://127.0.0.1:" + server.getLocalPort() + "/live/" + key;
    }

    public List<Publish> publishes() {
        return publishes;
    }

    public void stop() throws IOException {
        server.close();
        for (Socket socket : connections) {
            socket.close();
        }
    }

    private void serve(Socket socket) {
        Publish publish = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            // C0 C1, then S0 S1 S2 (S2 echoes C1), then C2
            byte[] c0c1 = new byte[1537];
            in.readFully(c0c1);
            if (c0c1[0] != 3) {
                return;
            }
            byte[] s0s1s2 = new byte[1 + 2 * 1536];
            new Random().nextBytes(s0s1s2);
            Arrays.fill(s0s1s2, 0, 9, (byte) 0);
            s0s1s2[0] = 3;
            System.arraycopy(c0c1, 1, s0s1s2, 1537, 1536);
            out.write(s0s1s2);
            // C2 is read and discarded, never compared with the S1 it should echo.
            in.readFully(new byte[1536]);

            Map<Integer, ChunkStream> streams = new HashMap<>();
            int[] chunkSize = {128};
            String app = null;
            int streamIds = 0;
            while (true) {
                ChunkStream message = readMessage(in, streams, chunkSize);
                byte[] body = message.message;
                // Only Set Chunk Size (1), AMF0 commands (20), audio (8) and video (9) are acted
                // on; other messages are read and dropped, AMF3 commands (17) and data messages
                // such as @setDataFrame (18) included.
                if (message.type == 1) {
                    chunkSize[0] = readInt(body, 0, 4) & 0x7fffffff;
                } else if (message.type == 20) {
                    List<Object> values = new ArrayList<>();
                    int[] pos = {0};
                    while (pos[0] < body.length) {
                        values.add(readAmf(body, pos));
                    }
                    String name = (String) values.get(0);
                    Object transaction = values.get(1);
                    if ("connect".equals(name)) {
                        app = (String) ((Map<?, ?>) values.get(2)).get("app");
                        // window acknowledgement size, peer bandwidth (dynamic), then the result
                        sendMessage(out, 2, 5, 0, new byte[]{0, 0x26, 0x25, (byte) 0xa0});
                        sendMessage(out, 2, 6, 0, new byte[]{0, 0x26, 0x25, (byte) 0xa0, 2});
                        Map<String, Object> properties = new LinkedHashMap<>();
                        properties.put("fmsVer", "FMS/3,0,1,123");
                        properties.put("capabilities", 31.0);
                        sendCommand(out, 0, "_result", transaction, properties,
                                status("status", "NetConnection.Connect.Success", "Connection succeeded."));
                    } else if ("createStream".equals(name)) {
                        sendCommand(out, 0, "_result", transaction, null, (double) ++streamIds);
                    } else if ("publish".equals(name)) {
                        String key = (String) values.get(3);
                        publish = new Publish(app, key);
                        publishes.add(publish);
                        if (!keys.contains(key)) {
                            publish.refused = true;
                            sendCommand(out, message.streamId, "onStatus", 0.0, null,
                                    status("error", "NetStream.Publish.BadName", "No stream key " + key + "."));
                            // Returning lets the finally block close the socket, so a refused
                            // client gets the BadName status and then the end of the connection.
                            return;
                        }
                        sendCommand(out, message.streamId, "onStatus", 0.0, null,
                                status("status", "NetStream.Publish.Start", key + " is now published."));
                    } else if (("FCUnpublish".equals(name) || "deleteStream".equals(name)) && publish != null) {
                        publish.unpublished = true;
                    }
                } else if ((message.type == 8 || message.type == 9) && publish != null && body.length >= 2) {
                    keepTag(publish, message.type == 9, message.timestamp, body);
                }
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException | RuntimeException e) {
            System.out.println("rtmp stand-in: connection ended: " + e);
        } finally {
            if (publish != null) {
                publish.closed = true;
                System.out.println("rtmp stand-in: " + publish);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    /** An FLV video tag (H.264: header or NALU) or audio tag (AAC: header or raw frame). */
    private static void keepTag(Publish publish, boolean video, long timestamp, byte[] body) {
        boolean header = body[1] == 0;
        if (video && (body[0] & 0x0f) == 7) {
            if (header) {
                publish.avcConfig = Arrays.copyOfRange(body, 5, body.length);
            } else if (body[1] == 1) {
                publish.videoTimes.add(timestamp);
                publish.keyFrames += (body[0] >> 4) == 1 ? 1 : 0;
            }
        } else if (!video && ((body[0] & 0xff) >> 4) == 10) {
            if (header) {
                publish.aacConfig = Arrays.copyOfRange(body, 2, body.length);
            } else {
                publish.audioTimes.add(timestamp);
            }
        }
    }

    private static Map<String, Object> status(String level, String code, String description) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("level", level);
        info.put("code", code);
        info.put("description", description);
        return info;
    }

    /** Reads chunks until a message is whole; its chunk stream's header comes with it. */
    private static ChunkStream readMessage(DataInputStream in, Map<Integer, ChunkStream> streams, int[] chunkSize) throws IOException {
        while (true) {
            int first = in.readUnsignedByte();
            int format = first >> 6;
            int csid = first & 0x3f;
            if (csid == 0) {
                csid = 64 + in.readUnsignedByte();
            } else if (csid == 1) {
                csid = 64 + in.readUnsignedByte() + (in.readUnsignedByte() << 8);
            }
            ChunkStream stream = streams.computeIfAbsent(csid, id -> new ChunkStream());
            boolean starts = stream.message == null;
            long time = 0;
            if (format < 3) {
                byte[] header = new byte[format == 0 ? 11 : format == 1 ? 7 : 3];
                in.readFully(header);
                time = readInt(header, 0, 3);
                stream.extendedTime = time == 0xffffff;
                if (format < 2) {
                    stream.length = readInt(header, 3, 3);
                    stream.type = header[6] & 0xff;
                }
                if (format == 0) {
                    stream.streamId = Integer.reverseBytes(readInt(header, 7, 4));
                }
            }
            if (stream.extendedTime) {
                long extended = in.readInt() & 0xffffffffL;
                time = format < 3 ? extended : time;
            }
            if (format == 0) {
                stream.timestamp = time;
                stream.delta = 0;
            } else if (format < 3) {
                stream.delta = time;
                stream.timestamp += time;
            } else if (starts) {
                stream.timestamp += stream.delta;
            }
            if (starts) {
                stream.message = new byte[stream.length];
                stream.received = 0;
            }
            int size = Math.min(chunkSize[0], stream.length - stream.received);
            in.readFully(stream.message, stream.received, size);
            stream.received += size;
            if (stream.received == stream.length) {
                ChunkStream message = new ChunkStream();
                message.type = stream.type;
                message.streamId = stream.streamId;
                message.timestamp = stream.timestamp;
                message.message = stream.message;
                stream.message = null;
                return message;
            }
        }
    }

    /** Writes a message in chunks of the default 128 bytes, timestamp 0. */
    private static void sendMessage(OutputStream out, int csid, int type, int streamId, byte[] message) throws IOException {
        // Every reply uses timestamp 0 and 128-byte chunks, and no Set Chunk Size is ever sent, so
        // the client's 128-byte default for incoming chunks holds.
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        chunks.write(csid);
        writeInt(chunks, 0, 3);
        writeInt(chunks, message.length, 3);
        chunks.write(type);
        writeInt(chunks, Integer.reverseBytes(streamId), 4);
        for (int pos = 0; pos < message.length; pos += 128) {
            if (pos > 0) {
                chunks.write(0xc0 | csid);
            }
            chunks.write(message, pos, Math.min(128, message.length - pos));
        }
        chunks.writeTo(out);
    }

    private static void sendCommand(OutputStream out, int streamId, Object... values) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object value : values) {
            writeAmf(body, value);
        }
        sendMessage(out, 3, 20, streamId, body.toByteArray());
    }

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
            writeString(out, (String) value);
        } else {
            out.write(3);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeString(out, (String) entry.getKey());
                writeAmf(out, entry.getValue());
            }
            writeInt(out, 9, 3);
        }
    }

    private static void writeString(ByteArrayOutputStream out, String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        writeInt(out, utf8.length, 2);
        out.write(utf8, 0, utf8.length);
    }

    /** AMF0: numbers, booleans, strings, objects and ECMA arrays (as maps), null and undefined. */
    private static Object readAmf(byte[] data, int[] pos) throws IOException {
        int type = data[pos[0]++];
        switch (type) {
            case 0:
                long bits = ((long) readInt(data, pos[0], 4) << 32) | (readInt(data, pos[0] + 4, 4) & 0xffffffffL);
                pos[0] += 8;
                return Double.longBitsToDouble(bits);
            case 1:
                return data[pos[0]++] != 0;
            case 2:
                return readString(data, pos);
            case 3:
            case 8:
                pos[0] += type == 8 ? 4 : 0;
                Map<String, Object> map = new LinkedHashMap<>();
                while (readInt(data, pos[0], 3) != 9) {
                    String key = readString(data, pos);
                    map.put(key, readAmf(data, pos));
                }
                pos[0] += 3;
                return map;
            case 5:
            case 6:
                return null;
            default:
                // Other AMF0 types, such as strict arrays, dates and long strings, end the
                // connection through the catch in serve.
                throw new IOException("AMF0 type " + type);
        }
    }

    private static String readString(byte[] data, int[] pos) {
        int length = readInt(data, pos[0], 2);
        String value = new String(data, pos[0] + 2, length, StandardCharsets.UTF_8);
        pos[0] += 2 + length;
        return value;
    }

    private static int readInt(byte[] data, int offset, int size) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int size) {
        for (int i = size - 1; i >= 0; i--) {
            out.write(value >>> (8 * i));
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1935;
        RtmpServer server = start(port, args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[]{"key"});
        System.out.println("RTMP stand-in: publish to " + server.url(server.keys.get(0)) + " (stream keys " + server.keys + ")");
        Thread.currentThread().join();
    }
}
