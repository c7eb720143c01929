package com.melsatra.insta360air.model;

import java.io.Serializable;

/**
 * Position of a work or share, sent to the server as the "gps" object.
 */
public class GpsInfo implements Serializable {

    public double altitude;
    public double longitude;
    public double latitude;

    /**
     * The argument order is altitude, longitude, latitude, not the usual latitude-first order.
     * Swapped doubles still compile.
     */
    public GpsInfo(double altitude, double longitude, double latitude) {
        this.altitude = altitude;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public String toString() {
        return "GpsInfo{" +
                "altitude=" + altitude +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                '}';
    }
}
