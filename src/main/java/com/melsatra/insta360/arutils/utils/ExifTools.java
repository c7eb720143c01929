/*
 * Edits EXIF through android.media.ExifInterface: each public method opens the file, reads or sets
 * string attributes and, for writes, calls saveAttributes, turning any IOException into a logged
 * false or null. Both writers share putTime, which stamps DateTime and DateTimeOriginal in the
 * device's default zone. GPS values go through toRational and are stamped in UTC. Copying walks a
 * fixed tag list, so only camera, time and GPS fields move between files.
 */
package com.melsatra.insta360.arutils.utils;

import android.media.ExifInterface;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes the EXIF tags of JPEG pictures: shooting time, GPS position, and the camera
 * tags carried over from an original to its export. Files that are not JPEG are left alone.
 */
public class ExifTools {

    /**
     * Only these tags move in copyExifFromOtherFile, so adding a tag here makes it copy too; each
     * GPS coordinate is listed with its ref so the hemisphere travels with it.
     */
    private static final String[] COPIED_TAGS = {
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_TIMESTAMP,
    };

    /**
     * Writes the shooting time, in the phone's local time as EXIF dates are.
     */
    public static boolean saveExifInfoToFile(String filePath, long utcTimeMs) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            putTime(exif, utcTimeMs);
            // Nothing reaches the file until saveAttributes rewrites it; an IOException here also
            // ends in false.
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            Insta360Log.e("exif", filePath + " save failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean saveExifInfoToFile(String filePath, double latitude, double longitude, double altitude, long utcTimeMs) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            putTime(exif, utcTimeMs);
            // Coordinates are stored unsigned, with the sign moved to the ref tag: latitude -33.5
            // becomes 33/1,30/1,0/1000 with ref S.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(Math.abs(latitude)));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude >= 0 ? "N" : "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(Math.abs(longitude)));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude >= 0 ? "E" : "W");
            // Altitude is kept to thousandths of a metre: 12.3456 gives Math.round(12345.6) =
            // 12346, written as 12346/1000, while ref 1 marks a negative altitude.
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(altitude) * 1000) + "/1000");
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, altitude >= 0 ? "0" : "1");
            // GPS date and time are in UTC, unlike putTime's local DateTime, so the two stamps can
            // differ by the zone offset.
            exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, format("yyyy:MM:dd", TimeZone.getTimeZone("UTC"), utcTimeMs));
            exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, format("HH:mm:ss", TimeZone.getTimeZone("UTC"), utcTimeMs));
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            Insta360Log.e("exif", filePath + " save failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * A one-line summary of time and position, or null when the file has no readable EXIF.
     */
    public static String getExifInfoFromFile(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            float[] latLong = new float[2];
            // getLatLong returns false when the position tags are absent, so the summary says none
            // rather than 0,0; getAltitude(0) falls back to 0.
            boolean hasLatLong = exif.getLatLong(latLong);
            return "DateTime=" + exif.getAttribute(ExifInterface.TAG_DATETIME)
                    + " DateTimeOriginal=" + exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                    + " GPS=" + (hasLatLong ? latLong[0] + "," + latLong[1] + "," + exif.getAltitude(0) : "none")
                    + " Make=" + exif.getAttribute(ExifInterface.TAG_MAKE)
                    + " Model=" + exif.getAttribute(ExifInterface.TAG_MODEL);
        } catch (IOException e) {
            Insta360Log.e("exif", filePath + " read failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Copies the camera, time and GPS tags that the source has onto the target; tags the source
     * lacks are left as they are on the target.
     */
    public static boolean copyExifFromOtherFile(String fromFile, String toFile) {
        try {
            ExifInterface from = new ExifInterface(fromFile);
            // Both files are opened before anything is set, so an unreadable source leaves the
            // target unchanged.
            ExifInterface to = new ExifInterface(toFile);
            for (String tag : COPIED_TAGS) {
                String value = from.getAttribute(tag);
                if (value != null) {
                    to.setAttribute(tag, value);
                }
            }
            to.saveAttributes();
            return true;
        } catch (IOException e) {
            Insta360Log.e("exif", "copy " + fromFile + " to " + toFile + " failed: " + e.getMessage());
            return false;
        }
    }

    private static void putTime(ExifInterface exif, long utcTimeMs) {
        // The zone is the device's default at call time: 0 ms on a UTC+8 device is stamped
        // 1970:01:01 08:00:00.
        String time = format("yyyy:MM:dd HH:mm:ss", TimeZone.getDefault(), utcTimeMs);
        exif.setAttribute(ExifInterface.TAG_DATETIME, time);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, time);
    }

    /**
     * Degrees as EXIF's "degrees/1,minutes/1,seconds*1000/1000".
     */
    private static String toRational(double degrees) {
        // Example: 31.2345 gives whole 31, minutes 14.07, wholeMinutes 14 and seconds 4.2, written
        // 31/1,14/1,4200/1000. The casts truncate toward zero, and both callers pass Math.abs
        // values.
        int whole = (int) degrees;
        double minutes = (degrees - whole) * 60;
        int wholeMinutes = (int) minutes;
        long milliSeconds = Math.round((minutes - wholeMinutes) * 60 * 1000);
        return whole + "/1," + wholeMinutes + "/1," + milliSeconds + "/1000";
    }

    private static String format(String pattern, TimeZone zone, long timeMs) {
        // A fresh formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // shared, and Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format.format(new Date(timeMs));
    }
}
