/*
 * Describes one photo or video work for upload, and the type string decides isVideo and isPhoto.
 * buildForUpload fills it from a LocalWork, the caller's identifier, MD5 and storage, and the
 * connected camera's serial. It also copies the GPS metadata stored with the local work.
 */
package com.melsatra.insta360air.model;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.share.ShareParams;

public class Work {

    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_VIDEO = "video";
    private static String[] TYPE_ARRAY = {TYPE_PHOTO, TYPE_VIDEO};

    public String identifier;
    public String md5;
    public int rotate_x;
    public int rotate_y;
    public long size;
    public String description;
    public int duration;
    public String type;
    public String device_type;
    public String device_serial;
    public String storage;
    public GpsInfo gps;

    public boolean isVideo() {
        return TYPE_VIDEO.equals(type);
    }

    public boolean isPhoto() {
        return TYPE_PHOTO.equals(type);
    }

    public static Work buildForUpload(String identifier, String realMD5, String storage, LocalWork work) {
        Work tmpWork = new Work();
        // Any local work that is not a photo is recorded as a video, and only videos get a
        // duration, cast down to int.
        if (work.isPhoto()) {
            tmpWork.type = TYPE_PHOTO;
        } else {
            tmpWork.type = TYPE_VIDEO;
            tmpWork.duration = (int) work.getDuration();
        }
        tmpWork.md5 = realMD5;
        tmpWork.identifier = identifier;
        tmpWork.device_type = "air";
        // Falls back to an empty serial when the camera has no info object.
        tmpWork.device_serial = AirCamera.getInstance().getCameraInfo() == null ? ""
                : AirCamera.getInstance().getCameraInfo().mSerial;
        tmpWork.storage = storage;
        // File.length gives the size in bytes, and 0 if the file does not exist.
        tmpWork.size = work.getFile().length();

        ExtraDataOperator.Data.Info.Gps gps = work.getGps();
        GpsInfo gpsInfo = null;
        // gps stays null when the local work has no GPS data; GpsInfo takes altitude, longitude,
        // latitude in that order.
        if (gps != null) {
            gpsInfo = new GpsInfo(gps.getAltitude(), gps.getLongitude(), gps.getLatitude());
        }

        tmpWork.gps = gpsInfo;
        return tmpWork;
    }

    public static Work buildForUpload(ShareParams shareParams) {
        Work tmpWork = new Work();
        return tmpWork;
    }

}
