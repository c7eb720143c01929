/*
 * Reads and rewrites a JSON block of per-file metadata kept at the end of a media file, and holds
 * parsed copies in a per-path cache. The file ends with the JSON bytes, a 4-byte little-endian
 * length, the 4 version bytes and the 32-character marker: 40 trailer bytes in all. getData loads
 * through loadData, which calls readRawJson to find the trailer via findMarkerOffset and
 * readPayloadSize, then parses it with Gson and fills in defaults. save serializes the cached
 * Data, and writeExtraData truncates the old block before writing the new one. When bytes follow
 * the marker, readRawJson cuts them off and hands back the old JSON through WriteRepeatException.
 */
package com.melsatra.insta360.arutils.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;

public class ExtraDataOperator implements ExtraDataConstants {

    /**
     * The single shared instance; its cache is seen by every caller of getInstace.
     */
    private static ExtraDataOperator instance;

    /**
     * Checks for null outside the class lock and again inside it, so only the first callers wait
     * on the lock and only one instance is built.
     */
    public static ExtraDataOperator getInstace() {
        if (instance == null) {
            synchronized (ExtraDataOperator.class) {
                if (instance == null) {
                    instance = new ExtraDataOperator();
                }
            }
        }
        return instance;
    }

    private ExtraDataOperator() {
        dataCache = new HashMap<>();
    }

    private static Gson gson = new Gson();
    private HashMap<String, Data> dataCache;

    /**
     * Loads only on a cache miss. If loadData returns null, null is stored and the next call tries
     * again. On IOException nothing is stored, and the cached value, null, is returned.
     */
    public ExtraDataOperator.Data getData(String file) {
        if (dataCache.get(file) == null) {
            try {
                dataCache.put(file, loadData(file));
            } catch (IOException e) {
                Log.e("extra", "open file failed!! :" + file);
            }
        }
        return dataCache.get(file);
    }

    /**
     * Forces a reread from disk. The cached copy is removed first, so a failed load leaves the
     * path uncached rather than keeping stale data.
     */
    public void updateData(String file) {
        dataCache.remove(file);
        try {
            dataCache.put(file, loadData(file));
        } catch (IOException e) {
            Log.e("extra", "open file failed!! :" + file);
        }
    }

    /**
     * Replaces the cached copy without touching the file; save must be called afterwards for the
     * change to reach disk.
     */
    public void updateData(String file, Data data) {
        dataCache.remove(file);
        dataCache.put(file, data);
    }

    private ExtraDataOperator.Data loadData(String fileName) throws IOException {
        Data data = null;
        if (fileName.startsWith("/") || fileName.startsWith("file://")) {
            // From here on fileName is the plain path, so the metadata calls below receive it
            // rather than the URI form.
            fileName = filePath(fileName);
            String result = null;
            try {
                result = readRawJson(fileName);
            } catch (WriteRepeatException e) {
                ARMetadataRetriever.getInstance().updateARMetadata(fileName);
                result = e.mData;
                Log.e("WriteRepeatException", "fileName:" + fileName + " position:" + e.mPosition + " length:" + e.mLength + " \ndata:" + e.mData);
            }
            Insta360Log.i("extra", "result:" + result);
            if (result != null) {
                // Malformed JSON leaves data null, which then falls into the default-building
                // branch below if the file exists.
                try {
                    data = gson.fromJson(result, new TypeToken<Data>() {
                    }.getType());
                } catch (Exception e) {
                    Log.e("extra", "json error:" + fileName);
                    e.printStackTrace();
                }
            }
            // No usable block: a fresh Data is built with empty sub-objects, so callers can set
            // fields without null checks. The offset comes from ARMetadataRetriever using the type
            // that SourceFactory reports. A missing file still returns null.
            if (data == null && new File(fileName).exists()) {
                data = new Data();
                Data.ExtraData extraData = new Data.ExtraData();
                Data.ExtraData.Euler euler = new Data.ExtraData.Euler();
                extraData.setEuler(euler);
                data.setExtraData(extraData);
                Data.Info info = new Data.Info();
                Data.Info.Gps gps = new Data.Info.Gps();
                Data.Info.Gyro gyro = new Data.Info.Gyro();
                Data.Info.Orientation orientation = new Data.Info.Orientation();
                info.setGps(gps);
                info.setGyro(gyro);
                info.setOrientation(orientation);
                ISource source = SourceFactory.create(fileName);
                String offset = ARMetadataRetriever.getInstance().getOffset(fileName, source.getType());
                info.setOffset(offset);
                data.setInfo(info);
            } else if (data != null) {
                if (data.getExtraData() == null) {
                    data.setExtraData(new Data.ExtraData());
                }
                if (data.getExtraData().getEuler() == null) {
                    data.getExtraData().setEuler(new Data.ExtraData.Euler());
                }
                if (data.getInfo() == null) {
                    data.setInfo(new Data.Info());
                }
                if (data.getInfo().getGyro() == null) {
                    data.getInfo().setGyro(new Data.Info.Gyro());
                }
            }
        }
        return data;
    }

