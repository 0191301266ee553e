/*
 * City record extending PageParams, whose parseJson fills only the name, id and region fields.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class CityBean extends PageParams {
    public String cityId = "";
    public String code = "";
    public String country = "";
    public String firstLetter = "";
    public boolean isCurrent = false;
    public String latitude = "";
    public String letter = "";
    public String longitude = "";
    public String name = "";
    public String pinyin = "";
    public String prov = "";
    public int sortIndex;
    public int timezone = -1;
    public long updateTime;
    public boolean visible = true;
    public String zone = "";

    /**
     * Reads name, cityid (into cityId), prov and country with optString, so missing keys overwrite
     * those fields with empty strings. Coordinates, zone and timezone (default -1) are left alone,
     * and a null json throws NullPointerException.
     */
    public CityBean parseJson(JSONObject json) {
        this.name = json.optString("name");
        this.cityId = json.optString("cityid");
        this.prov = json.optString("prov");
        this.country = json.optString("country");
        return this;
    }
}
