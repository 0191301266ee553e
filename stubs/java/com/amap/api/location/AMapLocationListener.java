package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK: a plain replacement, called members only. The fix comes from
 * Android's own LocationManager (last known location); no address lookup is made.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
