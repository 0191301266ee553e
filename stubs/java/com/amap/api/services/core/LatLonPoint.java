package com.amap.api.services.core;

/**
 * Stand-in for the AMap POI search SDK: a plain replacement, called members only (under the short
 * member names that the callers use).
 */
public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The longitude. */
    public double a() {
        return longitude;
    }

    /** The latitude. */
    public double b() {
        return latitude;
    }
}
