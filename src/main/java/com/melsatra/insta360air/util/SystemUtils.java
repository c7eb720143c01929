/*
 * Static helpers for an Android camera app, grouped by topic: storage paths and free space, screen
 * and system metrics, media file checks and metadata, date, size and time text, log gathering, and
 * small file I/O routines. Most methods reach the app context through
 * Singleton.get(AirApplication.class) or AirApplication.getInstance(), so they assume the
 * application object already exists. Storage methods choose between the primary and secondary
 * volumes by whether AppValue "SETTING_STORAGE_LOCATION" equals "INTERNAL_STORAGE"; any other
 * value, including null, means the secondary card. Apart from a logger the class holds no state,
 * and collectLogs is the one caller of mergeCrashLogs, which builds the second file it returns.
 */
package com.melsatra.insta360air.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.protobuf.PBExtraData;
import com.melsatra.insta360.arutils.protobuf.PBExtraDataOperator;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.Recommend.DailyRecommend;
import com.melsatra.insta360air.model.Recommend.DailyRecommendItem;
import com.melsatra.insta360air.model.Recommend.DailyRecommendPairItem;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.camera.setting.CaptureResolution;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilter;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilterHefe;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilterHudsun;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilterInkwell;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilterRise;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilterSierra;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilterSketch;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilterSutro;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilterWalden;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilterXproii;
import com.melsatra.insta360air.service.meta.upgrade.FirmwareVersionComparator;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.nativeutils.Log;
import com.xiaoleilu.hutool.SecureUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.rajawali3d.math.Matrix4;

public class SystemUtils {

    /**
     * Shared logger, used only by mediaCenterScanFile; other methods fetch loggers by name where
     * they log.
     */
    private static final Logger sLogger = Logger.getLogger(SystemUtils.class);

    /**
     * "12345" ==> "1***5"
     * "12"    ==> "1***2"
     * "1"     ==> "1***1"
     * ""      ==> "***"
     */
    public static String getThirdLoginAbbrBindName(String str) {
        // Two or more characters keep the first and last one around the mask; a single character
        // is used on both sides, so "a" becomes "a***a".
        if (str.length() > 1) {
            str = str.substring(0, 1) + "***"
                    + str.substring(str.length() - 1, str.length());
        } else if (str.length() > 0) {
            str = str.substring(0, 1) + "***" + str.substring(0, 1);
        } else {
            str = "***";
        }
        return str;
    }

    /**
     * Decides whether the default app storage lives on the phone's built-in storage. With no
     * secondary volume the answer is always true; otherwise it checks whether the app directory on
     * the first external files entry sits under Environment's external storage root.
     */
    public static boolean isDefaultSystemStorageInternal() {
        if (!isSecondaryStorageAvailable()) {
            return true;
        } else {
            String primaryRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String primaryAppPath = ((Context) Singleton.get(AirApplication.class)).getExternalFilesDirs(null)[0].getAbsolutePath();
            return primaryAppPath.startsWith(primaryRootPath);
        }
    }

