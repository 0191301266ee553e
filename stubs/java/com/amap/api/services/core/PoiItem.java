package com.amap.api.services.core;

/**
 * Stand-in for the AMap POI search SDK: a plain replacement, called members only (under the short
 * member names that the callers use). A place's area names and codes are set as the SDK's setters
 * name them.
 */
public class PoiItem {
    private final String poiId;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private String provinceName = "";
    private String cityName = "";
    private String cityCode = "";
    private String adName = "";
    private String adCode = "";

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    /** The district name. */
    public String b() {
        return adName;
    }

    /** The city name. */
    public String c() {
        return cityName;
    }

    /** The province name. */
    public String d() {
        return provinceName;
    }

    /** The district code. */
    public String g() {
        return adCode;
    }

    /** The place id. */
    public String h() {
        return poiId;
    }

    /** The place name. */
    public String j() {
        return title;
    }

    /** The address. */
    public String k() {
        return snippet;
    }

    /** The coordinates. */
    public LatLonPoint l() {
        return point;
    }

    /** The city code. */
    public String m() {
        return cityCode;
    }
}
