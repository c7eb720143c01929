/*
 * Stand-in for the USB 360° camera device and its native USB/SCSI driver (libminicamera), which
 * are not rebuilt here. Under Robolectric, ShadowDriver routes the native methods of
 * com.melsatra.minicamera.Driver to the stand-in attached at the device path the app opens.
 * It keeps its own state (storage areas, firmware, clock, stream settings) and makes its
 * answers from it: H.264 frames (real SPS/PPS for the stream size, slices whose payload is not
 * a decodable picture) or MJPEG frames, and JPEG still images of two fisheye circles.
 * A factory-fresh stand-in holds no activation info.
 */
package stubs.robolectric.minicamera;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.shadows.ShadowUsbManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

public class StandInCamera {

    public static final int VENDOR_ID = 11802;
    public static final int PRODUCT_ID = 0x0201;

    static final int OK = 0;
    static final int ERR_CAMERA = -1;
    static final int ERR_PROTECTED = -2;
    static final int ERR_RANGE = -3;
    static final int ERR_NOT_SUPPORTED = -4;
    static final int ERR_USB_NO_DEVICE = -1002;
    private static final int MJPEG_PICTURES = 4;

    private static final Map<String, StandInCamera> sAttached = new HashMap<>();

    private final String mDeviceName;
    private final Map<Integer, byte[]> mAreas = new HashMap<>();
    private final Set<Integer> mProtectedAreas = new HashSet<>();
    private final Map<Integer, Integer> mControls = new HashMap<>();
    private final String mReleaseName;
    private final String mBuildDate;
    private final long mPowerOnNs = System.nanoTime();
    private UsbDevice mUsbDevice;
    private boolean mOpen;

    // stream state
    private boolean mStreaming;
    private int mFormat;
    private int mWidth;
    private int mHeight;
    private int mFps;
    private int mBitrate;
    private int mStillWidth;
    private int mStillHeight;
    private long mFrameCount;
    private long mNextFrameNs;
    private boolean mStillRequested;
    private int mStillCount;
    private byte[] mSps;
    private byte[] mPps;
    // the MJPEG stream cycles through a few pictures, made when it starts (a 3K JPEG takes longer
    // to make than a frame lasts)
    private final byte[][] mMjpegFrames = new byte[MJPEG_PICTURES][];