    /**
     * Writes the cached Data, loading it first if needed; nothing is written when getData returns
     * null. The length is counted in the JSON's default-charset bytes. Example: a 200-byte JSON is
     * followed by bytes 200,0,0,0, then 2,0,0,0, then the 32 marker characters, which adds 240
     * bytes to the file.
     */
    public void save(String fileName) {
        ExtraDataOperator.Data data = getData(fileName);
        if (data != null) {
            String json = gson.toJson(data);
            Insta360Log.i("extra", "write size: " + json.getBytes().length);
            int start = json.getBytes().length;
            String mark2 = FileByteUtils.bytesToString(FileByteUtils.intToBytes(start));
            String mark3 = FileByteUtils.bytesToString(versionBytes);
            String extra_data_mark = EXTRA_DATA_MARK;
            // Every part becomes one char per byte, because writeBytes keeps only the low 8 bits
            // of each char. This way the file receives exactly these bytes, and the stored length
            // matches the payload.
            json = FileByteUtils.bytesToString(json.getBytes()) + mark2 + mark3 + extra_data_mark;

            try {
                writeExtraData(fileName, json);
            } catch (IOException e) {
                Log.e("extra", "open file failed!! :" + fileName);
            }
        }
    }

    /**
     * Stamps toFile's Data with fromFile's version, serial number, GPS, ip, camera type and
     * firmware version. It sets fileType to "stitch" and both timestamps to now, then saves
     * toFile. Both paths must yield Data with info present. The GPS object is shared by reference
     * between the two cached entries, so a later edit to one shows in the other.
     */
    public static void copyExtraDataFromOtherFile(String fromFile, String toFile) {
        ExtraDataOperator.Data extraData = ExtraDataOperator.getInstace().getData(fromFile);
        Data copyData = ExtraDataOperator.getInstace().getData(toFile);
        copyData.setFileType("stitch");
        copyData.setVersion(extraData.getVersion());
        copyData.getInfo().setSerialNumber(extraData.getInfo().getSerialNumber());
        copyData.getInfo().setCreationTime(System.currentTimeMillis());
        copyData.getInfo().setGps(extraData.getInfo().getGps());
        copyData.getInfo().setIp(extraData.getInfo().getIp());
        copyData.getInfo().setExportTime(System.currentTimeMillis());
        copyData.getInfo().setCameraType(extraData.getInfo().getCameraType());
        copyData.getInfo().setFirmwareVersion(extraData.getInfo().getFirmwareVersion());
        ExtraDataOperator.getInstace().save(toFile);
    }

    /**
     * Thrown by readRawJson after it has truncated the bytes that followed the marker. It carries
     * where the old JSON started, its byte length and its text, so loadData can still use the
     * data. As an inner class, each instance holds a reference to the operator.
     */
    class WriteRepeatException extends Exception {
        WriteRepeatException(long position, int length, String data) {
            this.mPosition = position;
            this.mLength = length;
            this.mData = data;
        }

        long mPosition;
        int mLength;
        String mData;
    }

    /**
     * Signals a trailer that is absent, has an unknown version or has an impossible size.
     * readRawJson and writeExtraData treat it as "no block" rather than as an I/O failure.
     */
    public static class FailedException extends Exception {
        public FailedException(String str) {
            super(str);
        }
    }

    /**
     * Offset where the JSON begins: the length minus the payload minus the 40 trailer bytes (32
     * marker chars, 4 version bytes, 4 size bytes). With size 0 it returns the end itself, which
     * makes writeExtraData append. Example: length 1000 and size 200 give 760.
     */
    private long payloadStart(long fileLength, int size) {
        return size > 0 ? fileLength - size - (EXTRA_DATA_MARK.length() + versionBytes.length + Integer.SIZE / 8) : fileLength;
    }

