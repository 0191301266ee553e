/*
 * Plain latitude and longitude pair, built from numbers or from a comma-separated string.
 */
package cn.ralvitor.ecalendar.tools.map;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CommonUtils;

public class GeoPoint {
    public double latitude;
    public double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GeoPoint(String latLngStr) {
        try {
            String[] split = TextUtils.split(latLngStr, ",");
            // Only an exact two-part split such as "30.5,114.3" sets the fields; otherwise both
            // stay 0.0.
            if (split.length == 2) {
                latitude = CommonUtils.parseDoubleSafe(split[0]);
                longitude = CommonUtils.parseDoubleSafe(split[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
