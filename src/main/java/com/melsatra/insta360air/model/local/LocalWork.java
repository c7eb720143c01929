/*
 * Represents one gallery media file by its path and derives its kind, size, duration, creation
 * time and header label lazily, caching each in a field. Per-file metadata is read and written
 * through ExtraDataOperator, and getFileData caches the stored record. Editing follows a fixed
 * order: reset() or load() fills mInfo and mExtraData, the chained setters change them, and save()
 * writes the record back and refreshes the AR metadata. delete removes the file together with its
 * gyro sidecar and image-cache entries, and for samples also the sample configuration.
 */
package com.melsatra.insta360air.model.local;

import android.content.Context;
import android.location.Location;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.protobuf.PBExtraData;
import com.melsatra.insta360.arutils.protobuf.PBExtraDataOperator;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExifTools;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.AirSensorManager;
import com.melsatra.insta360air.service.meta.SampleManager;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.TimeKit;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LocalWork implements Serializable, Comparable {

    private File mFile;
    private String mFilePath;
    private String mHeaderTitle;
    /**
     * Size, duration and creation time use 0 to mean not yet computed, so a real value of 0 is
     * fetched again on every call.
     */
    private long mSize;
    private long mDuration;
    private long mCreateTime;
    private LocalWorkType mType;
    private ExtraDataOperator.Data mData;
    private static final int EXTRA_DATA_VERSION = 1;
    public static final Logger sLogger = Logger.getLogger(LocalWork.class);
    /**
     * These are staging objects for the setters. They stay null until reset or load runs, so one
     * of those must come before any setter or save.
     */
    private ExtraDataOperator.Data.Info mInfo;
    private ExtraDataOperator.Data.ExtraData mExtraData;

    /**
     * Only the path is stored here; getFile builds the File on demand.
     */
    public LocalWork(String filePath) {
        mFilePath = filePath;
        mSize = 0;
        mDuration = 0;
        mCreateTime = 0;
    }

    public LocalWork(File file) {
        this(file.getAbsolutePath());
        mFile = file;
    }

    public String getUrl() {
        return this.mFilePath;
    }

    public File getFile() {
        if (mFile == null) {
            mFile = new File(mFilePath);
        }
        return mFile;
    }

    public LocalWorkType getType() {
        // The three fixed sample paths are tested before the extension checks, so a sample file is
        // classed as a sample whatever the extension checks would say. The result depends only on
        // the path and is cached after the first call.
        if (mType == null) {
            if (mFilePath.equals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Air/meta/sample/video_thumb.jpg")) {
                mType = LocalWorkType.SAMPLE_VIDEO_THUMB;
            } else if (mFilePath.equals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Air/meta/sample/video.mp4")) {
                mType = LocalWorkType.SAMPLE_VIDEO;
            } else if (mFilePath.equals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Air/meta/sample/photo.insp")) {
                mType = LocalWorkType.SAMPLE_PHOTO;
            } else if (SystemUtils.isJpegOrPngOrInsp(mFilePath)) {
                mType = LocalWorkType.NORMAL_PHOTO;
            } else if (SystemUtils.isMp4OrInsv(mFilePath)) {
                mType = LocalWorkType.NORMAL_VIDEO;
            } else {
                mType = LocalWorkType.UNKNOWN;
            }
        }
        return mType;
    }

    public enum LocalWorkType {
        UNKNOWN,
        NORMAL_VIDEO,
        NORMAL_PHOTO,
        SAMPLE_VIDEO_THUMB,
        SAMPLE_VIDEO,
        SAMPLE_PHOTO
    }

    public long getDuration() {
        long duration = 0;
        // Photos and unknown files fall through with 0. The sample thumbnail reports the duration
        // SampleManager gives for the sample video, and videos read theirs once from the AR
        // metadata.
        switch (getType()) {
            case SAMPLE_VIDEO_THUMB:
                duration = SampleManager.getInstance().getSampleVideoDuration();
                break;
            case SAMPLE_VIDEO:
            case NORMAL_VIDEO:
                if (mDuration == 0) {
                    mDuration = SystemUtils.getARMetadata(mFilePath).getDurtation();
                }
                duration = mDuration;
                break;
        }
        return duration;
    }

    public String getHeaderTitle(Context context) {
        // The label is computed once and then cached. The creation time decides it: today,
        // yesterday, or else a formatted date.
        if (TextUtils.isEmpty(mHeaderTitle)) {
            if (isSample()) {
                mHeaderTitle = context.getString(R.string.sample_title);
            }
            long time = getCreateTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);

            Calendar today = TimeKit.today();
            Calendar yesterday = TimeKit.yesterday();

            if (TimeKit.isSameDay(calendar, today)) {
                mHeaderTitle = context.getString(R.string.today);
            } else if (TimeKit.isSameDay(calendar, yesterday)) {
                mHeaderTitle = context.getString(R.string.yesterday);
            } else {
                String date;
                // For the language named by this literal the date is yyyy-MM-dd, with the year and
                // its dash cut when the year matches the current one, leaving MM-dd. Any other
                // language gets an English medium-style date.
                if (AirLanguageManager.getInstance().isCurrentLanguage("\u4e2d\u6587")) {
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    date = format.format(calendar.getTime());
                    if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                        date = date.substring(date.indexOf("-") + 1);
                    }
                } else {
                    date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(calendar.getTime());
                }
                mHeaderTitle = date;
            }
        }
        return mHeaderTitle;
    }

    public boolean isSample() {
        LocalWorkType type = getType();
        return type == LocalWorkType.SAMPLE_VIDEO_THUMB ||
                type == LocalWorkType.SAMPLE_VIDEO ||
                type == LocalWorkType.SAMPLE_PHOTO;
    }

    public boolean isSampleVideoThumb() {
        return getType() == LocalWorkType.SAMPLE_VIDEO_THUMB;
    }

    public boolean isVideo() {
        LocalWorkType type = getType();
        return type == LocalWorkType.SAMPLE_VIDEO ||
                type == LocalWorkType.NORMAL_VIDEO;
    }

    public boolean isPhoto() {
        LocalWorkType type = getType();
        return type == LocalWorkType.SAMPLE_PHOTO ||
                type == LocalWorkType.NORMAL_PHOTO;
    }

    public boolean isInUnPanoFolder() {
        // This is a path-prefix test, so it also matches files in subfolders, and it depends on
        // the storage path that is current at call time.
        String galleryProcessed = SystemUtils.getCurrentStoragePath() + "/Insta360Air/galleryProcessed/";
        return mFilePath.startsWith(galleryProcessed);
    }

    public long getCreateTime() {
        // The stored creation time wins. If it is absent or 0, the file's modification time is
        // used instead and, when a metadata record exists, written into that record and saved so
        // later reads find it. A missing file gives a modification time of 0, so the lookup
        // repeats on each call.
        if (mCreateTime == 0) {
            ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(mFilePath);
            if (data != null && data.getInfo() != null) {
                mCreateTime = data.getInfo().getCreationTime();
            }
            if (mCreateTime == 0) {
                long lastModified = getFile().lastModified();
                if (data != null && data.getInfo() != null) {
                    data.getInfo().setCreationTime(lastModified);
                    ExtraDataOperator.getInstace().save(getUrl());
                }
                mCreateTime = lastModified;
            }
        }
        return mCreateTime;
    }

    /**
     * Sort key of the gallery, newest first: the creation time.
     */
    public long getCompareKey() {
        return getCreateTime();
    }

    /**
     * Player title in portrait: the creation date and minute.
     */
    public String getTitle_portrait() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(getCreateTime());
    }

    /**
     * Player title in landscape, where there is room for the seconds and the file name.
     */
    public String getTitle_landscape() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(getCreateTime()) + "  " + getFile().getName();
    }

    public ExtraDataOperator.Data getFileData() {
        // The record is fetched once per instance and may be null; getSerial and getGps check for
        // that.
        if (mData == null) {
            mData = ExtraDataOperator.getInstace().getData(mFilePath);
        }
        return mData;
    }

    public String getSerial() {
        ExtraDataOperator.Data data = getFileData();
        if (data != null) {
            ExtraDataOperator.Data.Info info = data.getInfo();
            if (info != null) {
                return info.getSerialNumber();
            }
        }
        return null;
    }

    /**
     * Returns 0 for equal times, but never for non-LocalWork objects, so mixed lists break the
     * compareTo contract; sorts must not rely on such comparisons being symmetric.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        if (o instanceof LocalWork) {
            return Long.compare(getCreateTime(), ((LocalWork) o).getCreateTime());
        }
        return -1;
    }

    public long getSize() {
        long size;
        // The sample thumbnail reports the sample video's size. Other files cache their length,
        // and a missing file's length of 0 is read again on the next call.
        if (getType() == LocalWorkType.SAMPLE_VIDEO_THUMB) {
            size = SampleManager.getInstance().getSampleVideoFileSize();
        } else {
            if (mSize == 0) {
                mSize = getFile().length();
            }
            size = mSize;
        }
        return size;
    }

    /**
     * Runs in this order: the gyro sidecar (videos only), the memory and disk cache entries stored
     * under the image cache's key for this path, then the file itself. getType works from the path
     * alone, so it still gives the right type after the file is gone.
     */
    public void delete() {
        if (isVideo()) {
            File gyro = new File(mFilePath + ".gyro");
            if (gyro.exists()) {
                gyro.delete();
            }
        }

        String fileKey = ImageFetcher.getInstance().getFileKey(mFilePath);
        ImageFetcher.getInstance().getImageCache().clearMemoryCacheByKey(fileKey);
        File cacheFile = ImageFetcher.getInstance().getImageCache().getFileFromDiskCache(fileKey);
        if (cacheFile != null && cacheFile.exists()) {
            cacheFile.delete();
        }
        File file = new File(mFilePath);
        if (file != null && file.exists()) {
            file.delete();
        }

        // 还有配置文件需要删除
        LocalWorkType type = getType();
        if (type == LocalWorkType.SAMPLE_VIDEO_THUMB || type == LocalWorkType.SAMPLE_VIDEO) {
            SampleManager.getInstance().removeSampleVideoConfig();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two works are equal when their path strings match exactly, so different spellings of the
        // same file compare unequal.
        if (obj != null && obj instanceof LocalWork) {
            return getUrl().equals(((LocalWork) obj).getUrl());
        }
        return false;
    }

    public ExtraDataOperator.Data.Info.Gps getGps() {
        ExtraDataOperator.Data data = getFileData();
        if (data != null && data.getInfo() != null) {
            return data.getInfo().getGps();
        }
        return null;
    }

    public boolean hasOffset() {
        // Builds a fresh source from the path on every call; nothing is cached.
        ISource factory = SourceFactory.create(getUrl());
        return factory.hasOffset();
    }

    /**
     * Starts an edit from empty metadata with the Euler angles set to zero, discarding whatever
     * load or earlier setters staged.
     */
    public LocalWork reset() {
        mInfo = new ExtraDataOperator.Data.Info();
        mExtraData = new ExtraDataOperator.Data.ExtraData();
        ExtraDataOperator.Data.ExtraData.Euler euler = new ExtraDataOperator.Data.ExtraData.Euler();
        euler.setValues(0.0, 0.0, 0.0);
        mExtraData.setEuler(euler);
        return this;
    }

    /**
     * Starts an edit from the stored record, so getFileData must return a non-null record here.
     */
    public LocalWork load() {
        mInfo = getFileData().getInfo();
        mExtraData = getFileData().getExtraData();
        return this;
    }

    /**
     * A null location still stores an empty Gps object, which replaces any earlier one.
     */
    public LocalWork setGps(Location location) {
        ExtraDataOperator.Data.Info.Gps gps = new ExtraDataOperator.Data.Info.Gps();
        if (location != null) {
            gps.setAltitude(location.getAltitude());
            gps.setLatitude(location.getLatitude());
            gps.setLongitude(location.getLongitude());
        }

        mInfo.setGps(gps);

        return this;
    }

    public LocalWork setGyro(AirSensorManager.AirGyro gyro) {
        ExtraDataOperator.Data.Info.Gyro gyroData = new ExtraDataOperator.Data.Info.Gyro();
        gyroData.setAx(gyro.getAx());
        gyroData.setAy(gyro.getAy());
        gyroData.setAz(gyro.getAz());
        gyroData.setGx(gyro.getGx());
        gyroData.setGy(gyro.getGy());
        gyroData.setGz(gyro.getGz());
        mInfo.setGyro(gyroData);

        return this;
    }

    public LocalWork setGyroAutoEnabled(boolean gyroAuto) {
        mExtraData.setGyroEnabled(gyroAuto);

        return this;
    }

    public LocalWork setOffset(String offset) {
        mInfo.setOffset(offset);
        return this;
    }

    public LocalWork setSerial(String serial) {
        mInfo.setSerialNumber(serial);

        return this;
    }

    public LocalWork setFirmwareVersionName(String firmware) {
        mInfo.setFirmwareVersion(firmware);

        return this;
    }

    public LocalWork setCreationTime(long time) {
        mInfo.setCreationTime(time);

        return this;
    }

    public LocalWork setCameraType(String type) {
        mInfo.setCameraType(type);
        return this;
    }

    public LocalWork setIP(String ip) {
        mInfo.setIp(ip);
        return this;
    }

    public LocalWork setStyleFilter(String styleFilter) {
        mExtraData.setFilter(styleFilter);

        return this;
    }

    public LocalWork setBeautyFilterLevel(int level) {
        // Level 0 becomes "none" and any other level is appended to the prefix; for example, 3
        // gives "Beautify3".
        mExtraData.setBefilter(level == 0 ? "none" : "Beautify" + level);
        return this;
    }

    public LocalWork setRemovePurpleBoundary(boolean enable) {
        mExtraData.setRmPurple(enable);
        return this;
    }

    /**
     * Writes the staged objects into the cached record with version EXTRA_DATA_VERSION and
     * persists it. Only then does it refresh the AR metadata, so the retriever reads the updated
     * file. It requires reset or load first and a non-null record from getFileData.
     */
    public void save() {
        ExtraDataOperator.Data data = getFileData();
        data.setVersion(EXTRA_DATA_VERSION);
        data.setInfo(mInfo);
        data.setExtraData(mExtraData);

        ExtraDataOperator.getInstace().save(mFilePath);
        ARMetadataRetriever.getInstance().updateARMetadata(mFilePath);
    }

    public void setAntiShakeEnabled(boolean enabled) {
        // Edits the protobuf extra data directly, outside the mInfo/mExtraData staging and save.
        // If reading fails, the IOException is printed and nothing is written.
        PBExtraDataOperator operator = new PBExtraDataOperator(mFilePath);
        PBExtraData extraDada = null;
        try {
            extraDada = operator.getPBExtraData();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (extraDada != null) {
            extraDada.gyrodata.isApply = enabled;
            operator.commit(extraDada);
        }
    }

    public void saveExif(Location location, long uTCTime) {
        // A null location, or one with latitude and longitude both 0, writes only the time.
        // Otherwise latitude, longitude and altitude are written too, and the EXIF read back
        // afterwards is logged.
        if (location != null) {
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                ExifTools.saveExifInfoToFile(mFilePath, uTCTime);
            } else {
                ExifTools.saveExifInfoToFile(mFilePath, location.getLatitude(), location.getLongitude(), location.getAltitude(), uTCTime);
            }
        } else {
            ExifTools.saveExifInfoToFile(mFilePath, uTCTime);
        }

        sLogger.d("saveExif " + ExifTools.getExifInfoFromFile(mFilePath));
    }
}
