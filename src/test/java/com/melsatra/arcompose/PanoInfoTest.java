/*
 * Checks that PanoInfo.writeImagePanoramaInfo marks a JPEG so that ImageSource reports it as
 * SPHERICAL_MONO, while an unmarked JPEG reads as NORMAL. Each test first writes a blank RGB JPEG
 * with ImageIO into the Robolectric application's files directory. The second test splices an XMP
 * APP1 segment that holds other properties into the file before marking it, and the mark must
 * still be added.
 */
package com.melsatra.arcompose;

import android.app.Application;

import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PanoInfoTest {

    /**
     * Writes an all-black image of the given size; a second call with the same name overwrites the
     * file.
     */
    private static File jpeg(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void markedPanoramaReadsAsSphericalAndPlainImageAsNormal() throws Exception {
        File pano = jpeg("pano.jpg", 400, 200);
        PanoInfo.writeImagePanoramaInfo(pano.getPath());
        assertEquals(MODEL_TYPE.SPHERICAL_MONO, new ImageSource(pano.getPath()).getModelType());
        // the marked file still decodes as the same picture
        assertEquals(400, ImageIO.read(pano).getWidth());

        File plain = jpeg("plain.jpg", 400, 200);
        assertEquals(MODEL_TYPE.NORMAL, new ImageSource(plain.getPath()).getModelType());
    }

    @Test
    public void imageWhoseXmpHoldsOtherPropertiesIsStillMarked() throws Exception {
        File pano = jpeg("edited.jpg", 400, 200);
        // The payload begins with the XMP namespace identifier and a NUL byte, which an APP1 XMP
        // segment needs, followed by a packet that holds only a CreatorTool property.
        byte[] xmp = ("http://ns.adobe.com/xap/1.0/\0<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF"
                + " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description rdf:about=\"\""
                + " xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\" xmp:CreatorTool=\"Editor\"/></rdf:RDF></x:xmpmeta>")
                .getBytes(StandardCharsets.UTF_8);
        byte[] image = Files.readAllBytes(pano.toPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two bytes are the JPEG SOI marker, and the new segment goes right after them.
        out.write(image, 0, 2);
        // The APP1 marker is followed by a big-endian 16-bit length that counts its own two bytes
        // plus the payload; a 300-byte payload gives 302, written as 0x01, 0x2E, because the byte
        // casts keep only the low 8 bits.
        out.write(new byte[]{(byte) 0xff, (byte) 0xe1, (byte) ((xmp.length + 2) >> 8), (byte) (xmp.length + 2)});
        out.write(xmp);
        // The rest of the original file follows, from just after SOI.
        out.write(image, 2, image.length - 2);
        Files.write(pano.toPath(), out.toByteArray());

        PanoInfo.writeImagePanoramaInfo(pano.getPath());
        assertEquals(MODEL_TYPE.SPHERICAL_MONO, new ImageSource(pano.getPath()).getModelType());
    }
}