    /**
     * get phone storage root path, include internal SD card and external SD card(if exist)
     *
     * @return: Array of String, like ["/storage/emulated/0", "/storage/B142-1CDA"] or ["/storage/emulated/0"]
     */
    private static String[] getAllStorageRootPaths() {
        try {
        StorageManager sm = (StorageManager) AirApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);

            String[] paths = null;
        try {
            // StorageManager.getVolumePaths is not called directly but found by name through
            // reflection; if the lookup or the call throws, the failure is logged and null is
            // returned.
            paths = (String[]) sm.getClass().getMethod("getVolumePaths").invoke(sm);
        } catch (Exception e) {
                Logger.getLogger(SystemUtils.class).e("invoke StorageManager.getVolumePaths() fail");
        }
        return paths;
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * getExternalFilesDirs gives one entry per mounted volume, and an entry can be null when a
     * volume is unavailable, so a second entry that is present and non-null is taken to mean a
     * usable removable card.
     */
    public static boolean isSecondaryStorageAvailable() {
        File[] aStoragePath = ((Context) Singleton.get(AirApplication.class)).getExternalFilesDirs(null);
        return aStoragePath.length > 1 && aStoragePath[1] != null;
    }

    public static String getInternalRootPath() {
        // Index 0 of the reflected volume list is taken as the built-in storage root, so this
        // depends on getAllStorageRootPaths having returned a non-empty array.
        return getAllStorageRootPaths()[0];
    }

    public static String getPrimaryStorageAppPath() {
        return ((Context) Singleton.get(AirApplication.class)).getExternalFilesDirs(null)[0].getAbsolutePath();
    }

    public static String getSecondaryStorageAppPath() {
        // Returns the app's own files directory on the second volume, or an empty string when no
        // second volume is usable.
        return isSecondaryStorageAvailable() ? ((Context) Singleton.get(AirApplication.class)).getExternalFilesDirs(null)[1].getAbsolutePath() : "";
    }

    public static String getCurrentStoragePath() {
        // The internal case gives the volume root, not the app directory, while the external case
        // gives the app directory on the card; with no card it gives an empty string.
        return "INTERNAL_STORAGE".equals(AppValue.get("SETTING_STORAGE_LOCATION")) ? getInternalRootPath() : (isSecondaryStorageAvailable() ? getSecondaryStorageAppPath() : "");
    }

    /**
     * Unit:B
     */
    public static long getPrimaryStorageAvailableSize() {
        // Measures the whole first volume from the reflected root path; the result is available
        // blocks times block size, in bytes.
        StatFs sf = new StatFs(getAllStorageRootPaths()[0]);
        long blockSize = sf.getBlockSizeLong();
        long availableBlocks = sf.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    public static long getPrimaryStorageTotalSize() {
        StatFs sf = new StatFs(getAllStorageRootPaths()[0]);
        long blockSize = sf.getBlockSizeLong();
        long totalBlocks = sf.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    public static long getSecondaryStorageAvailableSize() {
        if (isSecondaryStorageAvailable()) {
            // Index 1 of the reflected volume list is read here, while the availability check
            // looks at getExternalFilesDirs, so the two lists are assumed to list volumes in the
            // same order.
            StatFs sf = new StatFs(getAllStorageRootPaths()[1]);
            long blockSize = sf.getBlockSizeLong();
            long availableBlocks = sf.getAvailableBlocksLong();
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    public static long getSecondaryStorageTotalSize() {
        if (isSecondaryStorageAvailable()) {
            StatFs sf = new StatFs(getAllStorageRootPaths()[1]);
            long blockSize = sf.getBlockSizeLong();
            long totalBlocks = sf.getBlockCountLong();
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }

    public static long getCurrentStorageAvailableSize() {
        // Follows the same storage setting as getCurrentStoragePath; when the card is chosen but
        // absent, the secondary getter returns 0.
        return "INTERNAL_STORAGE".equals(AppValue.get("SETTING_STORAGE_LOCATION")) ? getPrimaryStorageAvailableSize() : getSecondaryStorageAvailableSize();
    }

    public static long getCurrentStorageTotalSize() {
        return "INTERNAL_STORAGE".equals(AppValue.get("SETTING_STORAGE_LOCATION")) ? getPrimaryStorageTotalSize() : getSecondaryStorageTotalSize();
    }

    public static long getAvailableSize(String path) {
        // StatFs on an arbitrary path reports the volume that holds the path, so any directory on
        // a volume gives that volume's free bytes.
        StatFs sf = new StatFs(path);
        long blockSize = sf.getBlockSizeLong();
        long availableBlocks = sf.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * @return size / 1024 if unit is KB; size / 1024 / 1024 if unit is MB; size / 1024 / 1024 / 1024 if unit is GB
     */
    public static float convertStorageUnit(long size, StorageUnit unit) {
        float value = (float) size;
        // The cases fall through on purpose: GB divides three times, MB twice, KB once. For
        // example 3,221,225,472 bytes in GB gives 3221225472 / 1024 / 1024 / 1024 = 3.0.
        switch (unit) {
            case GB:
                value = value / 1024f;
            case MB:
                value = value / 1024f;
            case KB:
                value = value / 1024f;
        }
        return value;
    }

    public static String formatFileSize(long size) {
        String sizeStr;
        // Each unit step divides by 1024; B, K and M values are truncated to whole numbers, GB
        // keeps two decimals. For example 5,000,000 gives about 4882.8K, then 4.77M, shown as
        // "4M"; 1,610,612,736 gives "1.50G".
        if (size < 1024) {
            sizeStr = size + "B";
        } else {
            float sizeKb = size / 1024f;
            if (sizeKb < 1024) {
                sizeStr = (int) sizeKb + "K";
            } else {
                float sizeMb = sizeKb / 1024f;
                if (sizeMb < 1024) {
                    sizeStr = (int) sizeMb + "M";
                } else {
                    float sizeGb = sizeMb / 1024f;
                    DecimalFormat decimalFormat = new DecimalFormat("#.00");
                    sizeStr = decimalFormat.format(sizeGb) + "G";
                }
            }
        }
        return sizeStr;
    }

    /**
     * Get physical screen size
     *
     * @return int[] size = {width, height}
     */
    public static int[] getScreenSize() {
        // Reads the display through the topmost activity of ActivityStack; with no activity on the
        // stack, {0, 0} is returned, so callers must handle zero sizes.
        ActivityStack activityStack = (ActivityStack) Singleton.get(ActivityStack.class);
        Activity activity = activityStack.getTopActivity();
        if (activity != null) {
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            return new int[]{point.x, point.y};
        } else {
            return new int[]{0, 0};
        }
    }

    /**
     * Get logic screen size, exclude navigation bar
     *
     * @return int[] size = {width, height}
     */
    public static int[] getApplicationSize() {
        ActivityStack activityStack = (ActivityStack) Singleton.get(ActivityStack.class);
        Activity activity = activityStack.getTopActivity();
        if (activity != null) {
            Rect outRect1 = new Rect();
            // The visible display frame excludes system bars drawn over the window, which is why
            // this can be smaller than getScreenSize.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
            return new int[]{outRect1.width(), outRect1.height()};
        } else {
            return new int[]{0, 0};
        }
    }

    public static void openPurchaseLink(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // Opens the purchase address held in the url_purchase string resource with a plain VIEW
        // intent, so the system picks the handling app.
        Uri content_url = Uri.parse(activity.getString(R.string.url_purchase));
        intent.setData(content_url);
        activity.startActivity(intent);
    }


    public static void openApp(Context context, String appPackageName) {
        PackageManager pm = context.getPackageManager();
        // Starts whatever activity the package declares as its launcher entry.
        Intent intent = pm.getLaunchIntentForPackage(appPackageName);
        context.startActivity(intent);
    }

    public static File getLogoCacheFolder() {
        // The cache folder is created on first use; mkdir makes only the last level, so the
        // primary app directory must already exist.
        File logoCacheFolder = new File(getPrimaryStorageAppPath() + "/logoCache/");
        if (!logoCacheFolder.exists()) {
            logoCacheFolder.mkdir();
        }
        return logoCacheFolder;
    }

    public static File getAvatarCacheFolder() {
        File avatarCacheFolder = new File(getPrimaryStorageAppPath() + "/avatarCache/");
        if (!avatarCacheFolder.exists()) {
            avatarCacheFolder.mkdir();
        }
        return avatarCacheFolder;
    }

    public static int getBatteryPercent() {
        // register a receiver only to read the sticky battery changed broadcast
        BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        AirApplication airApplication = (AirApplication) Singleton.get(AirApplication.class);
        Context context = airApplication.getApplicationContext();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the last
        // battery intent at once; the receiver is removed straight away because only that return
        // value is needed.
        Intent batteryInfo = context.registerReceiver(mBatteryInfoReceiver, batteryFilter);
        context.unregisterReceiver(mBatteryInfoReceiver);

        int level = batteryInfo.getExtras().getInt("level");// get power
        int scale = batteryInfo.getExtras().getInt("scale");// get scale
        // level and scale are integers, so the percent is truncated; level 3 with scale 4 gives
        // 300 / 4 = 75.
        int batteryPercent = level * 100 / scale;

        return batteryPercent;
    }

    public static File getFwAirBootDir() {
        AirApplication airApplication = (AirApplication) Singleton.get(AirApplication.class);
        Context context = airApplication.getApplicationContext();
        File externalStoragePublicDir = Environment.getExternalStorageDirectory();
        // The folder is placed under the public external storage root, named by the
        // app_download_folder resource plus an "AirBoot" subfolder; mkdirs also creates any
        // missing parents.
        File appDownloads = new File(externalStoragePublicDir, context.getResources().getString(R.string.app_download_folder) + File.separator + "AirBoot");
        if (!appDownloads.exists()) {
            appDownloads.mkdirs();
        }
        return appDownloads;
    }

    /**
     * @return true if the camera is not ready, the given version is null, or the current firmware version
     * is the same as or later than the given version; false otherwise
     */
    public static boolean isFirmwareLaterThan(String withFirmwareVersion) {
        AirCamera camera = AirCamera.getInstance();
        if (!camera.isReady() || withFirmwareVersion == null) {
            return true;
        } else {
            String localFirmwareVersion = camera.getCameraInfo().mFirmwareVersionName;
            // The comparator's result at or above zero means the camera's firmware is equal to or
            // newer than the given version.
            return new FirmwareVersionComparator().compare(localFirmwareVersion, withFirmwareVersion) >= 0;
        }
    }

    public static boolean isSettingAutoRotateON() {
        int screenchange = 0;
        try {
            // A missing ACCELEROMETER_ROTATION setting leaves the value at 0, so auto-rotate is
            // then reported as off.
            screenchange =
                    Settings.System.getInt(AirApplication.getInstance().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return screenchange != 0;
    }

    public static String getLocalIpAddress() {
        try {
            // Walks every network interface and returns the first address that is not loopback, in
            // the order the system enumerates them; it may be an IPv6 address. Returns null if
            // none is found or the interface list can't be read.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static void saveAntiShakeEnabled(String videoPath, boolean antiShakeEnabled) {
        PBExtraDataOperator pbOperator = new PBExtraDataOperator(videoPath);
        PBExtraData extraData = null;
        try {
            // The protobuf extra data is read from the video file, its gyro "isApply" flag is set,
            // and the whole record is committed back; if reading fails the file is left unchanged.
            extraData = pbOperator.getPBExtraData();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (extraData != null) {
            extraData.gyrodata.isApply = antiShakeEnabled;
            pbOperator.commit(extraData);
        }
    }

    public static void mediaCenterScanFile(String filePath) {
        sLogger.d("mediaCenterScanFile " + filePath);
        MediaScannerConnection.scanFile(AirApplication.getInstance(), new String[]{filePath}, null, null);
    }

    public static boolean isLocalSupport3k() {
        JSONArray jsonArray;

        // "SUPPORT_3K" holds a JSON array of phone model names; an empty or absent value acts as
        // an empty list, which makes the answer false.
        String data = AppValue.get("SUPPORT_3K");
        if (TextUtils.isEmpty(data)) {
            jsonArray = new JSONArray();
        } else {
            jsonArray = JSON.parseArray(data);
        }
        String phoneModel = Build.MODEL;
        Logger.getLogger("compatibility_3k").d("phoneModel", phoneModel);
        Logger.getLogger("compatibility_3k").d("phoneModel", "---------------array:" + jsonArray);
        for (int i = 0; i < jsonArray.size(); i++) {
            String model = jsonArray.getString(i);
            // Matching is exact and case sensitive against Build.MODEL, so a model listed with
            // different spelling or case is not treated as supported.
            if (phoneModel.equals(model)) {
                return true;
            }
        }
        return false;
    }

    public static boolean is3KMp4(String path) {
        // A file counts as 3K only when it ends in .mp4 and its metadata width and height both
        // equal the CAPTURE_3K resolution; the metadata is read before the extension is checked.
        ARMetadata ARMetadata = getARMetadata(path);
        return (path.toLowerCase().endsWith(".mp4") &&
                (ARMetadata.getWidth() == CaptureResolution.CAPTURE_3K.mWidth &&
                        ARMetadata.getHeight() == CaptureResolution.CAPTURE_3K.mHeight));
    }

    public static boolean isJpeg(String path) {
        return path.toLowerCase().endsWith(".jpg")
                || path.toLowerCase().endsWith(".jpeg");
    }

    public static boolean isJpegOrPng(String path) {
        return path.toLowerCase().endsWith(".jpg")
                || path.toLowerCase().endsWith(".jpeg")
                || path.toLowerCase().endsWith(".png");
    }

    public static boolean isJpegOrPngOrInsp(String path) {
        return path.toLowerCase().endsWith(".png")
                || path.toLowerCase().endsWith(".jpg")
                || path.toLowerCase().endsWith(".jpeg")
                || path.toLowerCase().endsWith(".insp");
    }

    public static boolean isMp4OrInsv(String path) {
        return path.toLowerCase().endsWith(".mp4")
                || path.toLowerCase().endsWith(".insv");
    }

    public static ARMetadata getARMetadata(String path) {
        // Image extensions (png, jpg, jpeg, insp) are read as IMAGE sources; every other path,
        // including unknown extensions, is read as VIDEO.
        return isJpegOrPngOrInsp(path) ? ARMetadataRetriever.getInstance().getARMetadata(path, SOURCE_TYPE.IMAGE) :
                ARMetadataRetriever.getInstance().getARMetadata(path, SOURCE_TYPE.VIDEO);
    }

    /**
     * Length in seconds of the video an export of the source gives; 0 for a photo.
     */
    public static long getEstimatedExportDuration(String sourcePath) {
        return isMp4OrInsv(sourcePath) ? getARMetadata(sourcePath).getDurtation() : 0;
    }

    /**
     * Bytes an export of the source to the target is expected to take, for the free space check:
     * the source's size for a photo, its bitrate over its length for a video.
     */
    public static int getEstimatedExportSize(ShareTarget shareTarget, String sourcePath) {
        long size;
        if (isMp4OrInsv(sourcePath)) {
            ARMetadata metadata = getARMetadata(sourcePath);
            // Bitrate times length divided by 8 turns bits into bytes; for example 8,000,000 bits
            // per second over 60 seconds gives 60,000,000 bytes. The result is capped at
            // Integer.MAX_VALUE before the cast so large videos don't wrap to negative values.
            size = metadata.getBitrate() * metadata.getDurtation() / 8;
        } else {
            size = new File(sourcePath).length();
        }
        return (int) Math.min(size, Integer.MAX_VALUE);
    }

    /**
     * The day groups' items in display order.
     */
    public static List<DailyRecommendItem> getDailyRecommendItems(List<DailyRecommend> dailyRecommends) {
        List<DailyRecommendItem> items = new ArrayList<>();
        // Flattens day groups, then pair items, then their items, keeping the nested order.
        for (DailyRecommend dailyRecommend : dailyRecommends) {
            for (DailyRecommendPairItem pairItem : dailyRecommend.getPairItems()) {
                items.addAll(pairItem.getItems());
            }
        }
        return items;
    }

    public static boolean isPanoramaJpegOrMp4(File file) {
        boolean isPanoramaJpegOrMp4 = false;
        try {
            // The file is wrapped as a source so the metadata reader learns whether it is an image
            // or a video; any failure while creating the source or reading metadata is swallowed
            // and yields false.
            ISource source = SourceFactory.createSourceFromFile(file);
            ARMetadata ARMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(),
                    source.getType());
            int width = ARMetadata.getWidth();
            int height = ARMetadata.getHeight();
            // is panorama jpeg or mp4
            if (width * 1f / height == 2f) {
                isPanoramaJpegOrMp4 = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPanoramaJpegOrMp4;
    }

    public static String getFileNameMd5(String filePath, Matrix4 matrix4) {
        File file = new File(filePath);
        String filename = file.getName();
        String fileSize = String.valueOf(file.length());
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(filePath);
        ExtraDataOperator.Data.ExtraData extraData = data.getExtraData();
        String extraDataStr = extraData.toString();
        // The hash input joins file name, byte length, the extra data's text form and, when given,
        // the matrix's text form, so a change in any of them gives a different key.
        String all = filename + fileSize + extraDataStr;
        if (matrix4 != null) {
            all += matrix4.toString();
        }
        return SecureUtil.md5(all, "UTF-8");
    }

    public static String getNextDate(String nextDateString) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (nextDateString != null) {
            try {
                // Steps back exactly one day from the parsed date, as 24 hours in milliseconds; a
                // null or unparsable input falls through to today's date.
                Date date = new Date(formatter.parse(nextDateString).getTime() - 24 * 3600 * 1000);
                nextDateString = formatter.format(date);
                return nextDateString;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Date date = new Date();
        nextDateString = formatter.format(date);
        return nextDateString;
    }

    public static String getPreDate(String nextDateString, int position) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (nextDateString != null) {
            try {
                // Moves forward position + 1 days, so position 0 gives the following day and
                // position 2 three days later. The 24L keeps the product in long; in int it would
                // overflow once position reaches 24, since 86,400,000 times 25 exceeds
                // 2,147,483,647.
                Date date = new Date(formatter.parse(nextDateString).getTime() + 24L * 3600 * 1000 * (position + 1));
                nextDateString = formatter.format(date);
                return nextDateString;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Date date = new Date();
        nextDateString = formatter.format(date);
        return nextDateString;
    }

    /**
     * 判断两个date是否为同一天
     */
    public static boolean isSameDate(Date date1, Date date2) {
        // Both calendars use the default time zone and locale, so two instants are the same day
        // only as seen in the device's current zone.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

        return isSameDate;
    }

    public static String getSystemLanguage() {
        // Returns only the language code of the current configuration locale, without country.
        Locale locale = AirApplication.getInstance().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language;
    }

    public static int dp2px(float dpValue) {
        // applyDimension scales by the display density and the cast truncates; 16 dp at density
        // 1.5 gives 24, and 10.7 px becomes 10.
        final float dp2px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, AirApplication.getInstance().getResources().getDisplayMetrics());
        return (int) dp2px;
    }

    public static int sp2px(final float spValue) {
        final float sp2px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spValue, AirApplication.getInstance().getResources().getDisplayMetrics());
        return (int) sp2px;
    }

    public static String getFormattedTime(long currentPosition){
        // Milliseconds become whole seconds, then minutes and seconds each padded to two digits;
        // minutes are not capped, so 3,725,000 ms gives "62:05".
        long timeInSecond = currentPosition / 1000;
        StringBuilder sb = new StringBuilder();

        String timeMinute = "" + timeInSecond / 60;
        if (timeMinute.length() == 1){
            timeMinute = "0" + timeMinute;
        }
        sb.append(timeMinute);
        sb.append(":");
        String timeSecond = "" + timeInSecond % 60;
        if (timeSecond.length() == 1){
            timeSecond = "0" + timeSecond;
        }
        sb.append(timeSecond);

        return sb.toString();
    }


    public static String getFormattedTime(long currentPosition, long duration){
        // Joins position and duration as "mm:ss/mm:ss".
        return getFormattedTime(currentPosition) + "/" + getFormattedTime(duration);
    }

    public static String getLikeCountFormatted(int likeCount){
        String likeCountFormatted;
        // Zero shows the "like" label instead of a number; 10,000 up to 98,999 shows truncated
        // thousands, so 12,345 becomes "12k"; from 99,000 on the text is fixed at "99k+".
        if (likeCount == 0){
            likeCountFormatted = StrKit.getString(R.string.like);
        } else if (likeCount < 10000){
            likeCountFormatted = "" + likeCount;
        } else if (likeCount < 99000){
            likeCountFormatted = (likeCount / 1000) + "k";
        } else {
            likeCountFormatted = "99k+";
        }
        return likeCountFormatted;
    }

    public static String getShareSource(String source) {
        // Maps known source ids to display names; any other id gets the unknown-camera string
        // resource.
        return source.equals("nano") ? "Insta360 Nano" :
                source.equals("air") ? "Insta360 Air" :
                        source.equals("air_huawei") ? "Honor VR Camera" :
                                source.equals("air_nubia") ? "NeoAir" :
                                        StrKit.getString(R.string.selection_camera_unknown);
    }

    /**
     * delete file or recursively delete directory
     */
    public static void fullDelete(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                // Children are removed first because File.delete can't remove a directory that
                // still has entries.
                for (File file1 : files) {
                    fullDelete(file1);
                }
                file.delete();
            }
        }
    }

    public static String readFileContent(File file) {
        BufferedReader reader = null;
        try {

            reader = new BufferedReader(new FileReader(file));
            String line;
            String allLine = "";
            // readLine strips line endings and lines are joined with nothing between them, so the
            // result has no line breaks. Any exception returns null; the reader is closed in every
            // case.
            while ((line = reader.readLine()) != null) {

                allLine = allLine + line;
            }
            return allLine;
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return null;
    }

    public static void writeFileContent(File file, String content) {
        PrintWriter printWriter = null;
        try {
            // Parent folders are created first and an existing file is deleted, so the file always
            // ends up holding only the new content. Errors are printed and swallowed, and
            // PrintWriter itself does not throw on write errors.
            file.getParentFile().mkdirs();
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            printWriter = new PrintWriter(file);
            printWriter.print(content);
        } catch (Exception e) {
            System.out.println("zxz: " + e);
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

    public static String getTimeStringByTimeMilli(long timeMilli) {
        long timeSecond = timeMilli / 1000;
        long minute = timeSecond / 60;
        long second = timeSecond % 60;

        // Same "mm:ss" shape as getFormattedTime: 65,000 ms gives "01:05".
        return (minute < 10 ? ("0" + minute) : ("" + minute)) + ":" + (second < 10 ? ("0" + second) : ("" + second));
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the framework's status bar dimension by name; if the platform has no such
        // resource the height is 0.
        int resourceId = AirApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = AirApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getNavigationBarHeight() {
        Resources resources = AirApplication.getInstance().getResources();
        // Returns a height only when the framework says a navigation bar is shown and defines its
        // height; otherwise 0.
        int resIdShow = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean showNavigationBar = false;
        if (resIdShow > 0) {
            showNavigationBar = resources.getBoolean(resIdShow);
        }
        int navigationbarHeight = 0;
        if (showNavigationBar) {
            int resIdNavigationBar = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resIdNavigationBar > 0) {
                navigationbarHeight = resources.getDimensionPixelSize(resIdNavigationBar);
            }
        }
        return navigationbarHeight;
    }

    public static int getHeaderBarHeight() {
        return AirApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.header_bar_height);
    }

    // Get unique device id built from build properties and serial
    public static String getCustomizedDeviceID(){
        // Each Build field contributes its length modulo 10 as one digit, so with the "35" prefix
        // the string is 15 characters. It changes only when those build fields change.
        String m_szDevIDShort = "35" +
                Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                Build.USER.length()%10 ; //13 digits

        String m_szAndroidID = "";
        try {
            String serial = Build.SERIAL;

            // The UUID takes the prefix's hash as its high bits and the serial's hash as its low
            // bits; both int hashes are sign-extended to long.
            UUID deviceUuid = new UUID(
                    m_szDevIDShort.hashCode(), ((long)serial.hashCode()));
            m_szAndroidID = deviceUuid.toString();
        } catch (Exception e) {
            // If reading the serial throws, a fixed string replaces it, so the id then depends on
            // the build fields alone.
            String localSerial = "serial";
            UUID deviceUuid = new UUID(
                    m_szDevIDShort.hashCode(), ((long)localSerial.hashCode()));
            m_szAndroidID = deviceUuid.toString();
        }
        return m_szAndroidID;
    }


    /**
     * @return the collected log and the merged latest crash logs
     */
    public static File[] collectLogs(){
        File airlog = new File(Environment.getExternalStorageDirectory() + "/Insta360Air/crashlog/instalog/collect.log");
        // Any earlier collect.log is removed first, so a failed native collection leaves no stale
        // file in the returned array.
        airlog.delete();
        try {
            // The native logger writes the collected log to that path, given 2*1024*1024 as its
            // size argument; on IOException the partial file is removed.
            Log.collectLog(Environment.getExternalStorageDirectory() + "/Insta360Air/crashlog/instalog/collect.log", 2*1024*1024);
        } catch (IOException e) {
            airlog.delete();
        }

        File instalog = new File(Environment.getExternalStorageDirectory() + "/Insta360Air/crashlog/");
        if(!instalog.exists()){
            instalog.mkdirs();
        }

        // Only files directly in the crashlog folder whose names start with "crash" and end with
        // ".log" are picked; the merged crash.log lives in the instalog subfolder, so it is never
        // picked up itself.
        File[] files = instalog.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("crash") && name.endsWith(".log");
            }
        });
        // Arrays.asList is backed by the array, so sorting the list reorders the array in place.
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Newest files sort first. Files with the same modification time compare as equal.
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        } );

        // Keeps at most the five newest crash logs; with none found, an empty array is merged and
        // crash.log ends up empty.
        int n = Math.min(5, fileList.size());
        File[] files5 = new File[n];
        for (int i=0; i<n; i++) {
            files5[i] = fileList.get(i);
        }
        File airLog = mergeCrashLogs(files5);
        // The first element is the collected log, which may not exist if collection failed; the
        // second is the merged crash file.
        File[] logs = new File[]{airlog, airLog};
        return logs;
    }

    private static File mergeCrashLogs(File[] files5) {

        // The merged file is recreated empty on each call, so it never carries content from an
        // earlier merge.
        File airlog = new File(Environment.getExternalStorageDirectory() + "/Insta360Air/crashlog/instalog//crash.log");
        if(airlog.exists()){
            airlog.delete();
        }
        try {
            airlog.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            OutputStream outputStream = new FileOutputStream(airlog, true);
            InputStream in = null;
            byte[] buffer = new byte[1024];
            // Copies each input whole in 1 KB chunks, in the order given (newest first from
            // collectLogs), with a blank line after each; an IOException stops the merge and
            // leaves what was already written.
            for (int i=0; i<files5.length; i++) {
                in = new FileInputStream(files5[i].getAbsolutePath());
                int readLen;
                while ((readLen = in.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readLen);
                }
                outputStream.write("\n\n".getBytes());
                outputStream.flush();
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return airlog;
    }

    public static String getStandardTime(long timestamp){
        // Formats in the device's default time zone as "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(timestamp));
    }

    /**
     * Units for convertStorageUnit; each step is a factor of 1024.
     */
    public enum StorageUnit {
        KB, MB, GB;
    }

    public static List<StyleFilter> getSupportedStyleFilterList() {
        ArrayList<StyleFilter> styleFilterList = new ArrayList<>();
        styleFilterList.add(StyleFilterSketch.getInstance());
        styleFilterList.add(StyleFilterRise.getInstance());
        styleFilterList.add(StyleFilterHudsun.getInstance());
        styleFilterList.add(StyleFilterXproii.getInstance());
        styleFilterList.add(StyleFilterWalden.getInstance());
        styleFilterList.add(StyleFilterInkwell.getInstance());
        styleFilterList.add(StyleFilterSierra.getInstance());
        styleFilterList.add(StyleFilterHefe.getInstance());
        styleFilterList.add(StyleFilterSutro.getInstance());

        // The nine filters are sorted by StyleFilter's own ordering, then Original is put at index
        // 0 so it always comes first whatever the sort gives.
        Collections.sort(styleFilterList);

        styleFilterList.add(0, StyleFilterOriginal.getInstance());

        return styleFilterList;
    }

    public static void setStyleFilterLastestUsed(StyleFilter styleFilter) {
        // Stamps the filter with the current time in milliseconds.
        styleFilter.setLastUsedTime(new Date().getTime());
    }

    public static List<Integer> getSupportedBeautyFilterLevelList(){
        // Arrays.asList gives a fixed-size list, so callers can't add or remove levels.
        return Arrays.asList(0, 1, 2, 3, 4, 5);
    }

    public static Bitmap getBitmapFromResId(int resourceId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and has no alpha, so transparent areas of the resource
        // are lost.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        Bitmap bmp = BitmapFactory.decodeStream(AirApplication.getInstance().getResources().openRawResource(resourceId), null, opt);
        return bmp;
    }

    public static boolean isPackageAvailable(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // Scans every installed package and compares names ignoring case.
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    public static String getShareThumbnailPath(){
        // Created on first use under the primary app directory; only the last folder level is
        // made.
        File shareThumbnailCacheFolder = new File(getPrimaryStorageAppPath() + "/shareThumbnailCache/");
        if (!shareThumbnailCacheFolder.exists()) {
            shareThumbnailCacheFolder.mkdir();
        }
        return shareThumbnailCacheFolder.getAbsolutePath();
    }

    public static int getAppVersionCode(){
        // -1 means the app's own package info could not be read.
        int versionCode = -1;
        Context context = AirApplication.getInstance();
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getAppVersionName(){
        String versionName = null;
        Context context = AirApplication.getInstance();
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static long getFileSize(File file) {
        long size = 0;
        // Sums file lengths recursively; a missing path counts as 0 and an empty folder as 0.
        if (!file.exists()) {
            size = 0;
        } else if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                size += getFileSize(f);
            }
        } else {
            size = file.length();
        }
        return size;
    }

    public static String generateKeyByUrl(String url) {
        // Use the MD5 of the url as key
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; the 16-byte digest becomes a
            // 32-character hex key. If MD5 is unavailable, the decimal hashCode of the url is used
            // instead, which is shorter and can collide.
            mDigest.update(url.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(url.hashCode());
        }
        return cacheKey;
    }

    public static String bytesToHexString(byte[] bytes) {

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
            // "ffffffff"; single-digit values get a leading zero, so 10 gives "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static void cropViewByCornerRadius(View view, int cornerRadius) {
        // Rounded clipping needs outlines, which need Lollipop; on older systems the view is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The radius is given in dp and converted on each outline request, and the
                        // outline always spans the view's current size.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dp2px(cornerRadius));
                    }
                }
            };
            view.setOutlineProvider(viewOutlineProvider);
            view.setClipToOutline(true);
            // For view groups, children are clipped too.
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setClipChildren(true);
            }
        }
    }

    // decode bounds only to read the size of a drawable resource
    public static int[] getResourceWidthAndHeight(int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), resourceId, options);
        // If the resource can't be decoded, these stay at -1.
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        return new int[] {imageWidth, imageHeight};
    }

    public static CropRect getWatermarkRect(int targetWidth, int targetHeight, int watermarkWidth, int watermartHeight) {
        final int TARGET_MARGIN_RIGHT = 50; // in 1792-wide design units
        final int TARGET_MARGIN_BOTTOM = 46; // in 1792-wide design units
        final int TARGET_WATERMARK_WIDTH = 280; // in 1792-wide design units
        // Margins and width are given in units of a 1792-wide design and scaled: right margin and
        // width by the target width, bottom margin by the target height; the height keeps the
        // watermark's own aspect. For a 3584 by 1792 target and a 560 by 140 mark this gives
        // margins 100 and 46, size 560 by 140, and the rect 2924, 1606, 3484, 1746.
        int targetMarginRight = targetWidth * TARGET_MARGIN_RIGHT / 1792;
        int targetMarginBottom = targetHeight * TARGET_MARGIN_BOTTOM / 1792;
        int targetWatermarkWidth = targetWidth * TARGET_WATERMARK_WIDTH / 1792;
        // Integer division truncates each value, and a watermark width of 0 throws
        // ArithmeticException.
        int targetWatermarkHeight = targetWatermarkWidth * watermartHeight / watermarkWidth;
        int left = targetWidth - targetWatermarkWidth - targetMarginRight;
        int top = targetHeight - targetWatermarkHeight - targetMarginBottom;
        int right = targetWidth - targetMarginRight;
        int bottom = targetHeight - targetMarginBottom;

        CropRect cropRect = new CropRect();
        cropRect.left = left;
        cropRect.top = top;
        cropRect.right = right;
        cropRect.bottom = bottom;
        return cropRect;
    }

    public static ArrayList<LocalWork> getLocalWorks(ArrayList<String> localWorksPath) {
        ArrayList<LocalWork> localWorks = new ArrayList<>();
        // One LocalWork per path, in the same order.
        for (String singleWorkPath : localWorksPath) {
            localWorks.add(new LocalWork(singleWorkPath));
        }
        return localWorks;
    }


    public static String getDeviceId(Context context) {
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the READ_PHONE_STATE permission the method returns null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return TelephonyMgr.getDeviceId();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static long getAvailMemory() {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) AirApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Free system memory in bytes as reported by ActivityManager.
        return mi.availMem;
    }

    public static long getTotalMemory() {// 获取android总内存大小
        ActivityManager am = (ActivityManager) AirApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Total system memory in bytes from the same MemoryInfo snapshot.
        return mi.totalMem;
    }

        public static String getDate() {
            // Colons separate the date parts as well as the time parts, giving "yyyy:MM:dd
            // HH:mm:ss" in the default locale.
            DateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return formatter.format(date);
    }

    public static String getDefaultTimeFormat(long time) {
        // Android Timestamp returns in milliseconds
        Date date = new Date(time);
        Date now = new Date();

        long timeInMillis = now.getTime() - time;

        SimpleDateFormat simpleDateFormat;
        // The Date getters use the local time zone. A different year always gets the full date and
        // time.
        if (date.getYear() != now.getYear()) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return simpleDateFormat.format(date);
        }

        if (date.getMonth() == now.getMonth() && date.getDate() == now.getDate()) {
            // The same day within the same month: up to one minute is "just now", up to five
            // minutes gives whole minutes (150,000 ms gives 2), later times show "HH:mm". A time
            // in the future also counts as "just now".
            if (timeInMillis <= 60000) {
                return AirApplication.getInstance().getString(R.string.just_now);
            } else if (timeInMillis > 60000 && timeInMillis <= 300000) {
                return AirApplication.getInstance().getString(R.string.mins_ago, (int) timeInMillis / 60000);
            } else {
                simpleDateFormat = new SimpleDateFormat("HH:mm");
                return simpleDateFormat.format(date);
            }
        } else if (date.getMonth() == now.getMonth() && now.getDate() - date.getDate() == 1) {
            simpleDateFormat = new SimpleDateFormat("HH:mm");
            return AirApplication.getInstance().getString(R.string.yesterday) + " " + simpleDateFormat.format(date);
        } else {
            simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
            return simpleDateFormat.format(date);
        }
    }
}
