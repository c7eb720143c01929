package com.melsatra.insta360air.model.local;

import android.os.Environment;

import com.megvii.landmark.FaceDetector;
import com.melsatra.arcompose.PanoInfo;
import com.melsatra.insta360air.service.AirSensorManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Works as the app keeps them on the phone's storage, for tests: JPEG pictures in the app's
 * folders, marked as the camera and the app mark them.
 */
public final class TestWorks {

    private TestWorks() {
    }

    /** The folder the camera's works go to (internal storage). */
    public static File originalFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Insta360Air/galleryOriginal");
    }

    /** A plain JPEG picture of the given size and colour. */
    public static File jpeg(File file, int width, int height, Color color) throws IOException {
        // ImageIO.write cannot create missing folders, so the parent is made first; a folder that
        // already exists is fine.
        file.getParentFile().mkdirs();
        // TYPE_INT_RGB carries no alpha, which the JDK's JPEG writer would not take.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** A 2:1 equirectangular JPEG with the panorama XMP the app writes on its exports. */
    public static File panoramaJpeg(File file) throws IOException {
        jpeg(file, 400, 200, Color.ORANGE);
        // This runs on the file at that path, so the JPEG must be written first.
        PanoInfo.writeImagePanoramaInfo(file.getPath());
        return file;
    }

    /**
     * A camera photo (.insp): two fisheye circles side by side, with the extra data the capture
     * screen writes after it (no location, the phone's gyro, stitching offset, serial, creation
     * time).
     */
    public static File cameraPhoto(File file, long creationTime) throws IOException {
        int width = 600;
        int height = 300;
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.CYAN);
        // Each circle fills its half. For 600x300 that is a 300x300 circle at x 0 and one at x
        // 300, centred where offset() puts the lenses.
        g.fillOval(0, 0, width / 2, height);
        g.setColor(Color.MAGENTA);
        g.fillOval(width / 2, 0, width / 2, height);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        // The extra data goes onto the JPEG written above, so this must come after ImageIO.write.
        new LocalWork(file.getPath()).reset().setGps(null)
                .setGyro(AirSensorManager.getInstance().getGyro(FaceDetector.DetectState.Forward))
                .setGyroAutoEnabled(false).setOffset(offset(width, height)).setSerial("AIR0000001")
                .setCreationTime(creationTime).setCameraType("air").save();
        return file;
    }

    /** The stitching offset of the two lenses of a picture of that size. */
    public static String offset(int width, int height) {
        // For 600x300: radius 147.000, centres 150.000,150.000 and 450.000,150.000. Locale.ROOT
        // keeps the decimal point a dot whatever the default locale.
        float radius = height / 2f * 0.98f;
        return String.format(Locale.ROOT, "2_%.3f_%.3f_%.3f_0.000_0.000_0.000_%.3f_%.3f_%.3f_180.000_0.000_0.000_%d_%d_%d",
                radius, width / 4f, height / 2f, radius, width * 3 / 4f, height / 2f, width, height, (1 << 8) | 10);
    }
}
