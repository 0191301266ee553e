/*
 * Holds a chosen province-level City, prefecture city and district, each of which may be null.
 * parseGaodeLocation replaces all three from a location JSON object, reset clears them, and
 * isEmpty checks that none is set.
 */
package cn.ralvitor.ecalendar.bean.gson;

import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * 已选的城市信息和当前地址信息
 */
public class SelectedCity {
    private City selectCity;
    private City.PrefectureCity selectPrefectureCity;
    private City.District selectDistrict;


    public SelectedCity(City selectCity, City.PrefectureCity selectPrefectureCity, City.District selectDistrict) {
        this.selectCity = selectCity;
        this.selectPrefectureCity = selectPrefectureCity;
        this.selectDistrict = selectDistrict;
    }

    public SelectedCity() {
    }

    @Nullable
    public City getSelectCity() {
        return selectCity;
    }

    public void setSelectCity(City selectCity) {
        this.selectCity = selectCity;
    }

    @Nullable
    public City.PrefectureCity getSelectPrefectureCity() {
        return selectPrefectureCity;
    }

    public void setSelectPrefectureCity(City.PrefectureCity selectPrefectureCity) {
        this.selectPrefectureCity = selectPrefectureCity;
    }

    @Nullable
    public City.District getSelectDistrict() {
        return selectDistrict;
    }

    public void setSelectDistrict(City.District selectDistrict) {
        this.selectDistrict = selectDistrict;
    }

    /**
     * Clears first, then builds fresh objects; optString gives an empty string for a missing key,
     * so absent values become empty strings rather than null.
     */
    public void parseGaodeLocation(JSONObject object) {
        reset();
        try {
            selectCity = new City();
            selectCity.prov_name = object.optString("province");
            selectPrefectureCity = new City.PrefectureCity();
            selectPrefectureCity.prefecture_name = object.optString("city1");
            selectPrefectureCity.prefecture_key = object.optString("cityKey1");

            selectDistrict = new City.District();
            selectDistrict.district_name = object.optString("city2");
            selectDistrict.district_key = object.optString("cityKey2");
            selectDistrict.ad_code = object.optString("adCode");

            String lat = object.optString("lat");
            String lon = object.optString("lon");
            // Stored as longitude then latitude, e.g. lon 116.4 and lat 39.9 give 116.4,39.9; with
            // both keys missing the result is a lone comma.
            selectDistrict.center = lon + "," + lat;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void reset() {
        this.selectCity = null;
        this.selectDistrict = null;
        this.selectPrefectureCity = null;
    }

    /**
     * True only when all three are null; true after reset, false after a parse that completes.
     */
    public boolean isEmpty() {
        return this.selectCity == null && this.selectPrefectureCity == null && this.selectDistrict == null;
    }
}
