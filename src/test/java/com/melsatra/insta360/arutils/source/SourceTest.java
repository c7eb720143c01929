/*
 * Checks how SourceFactory turns a path or URL into a source: its type, its asset data, and the
 * fisheye lens values parsed from an offset string. The last test serves a photo from a local HTTP
 * server and lets ImageSource.checkLocalFile download it, so the offset comes from the trailer of
 * the downloaded copy and is not passed as an argument.
 */
package com.melsatra.insta360.arutils.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsatra.insta360.arutils.utils.ExtraDataConstants;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SourceTest {

    // 2 lenses of 6 values each, then width, height and (version 1 << 8 | AIR lens type 10)
    private static final String AIR_OFFSET =
            "2_730.5_768.25_720.0_0.5_-1.25_90.0_735.0_2160.75_722.5_-0.5_1.0_-90.0_2880_1440_266";

    @Test
    public void typeComesFromSchemeAndExtension() {
        // For local files the extension sets the type: .insp gives an image and .insv a video.
        assertEquals(SOURCE_TYPE.IMAGE, SourceFactory.create("/sdcard/Insta360Air/IMG_1.insp").getType());
        assertEquals(SOURCE_TYPE.VIDEO, SourceFactory.create("/sdcard/Insta360Air/VID_1.insv").getType());
        // Only the path counts, not the query: a query ending in .jpg leaves an MP4 path a video,
        // and the upper-case extension still matches.
        assertEquals(SOURCE_TYPE.VIDEO, SourceFactory.create("https://cdn.example/v/1.MP4?sign=a.jpg").getType());
        assertEquals(SOURCE_TYPE.IMAGE, SourceFactory.create("https://cdn.example/p/1.jpg?from=a.mp4").getType());
        // The rtmp scheme gives a live stream on its own, with no extension in the path.
        assertEquals(SOURCE_TYPE.LIVE_STREAM, SourceFactory.create("rtmp://127.0.0.1/live/abc").getType());
        assertEquals("Assets://meta/sample.jpg", SourceFactory.createSourceFromAsset("meta/sample.jpg").getData());
    }

    @Test
    public void cameraOffsetIsParsedPerLens() {
        ISource source = SourceFactory.create("usb://.insv", AIR_OFFSET);

        assertTrue(source.hasOffset());
        FishEyeMode mode = source.getTextureVO();
        assertEquals(2, mode.getLensCount());
        // Lens 1 reads the second group of six values: radius 735.0 first, x centre 2160.75 second
        // and roll -90.0 last, while the field of view of 200 comes from the lens type and not
        // from the string.
        IFishEyeLens right = mode.getLens(1);
        assertEquals(735.0f, right.getCenterR(), 0f);
        assertEquals(2160.75f, right.getCenterX(), 0f);
        assertEquals(-90.0f, right.getRollAngle(), 0f);
        assertEquals(2880, right.getOriginWidth());
        assertEquals(200, right.getFieldOfView()); // the Air lens
        assertEquals(1, right.getOffsetVersion());
    }

    @Test
    public void truncatedOffsetFallsBackToTheDefault() {
        // Only five values follow the lens count, fewer than one lens needs, so the string is
        // rejected as a whole and the default two-lens layout with radius 676.5 is used.
        ISource source = SourceFactory.create("/sdcard/Insta360Air/VID_2.insv", "2_730.5_768.25_720.0_0.5");

        assertFalse(source.hasOffset());
        FishEyeMode mode = source.getTextureVO();
        assertEquals(2, mode.getLensCount());
        assertEquals(676.5f, mode.getLens(0).getCenterR(), 0f);
    }

    @Test
    public void aNetworkPhotoTakesItsOffsetFromTheDownloadedCopy() throws Exception {
        // a 32x16 JPEG frame header, then the extra data trailer with the camera's offset
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        photo.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xc0, 0, 11, 8, 0, 16, 0, 32, 1, 1, 0x11, 0,
                (byte) 0xff, (byte) 0xd9});
        byte[] json = ("{\"info\":{\"offset\":\"" + AIR_OFFSET + "\"}}").getBytes(StandardCharsets.US_ASCII);
        photo.write(json);
        // The trailer follows the image: JSON, its length as 4 little-endian bytes, the version
        // bytes, then the mark, so it can be found by reading from the end.
        photo.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(json.length).array());
        photo.write(ExtraDataConstants.versionBytes);
        photo.write(ExtraDataConstants.EXTRA_DATA_MARK.getBytes(StandardCharsets.US_ASCII));
        byte[] body = photo.toByteArray();
        // Port 0 lets the system pick a free port, which getAddress reports when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p/1.jpg", exchange -> {
            // The declared length equals the body, so the client reads exactly the photo bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ImageSource source = (ImageSource) SourceFactory.create("http://127.0.0.1:" + server.getAddress().getPort() + "/p/1.jpg");
            CountDownLatch downloaded = new CountDownLatch(1);
            // The callback runs once checkLocalFile has finished, and the latch waits up to 10
            // seconds for it, so the offset is ready before the assertions run.
            source.checkLocalFile(RuntimeEnvironment.getApplication(), downloaded::countDown);
            assertTrue(downloaded.await(10, TimeUnit.SECONDS));

            assertTrue(source.hasOffset());
            // 735.0 is lens 1's radius in AIR_OFFSET, which shows the offset was read from the
            // served bytes.
            assertEquals(735.0f, source.getTextureVO().getLens(1).getCenterR(), 0f);
        } finally {
            // Stopped with no delay, and in finally, so a failed assertion does not leave the port
            // bound.
            server.stop(0);
        }
    }
}
