/*
 * Checks that LiveHttpSource keeps the packets put before any client connects and serves them at
 * its loopback HTTP address as one body that ends at the EOS mark. The test sets the format and
 * fps, puts two packets, marks EOS, then reads the whole response with HttpURLConnection and stops
 * the source in finally.
 */
package com.melsatra.arplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The camera's packets reach the player through the loopback URL of the live source.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveHttpSourceTest {

    @Test
    public void packetsPutBeforeThePlayerConnectsAreServedUntilEos() throws IOException {
        LiveHttpSource source = new LiveHttpSource();
        // The response is expected to carry the content type video/mjpeg for this format.
        source.setFormat("mjpeg");
        source.setFps(30);
        byte[] frame = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        source.put(frame, 0, frame.length);
        // Only 2 bytes from offset 2 are sent, so the body gains 4 and 5 and none of the 9s around
        // them.
        source.put(new byte[]{9, 9, 4, 5, 9}, 2, 2);
        source.putEOS();

        HttpURLConnection connection = (HttpURLConnection) new URL(source.getAddress()).openConnection();
        try {
            assertEquals(200, connection.getResponseCode());
            assertEquals("video/mjpeg", connection.getContentType());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            int read;
            // The loop ends only when the stream reports its end, which the test expects after the
            // EOS mark.
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9, 4, 5}, body.toByteArray());
        } finally {
            // Disconnecting and stopping run even when an assertion fails, so the source is
            // released either way.
            connection.disconnect();
            source.stop();
        }
    }
}