    /**
     * Walks backwards from fileLength: the marker is in the last 32 bytes, the version in the 4
     * before that, and the size in the 4 before those. Example: fileLength 1000 puts the marker at
     * 968, the version at 964 and the size at 960, so the size must lie within 0..960.
     */
    private int readPayloadSize(RandomAccessFile randomAccessFile, long fileLength) throws IOException, FailedException {
        if (fileLength > (EXTRA_DATA_MARK.length())) {
            long pos = fileLength - (EXTRA_DATA_MARK.length());
            String mark = FileByteUtils.readString(randomAccessFile, pos, EXTRA_DATA_MARK.length());
            if (!TextUtils.isEmpty(mark) && mark.equals(EXTRA_DATA_MARK)) {
                pos -= versionBytes.length;
                int version = FileByteUtils.bytesToInt(FileByteUtils.readBytes(randomAccessFile, pos, versionBytes.length));
                // Only version 2 is accepted; any other value, 3 included, is reported as
                // unsupported.
                if (version == 2) {    // version
                    pos -= Integer.SIZE / 8;
                    byte[] extra_data_size_byte = FileByteUtils.readBytes(randomAccessFile, pos, Integer.SIZE / 8);
                    if (extra_data_size_byte != null) {
                        int size = FileByteUtils.bytesToInt(extra_data_size_byte);
                        Insta360Log.i("extra", "===============================");
                        Insta360Log.i("extra", "size:" + size);
                        // A size larger than pos would put the payload start before the beginning
                        // of the file. A negative size comes from a top length byte of 128 or
                        // more.
                        if (size < 0 || size > pos) {
                            throw new FailedException("invalid extra data size :" + size + " decode file!!");
                        }
                        return size;
                    } else {
                        throw new IOException("string size is empty or null!!");
                    }
                } else if (version == 3) {
                    throw new FailedException("unsupport the version code :" + version + " decode file!!");
                } else {
                    throw new FailedException("unsupport the version code :" + version + " decode file!!");
                }
            } else {
                throw new FailedException("the file don't have extra data !!");
            }
        } else if (fileLength == 0) {
            throw new IOException("The file is not exist!!");
        } else {
            throw new FailedException("The file is too small!!");
        }
    }

    /** The file a path names, given plain or as a file URI. */
    private static String filePath(String fileName) {
        return fileName.startsWith("file://") ? Uri.parse(fileName).getPath() : fileName;
    }

