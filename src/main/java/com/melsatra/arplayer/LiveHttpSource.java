package com.melsatra.arplayer;

import com.melsatra.nativeutils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Serves a live elementary stream (e.g. h264 or mjpeg packets from the camera) over HTTP on the
 * loopback interface, so that a player that only opens URLs can play it. Packets put before a
 * player connects wait in a bounded queue; when the queue is full the oldest packet is dropped.
 * One player is served at a time; the response ends after putEOS.
 */
public class LiveHttpSource {
    private static final String TAG = "LiveHttpSource";
    private static final int MAX_QUEUED_PACKETS = 64;
    /**
     * Compared by identity in stream, so it cannot be confused with a real packet; put drops empty
     * packets anyway.
     */
    private static final byte[] EOS = new byte[0];

    private final LinkedBlockingDeque<byte[]> mPackets = new LinkedBlockingDeque<>();
    private final ServerSocket mServerSocket;
    private final Thread mServerThread;
    private volatile Socket mClient;
    private volatile boolean mStopped;
    private String mFormat = "h264";
    private double mFps;

    public LiveHttpSource() {
        try {
            mServerSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot open live source socket", e);
        }
        mServerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, TAG);
        mServerThread.start();
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public void setFps(double fps) {
        mFps = fps;
    }

    /**
     * The URL to hand to the player; the format is the file extension and the frame rate, when
     * set, a query parameter.
     */
    public String getAddress() {
        return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/live." + mFormat
                + (mFps > 0 ? "?fps=" + mFps : "");
    }

    /**
     * Never blocks: when 64 packets are waiting, the oldest is dropped to make room.
     */
    public void put(byte[] data, int offset, int size) {
        if (mStopped || size <= 0) {
            return;
        }
        // The packet is copied, so the caller may reuse data as soon as put returns.
        byte[] packet = new byte[size];
        System.arraycopy(data, offset, packet, 0, size);
        // Held so the size check and the drop-then-add pair stay together when several threads put
        // at once.
        synchronized (mPackets) {
            if (mPackets.size() >= MAX_QUEUED_PACKETS) {
                mPackets.pollFirst();
            }
            mPackets.offerLast(packet);
        }
    }

    public void putEOS() {
        mPackets.offerLast(EOS);
    }

    /**
     * Each step unblocks one wait of the server thread. Closing the server socket ends accept,
     * closing the client ends a blocked write, and the interrupt wakes the timed poll.
     */
    public void stop() {
        mStopped = true;
        try {
            mServerSocket.close();
        } catch (IOException ignored) {
        }
        Socket client = mClient;
        if (client != null) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
        mServerThread.interrupt();
    }

    private void serve() {
        while (!mStopped) {
            Socket client;
            try {
                client = mServerSocket.accept();
            } catch (IOException e) {
                // After stop, accept fails because the socket was closed; that is the normal way
                // out and is not logged.
                if (!mStopped) {
                    Log.e(TAG, "accept failed: " + e.getMessage());
                }
                return;
            }
            mClient = client;
            try {
                // After EOS the server thread ends, so no later player can connect.
                boolean eos = stream(client);
                if (eos) {
                    return;
                }
            } catch (IOException e) {
                // A player that went away is not fatal. Packets it had not taken stay queued for
                // the next player.
                Log.i(TAG, "player disconnected: " + e.getMessage());
            } finally {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
                mClient = null;
            }
        }
    }

    /**
     * Returns true when the stream reached EOS, false when it was stopped.
     */
    private boolean stream(Socket client) throws IOException {
        // ISO-8859-1 maps every byte to one char, so the request headers are read byte for byte.
        BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
        String line;
        // The request is only read up to the blank line and logged; every path gets the same
        // stream.
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            Log.d(TAG, "request: " + line);
        }
        OutputStream out = client.getOutputStream();
        // There is no Content-Length, so the player sees the end of the body only when the socket
        // closes.
        out.write(("HTTP/1.1 200 OK\r\n"
                + "Content-Type: video/" + mFormat + "\r\n"
                + "Cache-Control: no-cache\r\n"
                + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.flush();
        while (!mStopped) {
            byte[] packet;
            try {
                // The 100 ms timeout bounds how long stop waits before mStopped is seen.
                packet = mPackets.pollFirst(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return false;
            }
            if (packet == null) {
                continue;
            }
            if (packet == EOS) {
                return true;
            }
            out.write(packet);
            out.flush();
        }
        return false;
    }
}
