package com.melsatra.insta360air.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360air.app.AirApplication;
import com.xiaoleilu.hutool.SecureUtil;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Assorted helpers: network state, package checks, sizes, hashes and rotation angles.
 */
public class Utils {

    /**
     * Error reasons the YouTube Data API gives for live broadcasts, in the order of their codes
     * (YOUTUBE_ERROR_CODE_BASE - 1, - 2, ...).
     */
    private static final List<String> YOUTUBE_ERROR_REASONS = Arrays.asList(
            "liveStreamingNotEnabled",
            "insufficientLivePermissions",
            "insufficientPermissions",
            "forbidden",
            "authorizationRequired",
            "invalidScheduledStartTime",
            "invalidScheduledEndTime",
            "scheduledStartTimeRequired",
            "invalidTitle",
            "titleRequired",
            "invalidDescription",
            "liveBroadcastNotFound",
            "liveStreamNotFound",
            "quotaExceeded",
            "userRequestsExceedRateLimit",
            "rateLimitExceeded"
    );
    private static final int YOUTUBE_ERROR_CODE_BASE = -12000;

    /**
     * The code shown with a YouTube error toast for the API's error reason; "default" and any
     * reason not listed give the base code.
     */
    public static Integer getCode(String reason) {
        // indexOf gives -1 for a reason not listed (and for null), so index + 1 is 0 and the
        // result is the base code. For example, "liveStreamingNotEnabled" gives -12001 and
        // "rateLimitExceeded" gives -12016. Reordering or inserting entries shifts every later
        // code.
        int index = YOUTUBE_ERROR_REASONS.indexOf(reason);
        return YOUTUBE_ERROR_CODE_BASE - (index + 1);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10dp at density 2.75 is 27.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getNavigationBarHeight(Context context) {
        return SystemUtils.getNavigationBarHeight();
    }

    /**
     * Whether the app shows Chinese text.
     */
    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A null locale counts as not Chinese. The prefix check matches every "zh" language tag.
        return locale != null && locale.getLanguage().startsWith("zh");
    }

    public static boolean isPackageAvailable(Context context, String packageName) {
        return SystemUtils.isPackageAvailable(context, packageName);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, both end up as "not connected" in the
        // callers.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetWorkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean checkNetworkIsEnable(Context context) {
        return isNetWorkAvailable(context);
    }

    public static boolean isWifiNetWorkAvailable() {
        // This uses the application context, so it needs no caller context and works before any
        // screen exists.
        NetworkInfo info = getActiveNetworkInfo(AirApplication.getInstance());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetWorkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05".
     */
    public static String strTimer(int seconds) {
        // Hours are not wrapped, so 360000 gives "100:00:00". Negative input produces minus signs
        // inside the fields.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Keeps the frame as the capture screen's background for the next visit.
     */
    public static void saveLastFrameBitmap(Context context, Bitmap bitmap) {
        // The path is fixed, so each call overwrites the frame saved before.
        File file = new File(Environment.getExternalStorageDirectory() + AppConstants.Constants.DIR_MAIN_CACHE_CAPTURE_LASTFRAME);
        File directory = file.getParentFile();
        // The result of mkdirs is not checked. A missing folder shows up as the FileOutputStream
        // failure below, which is logged and swallowed.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // JPEG has no alpha channel, so transparent pixels do not survive the save.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rotation angles in degrees, {x, y, z}: pitch (within +-90), yaw and roll, for a rotation
     * applied as yaw, then pitch, then roll. No quaternion gives zeros.
     */
    public static double[] getEulersFromQuaternion(Quaternion q) {
        if (q == null) {
            return new double[]{0, 0, 0};
        }
        // This assumes a unit quaternion. The identity (w = 1, x = y = z = 0) gives {0, 0, 0}.
        double sinPitch = 2 * (q.w * q.x - q.y * q.z);
        // Rounding can push the value just past +-1 near straight up or down, where asin would
        // return NaN.
        sinPitch = Math.max(-1, Math.min(1, sinPitch));
        double pitch = Math.asin(sinPitch);
        double yaw = Math.atan2(2 * (q.w * q.y + q.x * q.z), 1 - 2 * (q.x * q.x + q.y * q.y));
        double roll = Math.atan2(2 * (q.w * q.z + q.x * q.y), 1 - 2 * (q.x * q.x + q.z * q.z));
        return new double[]{Math.toDegrees(pitch), Math.toDegrees(yaw), Math.toDegrees(roll)};
    }

    /**
     * Key of a work file for exports and uploads: the MD5 of its name, byte length and embedded
     * extra data, with extra appended; getFileMd5Key(path, "") equals
     * SystemUtils.getFileNameMd5(path, null).
     */
    public static String getFileMd5Key(String filePath, String extra) {
        File file = new File(filePath);
        // length() is 0 for a missing file, so a key is still produced.
        String all = file.getName() + file.length();
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(filePath);
        // The key hashes name, length, extra data and extra, in that order. Changing any part or
        // the order changes every key, so keys computed before no longer match.
        all += data.getExtraData().toString();
        // A null extra adds nothing, so it gives the same key as "".
        if (extra != null) {
            all += extra;
        }
        return SecureUtil.md5(all, "UTF-8");
    }

    public static String getFileMd5Key(String filePath, Matrix4 extraMatrix) {
        return SystemUtils.getFileNameMd5(filePath, extraMatrix);
    }

    /**
     * MD5 of the file's content as lower-case hex; null when the file cannot be read.
     */
    public static String getMD5(String filePath) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            // Reading in 8 KiB chunks keeps memory use flat however large the file.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return SystemUtils.bytesToHexString(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers must handle null for an unreadable file or a missing algorithm.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
