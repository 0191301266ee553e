package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK: a plain replacement, called members only. The fix comes from
 * Android's own LocationManager (last known location); no address lookup is made.
 */
public class AMapLocation extends Location {
    /** No location could be had (no provider, no permission or no fix yet). */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private int errorCode;
    private String country = "";
    private String province = "";
    private String city = "";
    private String cityCode = "";
    private String district = "";
    private String adCode = "";
    private String road = "";
    private String street = "";
    private String streetNum = "";
    private String poiName = "";
    private String aoiName = "";
    private String address = "";
    private String description = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getRoad() {
        return road;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }
}