    /**
     * A factory-fresh camera: serial, uuid and stitching offset written (serial and uuid areas
     * protected), no activation info.
     */
    public StandInCamera(int busNumber, int deviceNumber, String serial) {
        mDeviceName = String.format(Locale.ROOT, "/dev/bus/usb/%03d/%03d", busNumber, deviceNumber);
        mReleaseName = "m1.03_0004_PCBv1.00";
        mBuildDate = "2017-06-15";
        putArea(1, UUID.nameUUIDFromBytes(serial.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        mProtectedAreas.add(1);
        putArea(4, serial);
        mProtectedAreas.add(4);
        putArea(2, factoryOffset(3008, 1504));
        mAreas.put(6, new byte[]{1, 0});
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Plugs the camera in: it shows in UsbManager (with the user's permission given) and the
     * attach broadcast is sent.
     */
    public void attach(Context context) {
        // The device is built with no configurations, so it reports no interfaces, where a camera
        // plugged into a phone lists its interfaces and endpoints.
        mUsbDevice = new UsbDevice.Builder(mDeviceName, VENDOR_ID, PRODUCT_ID, 239, 2, 1, "Stand-in", "Stand-in 360 camera",
                "1.00", new UsbConfiguration[0], readString(4), false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return readString(4);
                    }
                });
        synchronized (sAttached) {
            sAttached.put(mDeviceName, this);
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(mUsbDevice, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, mUsbDevice));
    }

    public void detach(Context context) {
        synchronized (sAttached) {
            sAttached.remove(mDeviceName);
        }
        synchronized (this) {
            mOpen = false;
            mStreaming = false;
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        ShadowUsbManager shadow = shadowOf(usbManager);
        shadow.removeUsbDevice(mUsbDevice);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, mUsbDevice));
    }

    static StandInCamera find(String deviceName) {
        synchronized (sAttached) {
            return sAttached.get(deviceName);
        }
    }

    public synchronized String readString(int area) {
        byte[] data = mAreas.get(area);
        return data != null ? new String(data, StandardCharsets.UTF_8) : "";
    }

    public synchronized int getStillCount() {
        return mStillCount;
    }

    /**
     * USB descriptors: device descriptor (18 bytes) and a configuration descriptor header.
     */
    byte[] rawDescriptors() {
        // Here wTotalLength is 9 and bNumInterfaces is 0, so the set ends after the configuration
        // header, without the interface and endpoint descriptors that a streaming USB device lists
        // after it.
        return new byte[]{
                18, 1, 0x00, 0x02, (byte) 0xef, 2, 1, 64,
                (byte) VENDOR_ID, (byte) (VENDOR_ID >> 8), (byte) PRODUCT_ID, (byte) (PRODUCT_ID >> 8),
                0x00, 0x01, 1, 2, 3, 1,
                9, 2, 9, 0, 0, 1, 0, (byte) 0x80, (byte) 250};
    }

    // ---- driver calls ----

    synchronized int open() {
        if (mOpen) {
            return ERR_CAMERA;
        }
        mOpen = true;
        return OK;
    }

    synchronized void close() {
        mOpen = false;
        mStreaming = false;
    }

    long cameraTimeUs() {
        return (System.nanoTime() - mPowerOnNs) / 1000;
    }

    synchronized int startStreaming(int format, int width, int height, int fps, int bitrate, int stillFormat, int stillWidth, int stillHeight) {
        if (!mOpen) {
            return ERR_USB_NO_DEVICE;
        }
        if ((format != 7 && format != 8) || width <= 0 || height <= 0 || width % 16 != 0 || fps <= 0 || fps > 30) {
            return ERR_RANGE;
        }
        mFormat = format;
        mWidth = width;
        mHeight = height;
        mFps = fps;
        mBitrate = bitrate > 0 ? bitrate : 8 * 1024 * 1024;
        mStillWidth = stillWidth > 0 ? stillWidth : 3008;
        mStillHeight = stillHeight > 0 ? stillHeight : 1504;
        mFrameCount = 0;
        mSps = StandInH264.sps(width, height);
        // an MJPEG stream's pictures are made before it starts, so its frames keep their rate from
        // the first
        for (int i = 0; i < MJPEG_PICTURES; i++) {
            mMjpegFrames[i] = format == 7 ? stillImage(width, height, i) : null;
        }
        mNextFrameNs = System.nanoTime();
        mPps = StandInH264.pps();
        mStreaming = true;
        return OK;
    }

    synchronized int stopStreaming() {
        mStreaming = false;
        mStillRequested = false;
        return OK;
    }

    synchronized int captureStillImage() {
        if (!mStreaming) {
            return ERR_CAMERA;
        }
        mStillRequested = true;
        return OK;
    }

    /**
     * Waits for the next frame time (timeoutMs -1: as long as needed); a pending still image
     * comes before the next video frame. Returns {data, timestampUs, isStill}.
     */
    Object[] readFrame(int timeoutMs) {
        long waitUntil;
        synchronized (this) {
            if (!mOpen || !mStreaming) {
                return null;
            }
            if (mStillRequested) {
                mStillRequested = false;
                mStillCount++;
                return new Object[]{stillImage(mStillWidth, mStillHeight, mStillCount), cameraTimeUs(), true};
            }
            waitUntil = mNextFrameNs;
        }
        long waitNs = waitUntil - System.nanoTime();
        if (timeoutMs >= 0 && waitNs > timeoutMs * 1000000L) {
            return new Object[]{null, 0L, false};
        }
        if (waitNs > 0) {
            try {
                Thread.sleep(waitNs / 1000000, (int) (waitNs % 1000000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            if (!mStreaming) {
                return null;
            }
            long n = mFrameCount++;
            mNextFrameNs += 1000000000L / mFps;
            byte[] data = mFormat == 8
                    ? StandInH264.frame(n, mFps, mBitrate, mSps, mPps, readString(4))
                    : mMjpegFrames[(int) (n % MJPEG_PICTURES)];
            return new Object[]{data, cameraTimeUs(), false};
        }
    }

    synchronized byte[] readArea(int area) {
        if (!mOpen) {
            return null;
        }
        byte[] data = mAreas.get(area);
        return data != null ? data.clone() : new byte[0];
    }

    synchronized int writeArea(int area, byte[] data) {
        if (!mOpen) {
            return ERR_USB_NO_DEVICE;
        }
        if (area < 1 || area > 6) {
            return ERR_RANGE;
        }
        if (mProtectedAreas.contains(area)) {
            return ERR_PROTECTED;
        }
        mAreas.put(area, data.clone());
        return OK;
    }

    synchronized int protectArea(int area) {
        if (!mOpen) {
            return ERR_USB_NO_DEVICE;
        }
        if (area < 1 || area > 6) {
            return ERR_RANGE;
        }
        mProtectedAreas.add(area);
        return OK;
    }

    String releaseName() {
        return mReleaseName;
    }

    /**
     * "m1.03_0004_..." gives 1 * 1000000 + 3 * 10000 + 4.
     */
    long versionValue() {
        String[] parts = mReleaseName.substring(1).split("_");
        String[] majorMinor = parts[0].split("\\.");
        return Long.parseLong(majorMinor[0]) * 1000000 + Long.parseLong(majorMinor[1]) * 10000 + Long.parseLong(parts[1]);
    }

    String buildDate() {
        return mBuildDate;
    }

    /**
     * Extension-unit controls, checked against the ranges the camera takes.
     */
    synchronized int setControl(int control, int value) {
        if (!mOpen) {
            return ERR_USB_NO_DEVICE;
        }
        boolean valid;
        switch (control) {
            case 1:
                valid = value >= 0 && value <= 2;
                break;
            case 2:
                valid = value == 0 || value == 1;
                break;
            case 3:
                valid = value >= 100 && value <= 3200;
                break;
            case 4:
                // exposure in hundredths of an EV, -4 to +4 EV
                valid = value >= -400 && value <= 400;
                break;
            case 5:
                valid = value >= 0 && value <= 8;
                break;
            case 6:
                valid = value > 0;
                break;
            default:
                valid = false;
        }
        if (!valid) {
            return ERR_RANGE;
        }
        mControls.put(control, value);
        return OK;
    }

    public synchronized Integer getControl(int control) {
        return mControls.get(control);
    }

    synchronized int led(int on, int color, int blink, int period) {
        if (!mOpen) {
            return ERR_USB_NO_DEVICE;
        }
        if (color != 0x27 && color != 0x28 && color != 0x32) {
            return ERR_RANGE;
        }
        mControls.put(100 + color, on != 0 ? (blink != 0 ? period : -1) : 0);
        return OK;
    }

    /**
     * The stand-in has no device secret, so it cannot answer the genuineness check.
     */
    int verify() {
        return ERR_NOT_SUPPORTED;
    }

    synchronized int setJpegQfactor(int q) {
        if (!mOpen) {
            return ERR_USB_NO_DEVICE;
        }
        if (q < 1 || q > 100) {
            return ERR_RANGE;
        }
        mControls.put(200, q);
        return OK;
    }

    private void putArea(int area, String value) {
        mAreas.put(area, value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Offset string of the two lenses: count, then per lens radius, centre x, centre y, yaw,
     * pitch, roll, then the picture size and (version << 8 | lens type).
     */
    private static String factoryOffset(int width, int height) {
        float radius = height / 2f * 0.98f;
        return String.format(Locale.ROOT, "2_%.3f_%.3f_%.3f_0.000_0.000_0.000_%.3f_%.3f_%.3f_180.000_0.000_0.000_%d_%d_%d",
                radius, width / 4f, height / 2f, radius, width * 3 / 4f, height / 2f, width, height, (1 << 8) | 10);
    }

    /**
     * A JPEG of two fisheye circles whose shade follows the image number.
     */
    private static byte[] stillImage(int width, int height, int number) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);
        int shade = 96 + (number * 37) % 128;
        g.setColor(new Color(shade, 128, 255 - shade));
        g.fillOval(0, 0, width / 2, height);
        g.setColor(new Color(255 - shade, shade, 128));
        g.fillOval(width / 2, 0, width / 2, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * H.264 byte stream pieces (the stand-in encoder makes its frames with them too).
     */
    public static final class StandInH264 {

        public static byte[] sps(int width, int height) {
            BitWriter w = new BitWriter();
            w.bits(66, 8);          // profile_idc: baseline
            w.bits(0xc0, 8);        // constraint_set0/1
            w.bits(40, 8);          // level_idc 4.0
            w.ue(0);                // seq_parameter_set_id
            w.ue(0);                // log2_max_frame_num_minus4
            w.ue(2);                // pic_order_cnt_type
            w.ue(1);                // max_num_ref_frames
            w.bits(0, 1);           // gaps_in_frame_num_value_allowed_flag
            int mbWidth = (width + 15) / 16;
            int mbHeight = (height + 15) / 16;
            w.ue(mbWidth - 1);
            w.ue(mbHeight - 1);
            w.bits(1, 1);           // frame_mbs_only_flag
            w.bits(1, 1);           // direct_8x8_inference_flag
            int cropRight = (mbWidth * 16 - width) / 2;
            int cropBottom = (mbHeight * 16 - height) / 2;
            if (cropRight > 0 || cropBottom > 0) {
                w.bits(1, 1);
                w.ue(0);
                w.ue(cropRight);
                w.ue(0);
                w.ue(cropBottom);
            } else {
                w.bits(0, 1);
            }
            w.bits(0, 1);           // vui_parameters_present_flag
            return nal(0x67, w.finish());
        }

        public static byte[] pps() {
            BitWriter w = new BitWriter();
            w.ue(0);                // pic_parameter_set_id
            w.ue(0);                // seq_parameter_set_id
            w.bits(0, 1);           // entropy_coding_mode_flag
            w.bits(0, 1);           // bottom_field_pic_order_in_frame_present_flag
            w.ue(0);                // num_slice_groups_minus1
            w.ue(0);                // num_ref_idx_l0_default_active_minus1
            w.ue(0);                // num_ref_idx_l1_default_active_minus1
            w.bits(0, 1);           // weighted_pred_flag
            w.bits(0, 2);           // weighted_bipred_idc
            w.se(0);                // pic_init_qp_minus26
            w.se(0);                // pic_init_qs_minus26
            w.se(0);                // chroma_qp_index_offset
            w.bits(1, 1);           // deblocking_filter_control_present_flag
            w.bits(0, 1);           // constrained_intra_pred_flag
            w.bits(0, 1);           // redundant_pic_cnt_present_flag
            return nal(0x68, w.finish());
        }

        /**
         * Frame n of a stream with one IDR frame (with SPS and PPS before it) per second.
         */
        public static byte[] frame(long n, int fps, int bitrate, byte[] sps, byte[] pps, String seed) {
            boolean idr = n % fps == 0;
            BitWriter w = new BitWriter();
            w.ue(0);                            // first_mb_in_slice
            w.ue(idr ? 7 : 5);                  // slice_type: I or P, all slices
            w.ue(0);                            // pic_parameter_set_id
            w.bits((int) (n % fps % 16), 4);    // frame_num
            if (idr) {
                w.ue((int) (n / fps % 65536));  // idr_pic_id
                w.bits(0, 1);                   // no_output_of_prior_pics_flag
                w.bits(0, 1);                   // long_term_reference_flag
            } else {
                w.bits(0, 1);                   // num_ref_idx_active_override_flag
                w.bits(0, 1);                   // ref_pic_list_modification_flag_l0
                w.bits(0, 1);                   // adaptive_ref_pic_marking_mode_flag
            }
            w.se(0);                            // slice_qp_delta
            w.ue(0);                            // disable_deblocking_filter_idc
            int average = Math.max(64, bitrate / 8 / fps);
            int size = idr ? average * 3 : average * 9 / 10;
            Random random = new Random(seed.hashCode() * 31L + n);
            for (int i = 0; i < size; i++) {
                w.bits(random.nextInt(256), 8);
            }
            byte[] slice = nal(idr ? 0x65 : 0x41, w.finish());
            if (!idr) {
                return slice;
            }
            byte[] out = new byte[sps.length + pps.length + slice.length];
            System.arraycopy(sps, 0, out, 0, sps.length);
            System.arraycopy(pps, 0, out, sps.length, pps.length);
            System.arraycopy(slice, 0, out, sps.length + pps.length, slice.length);
            return out;
        }

        /**
         * Start code, NAL header and the RBSP with emulation prevention bytes.
         */
        private static byte[] nal(int header, byte[] rbsp) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(1);
            out.write(header);
            int zeros = 0;
            for (byte b : rbsp) {
                int v = b & 0xff;
                if (zeros >= 2 && v <= 3) {
                    out.write(3);
                    zeros = 0;
                }
                out.write(v);
                zeros = v == 0 ? zeros + 1 : 0;
            }
            return out.toByteArray();
        }
    }

    static final class BitWriter {
        private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
        private int mCurrent;
        private int mCount;

        void bits(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                mCurrent = (mCurrent << 1) | ((value >> i) & 1);
                if (++mCount == 8) {
                    mOut.write(mCurrent);
                    mCurrent = 0;
                    mCount = 0;
                }
            }
        }

        void ue(int value) {
            int v = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(v);
            bits(0, length - 1);
            bits(v, length);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        /**
         * rbsp_stop_one_bit and alignment.
         */
        byte[] finish() {
            bits(1, 1);
            while (mCount != 0) {
                bits(0, 1);
            }
            return mOut.toByteArray();
        }
    }
}