    /**
     * Replaces the block in place. When a marker is found, the logical end is the file length
     * minus any bytes after the marker, and the old payload size is read relative to that end. The
     * file is then truncated to the payload start and the new string is written there.
     * Synchronized with readRawJson on the singleton, so the two never run at once.
     */
    private synchronized void writeExtraData(String fileName, String json) throws IOException {
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(filePath(fileName), "rw");
            long fileLength = randomAccessFile.length();
            int size = 0;
            int offset = findMarkerOffset(fileName, randomAccessFile, fileLength);
            if (offset >= 0) {
                // Bytes after the marker are dropped as well, because the truncation below cuts at
                // or before this logical end.
                fileLength = fileLength - offset;
                try {
                    // An invalid trailer leaves size 0, so the new block is written at the logical
                    // end and nothing before it is removed.
                    size = readPayloadSize(randomAccessFile, fileLength);
                } catch (FailedException ignored) {
                }
            }
            // Example: a 5000-byte file ending in a 200-byte block gives start 4760, so the old
            // block is cut off and the new one is written in its place.
            long start = payloadStart(fileLength, size);
            // Truncating first removes the tail of an old payload that is longer than the new one;
            // seek then moves to the new end.
            randomAccessFile.getChannel().truncate(start);
            randomAccessFile.seek(start);
            randomAccessFile.writeBytes(json);
        } catch (IOException e) {
            Log.e("extra", fileName + " error:" + e.getMessage());
            throw e;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Scans only the last 4096 bytes, so files shorter than that, or whose marker sits further
     * back, report -1. Otherwise it returns how many bytes follow the first marker in that window,
     * which is 0 when the file ends with the marker. Example: a marker starting at window index
     * 3964 gives 4096 - (3964 + 32) = 100.
     */
    private int findMarkerOffset(String fileName, RandomAccessFile randomAccessFile, long fileLength) throws IOException {
        if (fileLength >= 0 && (fileLength - 4096 >= 0)) {
            byte[] bytes = FileByteUtils.readBytes(randomAccessFile, fileLength - 4096, 4096);
            // The window is first checked as a default-charset string; the exact byte position is
            // then found with indexOf.
            if (bytes != null && new String(bytes).contains(EXTRA_DATA_MARK)) {
                int index = indexOf(bytes, EXTRA_DATA_MARK.getBytes());
                int length = 4096;
                int offset = length - (index + EXTRA_DATA_MARK.getBytes().length);
                // A nonzero offset means data was written after the block; the window is logged
                // for diagnosis.
                if (offset > 0) {
                    Log.w("extra", "tempStr:   " + new String(bytes));
                    Log.w("extra", "fileName:" + fileName);
                    Log.e("extra", "length:" + length + " index:" + index + " offset:" + offset);
                }
                return offset;
            } else {
                Log.w("extra", "file don't have extra data!!:" + fileName);
            }
        } else {
            Log.e("extra", "file to small or is empty!! " + fileName);
        }

        return -1;
    }

    /**
     * Returns the first index where target fully matches, or -1. The early break stops the scan
     * once fewer bytes remain than target holds. An empty target returns -1, because the inner
     * loop never runs.
     */
    private int indexOf(byte[] source, byte[] target) {
        for (int i = 0; i < source.length; i++) {
            if (source.length - i < target.length) {
                break;
            }
            for (int j = 0; j < target.length; j++) {
                if (target[j] != source[i + j]) {
                    break;
                }
                if (j == target.length - 1) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the stored JSON, or null when there is no marker or the trailer is invalid. The file
     * is opened read-write because, when bytes follow the marker, this method truncates the file
     * to end at the marker and throws WriteRepeatException. I/O errors are logged and rethrown.
     */
    private synchronized String readRawJson(String fileName) throws IOException, WriteRepeatException {

        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(fileName, "rw");
            long fileLength = randomAccessFile.length();
            int offset = findMarkerOffset(fileName, randomAccessFile, fileLength);
            if (offset >= 0) {
                if (offset != 0) {
                    // The file is treated as if it ended right after the marker; the size and the
                    // payload are both read relative to that point.
                    long curoffset = fileLength - offset;
                    int fakeSize = readPayloadSize(randomAccessFile, curoffset);
                    String oldJson = null;
                    long position = payloadStart(curoffset, fakeSize);
                    oldJson = FileByteUtils.readString(randomAccessFile, position, fakeSize);
                    // The cut happens before the throw, so the file on disk already ends at the
                    // marker by the time loadData receives the exception.
                    randomAccessFile.getChannel().truncate(curoffset);
                    throw new WriteRepeatException(position, fakeSize, oldJson);
                } else {
                    // Normal case: the file ends with the marker itself.
                    int size = readPayloadSize(randomAccessFile, fileLength);
                    return FileByteUtils.readString(randomAccessFile, payloadStart(fileLength, size), size);
                }
            }
        } catch (FailedException e) {
            Log.e("extra", fileName + " error:" + e.getMessage());
        } catch (IOException e) {
            Log.e("extra", fileName + " error:" + e.getMessage());
            throw e;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Root of the JSON block. Gson reads and writes its package-private fields directly and skips
     * static fields, so the field names are the JSON keys. Renaming a field stops it matching keys
     * already stored in files.
     */
    @SuppressWarnings("all")
    public static class Data implements Serializable {

        private static final long serialVersionUID = -3996687259187252242L;
        ExtraData extraData;
        Info info;
        String fileType;
        int version;

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        /**
         * Joins filter, befilter, the euler angles, the three flags, offset, gyro and ip into one
         * string and passes it to Md5FileNameGenerator. GPS, timestamps, serial number, the euler
         * source values and fileType are left out, so changing them keeps the same id. A null
         * String field appends the text "null", and a null extraData or info drops its whole
         * section.
         */
        public String getStringId() {
            StringBuilder builder = new StringBuilder();
            if (extraData != null) {
                builder.append("filter_");
                builder.append(extraData.getFilter());
                builder.append("_befilter_");
                builder.append(extraData.getBefilter());
                if (extraData.getEuler() != null) {
                    builder.append("_euler_");
                    builder.append(extraData.getEuler().getStringId());
                }
                builder.append("_eulerEnabled_");
                builder.append(extraData.isEulerEnabled());
                builder.append("_gyroEnabled_");
                builder.append(extraData.isGyroEnabled());
                builder.append("_rmPurple_");
                builder.append(extraData.isRmPurple());
            }
            if (info != null) {
                builder.append("_offset_");
                builder.append(info.getOffset());
                if (info.getGyro() != null) {
                    builder.append("_gyro_");
                    builder.append(info.getGyro().getStringId());
                }
                builder.append("_ip_");
                builder.append(info.getIp());
            }

            Log.i("xym", "getStringId:" + builder.toString());

            return new Md5FileNameGenerator().generate(builder.toString());
        }

        public ExtraData getExtraData() {
            return extraData;
        }

        public void setExtraData(ExtraData extraData) {
            this.extraData = extraData;
        }

        public Info getInfo() {
            return info;
        }

        public void setInfo(Info info) {
            this.info = info;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * gyroEnabled and eulerEnabled start true. Gson builds this class through its no-arg
         * constructor, so a stored block without those keys keeps the value true.
         */
        public static class ExtraData implements Serializable {

            private static final long serialVersionUID = -4155913220756095172L;
            String filter;
            String befilter;

            boolean gyroEnabled = true;
            boolean eulerEnabled = true;
            Euler euler;
            boolean rmPurple;

            public boolean isEulerEnabled() {
                return eulerEnabled;
            }

            public boolean isGyroEnabled() {
                return gyroEnabled;
            }

            public void setEulerEnabled(boolean eulerEnabled) {
                this.eulerEnabled = eulerEnabled;
            }

            public void setGyroEnabled(boolean gyroEnabled) {
                this.gyroEnabled = gyroEnabled;
            }

            public Euler getEuler() {
                return euler;
            }

            public void setEuler(Euler euler) {
                this.euler = euler;
            }

            public void setRmPurple(boolean state) {
                this.rmPurple = state;
            }

            public boolean isRmPurple() {
                return rmPurple;
            }

            public String getFilter() {
                return filter;
            }

            public String getBefilter() {
                return befilter;
            }

            public void setFilter(String filter) {
                this.filter = filter;
            }

            public void setBefilter(String befilter) {
                this.befilter = befilter;
            }

            /**
             * Holds two independent sets: four source values, defaulting to w=1 and x=y=z=0, and
             * the yaw, pitch and roll angles. Neither setter updates the other set, and only the
             * angles reach toString and getStringId.
             */
            public static class Euler implements Serializable {

                private static final long serialVersionUID = 7832899955581351254L;
                double x = 0F;
                double y = 0F;
                double z = 0F;
                double w = 1F;

                /**
                 * values must hold at least 4 entries, read in w, x, y, z order; getSrcValues
                 * returns the same order.
                 */
                public void setSrcValues(double[] values) {
                    w = values[0];
                    x = values[1];
                    y = values[2];
                    z = values[3];
                }

                public double[] getSrcValues() {
                    return new double[]{w, x, y, z};
                }

                double yaw;
                double pitch;
                double roll;

                public void setValues(double yaw, double pitch, double roll) {
                    this.yaw = yaw;
                    this.pitch = pitch;
                    this.roll = roll;
                }

                /**
                 * values must hold at least 3 entries, taken as yaw, pitch, roll.
                 */
                public void setValues(double[] values) {
                    setValues(values[0], values[1], values[2]);
                }

                public double[] getValues() {
                    return new double[]{yaw, pitch, roll};
                }

                public Euler() {
                }

                @Override
                public String toString() {
                    return "Euler{" +
                            "yaw=" + yaw +
                            ", pitch=" + pitch +
                            ", roll=" + roll +
                            '}';
                }

                public String getStringId() {
                    return "[" + yaw + "," + pitch + "," + roll + "]";
                }
            }


            @Override
            public String toString() {
                return "ExtraData{" +
                        "filter='" + filter + '\'' +
                        ", befilter='" + befilter + '\'' +
                        '}';
            }
        }

        /**
         * offset holds the text ARMetadataRetriever returns and is part of getStringId.
         * creationTime and exportTime are set from System.currentTimeMillis by
         * copyExtraDataFromOtherFile.
         */
        @SuppressWarnings("all")
        public static class Info implements Serializable {

            private static final long serialVersionUID = 2702991102378851440L;
            Gps gps;
            Gyro gyro;
            String ip;
            String offset;
            long creationTime;
            long exportTime;
            String serialNumber;
            Orientation orientation;
            String cameraType;
            String firmwareVersion;

            public String getIp() {
                return ip;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }

            public long getExportTime() {
                return exportTime;
            }

            public void setExportTime(long exportTime) {
                this.exportTime = exportTime;
            }

            public String getCameraType() {
                return cameraType;
            }

            public void setCameraType(String cameraType) {
                this.cameraType = cameraType;
            }

            public String getFirmwareVersion() {
                return firmwareVersion;
            }

            public void setFirmwareVersion(String firmwareVersion) {
                this.firmwareVersion = firmwareVersion;
            }

            public Orientation getOrientation() {
                return orientation;
            }

            public String getSerialNumber() {
                return serialNumber;
            }

            public String getOffset() {
                return offset;
            }

            public Gps getGps() {
                return gps;
            }

            public Gyro getGyro() {
                return gyro;
            }

            public long getCreationTime() {
                return creationTime;
            }

            public void setCreationTime(long creationTime) {
                this.creationTime = creationTime;
            }

            public void setOrientation(Info.Orientation orientation) {
                this.orientation = orientation;
            }

            public void setSerialNumber(String serialNumber) {
                this.serialNumber = serialNumber;
            }

            public void setOffset(String offset) {
                this.offset = offset;
            }

            public void setGps(Info.Gps gps) {
                this.gps = gps;
            }

            public void setGyro(Info.Gyro gyro) {
                this.gyro = gyro;
            }

            /**
             * Defaults to w=1 and x=y=z=0, the values a freshly built block from loadData carries.
             */
            public static class Orientation implements Serializable {

                private static final long serialVersionUID = -5150889309022852168L;
                double x = 0;
                double y = 0;
                double z = 0;
                double w = 1;

                public double getX() {
                    return x;
                }

                public double getY() {
                    return y;
                }

                public double getZ() {
                    return z;
                }

                public double getW() {
                    return w;
                }

                public void setX(double x) {
                    this.x = x;
                }

                public void setY(double y) {
                    this.y = y;
                }

                public void setZ(double z) {
                    this.z = z;
                }

                public void setW(double w) {
                    this.w = w;
                }
            }

            @SuppressWarnings("all")
            public static class Gyro implements Serializable {

                private static final long serialVersionUID = 1254803974596548257L;
                double aax;
                double aay;
                double aaz;
                double ax;
                double ay;
                double az;
                double gx;
                double gy;
                double gz;

                /**
                 * Only gx, gy and gz enter the id, so the a and aa values never change
                 * getStringId.
                 */
                public String getStringId() {
                    return "[" + gx + "," + gy + "," + gz + "]";
                }

                public double getAx() {
                    return ax;
                }

                public double getAy() {
                    return ay;
                }

                public double getAz() {
                    return az;
                }

                public double getGx() {
                    return gx;
                }

                public double getGy() {
                    return gy;
                }

                public double getGz() {
                    return gz;
                }

                public void setAx(double ax) {
                    this.ax = ax;
                }

                public void setAy(double ay) {
                    this.ay = ay;
                }

                public void setAz(double az) {
                    this.az = az;
                }

                public void setGx(double gx) {
                    this.gx = gx;
                }

                public void setGy(double gy) {
                    this.gy = gy;
                }

                public void setGz(double gz) {
                    this.gz = gz;
                }

                public double getAax() {
                    return aax;
                }

                public double getAay() {
                    return aay;
                }

                public double getAaz() {
                    return aaz;
                }

                public void setAax(double aax) {
                    this.aax = aax;
                }

                public void setAay(double aay) {
                    this.aay = aay;
                }

                public void setAaz(double aaz) {
                    this.aaz = aaz;
                }

                /**
                 * Six floats, the g values first and then the a values. aax, aay and aaz are left
                 * out, and each double is narrowed to float.
                 */
                public float[] getGyro() {
                    return new float[]{(float) gx, (float) gy, (float) gz, (float) ax, (float) ay, (float) az};
                }
            }

            public static class Gps implements Serializable {

                private static final long serialVersionUID = 4668672860157232549L;
                double altitude;
                double longitude;
                double latitude;

                public double getAltitude() {
                    return altitude;
                }

                public double getLongitude() {
                    return longitude;
                }

                public double getLatitude() {
                    return latitude;
                }

                public void setAltitude(double altitude) {
                    this.altitude = altitude;
                }

                public void setLongitude(double longitude) {
                    this.longitude = longitude;
                }

                public void setLatitude(double latitude) {
                    this.latitude = latitude;
                }
            }
        }
    }
}
