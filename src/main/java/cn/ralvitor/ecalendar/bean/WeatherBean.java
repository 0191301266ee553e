/*
 * Holds one city's weather snapshot: current conditions as strings; four lists of daily forecasts,
 * life indexes, hourly forecasts and ShareInfo entries; an optional alarm and air-quality object;
 * and a WeatherExtra. toJson writes everything except cityId, status and cacheTime into one JSON
 * string. fromJson reads the same keys back and hands each nested entry to that type's own parser.
 * The lookup methods search the parsed lists: two pick a life index by a name fragment, and four
 * match list entries against a date key built from year, month and day through CommonUtils.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.ralvitor.ecalendar.manager.CommonUtils;

public class WeatherBean {
    public int circleCount;
    public int observeIcon = 0;
    public int postCount = 0;
    public int status = 0;
    /**
     * alarm and environment stay null when the JSON has no such key. toJson then omits the key,
     * and fromJson sets them back to null, so absence survives a round trip.
     */
    public WeatherAlarm alarm = null;
    public AirQuality environment = null;
    public ArrayList<HourlyWeather> hourfc = new ArrayList();
    public ArrayList<ShareInfo> xianhao = new ArrayList();
    public ArrayList<LifeIndexBean> zhishus = new ArrayList();
    public ArrayList<DailyWeather> weathers = new ArrayList();
    public String cityId = "";
    public String city = "";
    public String time = "";
    public String temperature = "";
    public String wind = "";
    public String humidity = "";
    public String feelsLike = "";
    public String windDirection = "";
    public String upper = "";
    public String dayBgPic = "";
    public String daySmPic = "";
    public String nightBgPic = "";
    public String nightSmPic = "";
    public String observeType = "";
    public long updateTime = 0;
    public String sourceTitle = "";
    public String sourceIcon = "";
    public String sourceUrl = "";
    public String shareUrl = "";
    public String postId = "";
    public String desc = "";
    public String wcity = "";
    public long cacheTime = 0;
    /**
     * Created with the bean and never replaced by the methods here, so toJson and fromJson call it
     * without a null check. fromJson parses into this same instance.
     */
    public WeatherExtra weatherUrls = new WeatherExtra();

    /**
     * cityId is neither written by toJson nor read by fromJson, so it keeps whatever these
     * accessors or direct writes set.
     */
    public String getCityId() {
        return this.cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    /**
     * Several fields use different JSON keys: temperature as wendu, wind as fengli, humidity as
     * shidu, feelsLike as tigan, windDirection as fengxiang and updateTime as updatetime. fromJson
     * uses the same keys, so a rename must be made in both methods.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city", this.city);
            jsonObject.put("time", this.time);
            jsonObject.put("wendu", this.temperature);
            jsonObject.put("fengli", this.wind);
            jsonObject.put("shidu", this.humidity);
            jsonObject.put("tigan", this.feelsLike);
            jsonObject.put("fengxiang", this.windDirection);
            jsonObject.put("updatetime", this.updateTime);
            jsonObject.put("dayBgPic", this.dayBgPic);
            jsonObject.put("daySmPic", this.daySmPic);
            jsonObject.put("nightBgPic", this.nightBgPic);
            jsonObject.put("nightSmPic", this.nightSmPic);
            jsonObject.put("observeIcon", this.observeIcon);
            jsonObject.put("observeType", this.observeType);
            jsonObject.put("upper", this.upper);
            JSONArray weathersJson = new JSONArray();
            for (DailyWeather weather : this.weathers) {
                weathersJson.put(weather.toJson());
            }
            jsonObject.put("weathers", weathersJson);
            JSONArray zhishuJson = new JSONArray();
            // LifeIndexBean.toJson returns a String, so the zhishus array holds JSON text rather
            // than nested objects; this matches fromJson reading entries with getString. One raw
            // Iterator is reused for three lists, so each loop casts to its own element type.
            Iterator it = this.zhishus.iterator();
            while (it.hasNext()) {
                zhishuJson.put(((LifeIndexBean) it.next()).toJson());
            }
            jsonObject.put("zhishus", zhishuJson);
            JSONArray todayfc = new JSONArray();
            it = this.hourfc.iterator();
            while (it.hasNext()) {
                todayfc.put(((HourlyWeather) it.next()).toJson());
            }
            jsonObject.put("hourfc", todayfc);
            JSONArray calendarJson = new JSONArray();
            it = this.xianhao.iterator();
            while (it.hasNext()) {
                calendarJson.put(((ShareInfo) it.next()).toJson());
            }
            jsonObject.put("xianhao", calendarJson);
            if (this.alarm != null) {
                jsonObject.put("alarm", this.alarm.toJson());
            }
            if (this.environment != null) {
                jsonObject.put("environment", this.environment.toJson());
            }
            jsonObject.put("source_title", this.sourceTitle);
            jsonObject.put("source_icon", this.sourceIcon);
            jsonObject.put("source_url", this.sourceUrl);
            jsonObject.put("share_url", this.shareUrl);
            jsonObject.put("post_id", this.postId);
            jsonObject.put("desc", this.desc);
            jsonObject.put("circle_count", this.circleCount);
            jsonObject.put("post_count", this.postCount);
            jsonObject.put("wcity", this.wcity);
            jsonObject.put("weatherUrls", this.weatherUrls.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void fromJson(String json) {
        // A null or empty string skips everything, including the clearing of the lists, so the
        // bean keeps all its data.
        if (!TextUtils.isEmpty(json)) {
            // All four lists are cleared, so each call replaces the entries already there.
            this.weathers.clear();
            this.zhishus.clear();
            this.hourfc.clear();
            this.xianhao.clear();
            try {
                // Invalid JSON makes the constructor throw here, after the lists were cleared. The
                // lists end up empty while every other field keeps its earlier value.
                JSONObject jsonObject = new JSONObject(json);
                this.city = jsonObject.optString("city", "");
                this.time = jsonObject.optString("time", "");
                this.temperature = jsonObject.optString("wendu", "");
                this.wind = jsonObject.optString("fengli", "");
                this.humidity = jsonObject.optString("shidu", "");
                this.feelsLike = jsonObject.optString("tigan", "");
                this.windDirection = jsonObject.optString("fengxiang", "");
                this.updateTime = jsonObject.optLong("updatetime", 0);
                this.dayBgPic = jsonObject.optString("dayBgPic", "");
                this.daySmPic = jsonObject.optString("daySmPic", "");
                this.nightBgPic = jsonObject.optString("nightBgPic", "");
                this.nightSmPic = jsonObject.optString("nightSmPic", "");
                this.observeType = jsonObject.optString("observeType", "");
                this.observeIcon = jsonObject.optInt("observeIcon", 0);
                this.upper = jsonObject.optString("upper", "");
                // A missing array leaves its list empty. Each entry is read as a string and handed
                // to the element type's own parser. If getString throws partway, the JSONException
                // ends the whole parse: the entries added so far stay, and every later key keeps
                // its old value.
                JSONArray weathersArray = jsonObject.optJSONArray("weathers");
                if (weathersArray != null) {
                    for (int i = 0; i < weathersArray.length(); i++) {
                        DailyWeather weather = new DailyWeather();
                        weather.parseJson(weathersArray.getString(i));
                        this.weathers.add(weather);
                    }
                }
                JSONArray zhishusArray = jsonObject.optJSONArray("zhishus");
                if (zhishusArray != null) {
                    for (int i = 0; i < zhishusArray.length(); i++) {
                        LifeIndexBean bean = new LifeIndexBean();
                        bean.fromJson(zhishusArray.getString(i));
                        this.zhishus.add(bean);
                    }
                }
                JSONArray hourfcArray = jsonObject.optJSONArray("hourfc");
                if (hourfcArray != null) {
                    for (int i = 0; i < hourfcArray.length(); i++) {
                        HourlyWeather hourlyWeather = new HourlyWeather();
                        hourlyWeather.parseJson(hourfcArray.getString(i));
                        this.hourfc.add(hourlyWeather);
                    }
                }
                JSONArray xianHaoArray = jsonObject.optJSONArray("xianhao");
                if (xianHaoArray != null) {
                    for (int i = 0; i < xianHaoArray.length(); i++) {
                        ShareInfo info = new ShareInfo();
                        info.parseJson(xianHaoArray.getString(i));
                        this.xianhao.add(info);
                    }
                }
                // Presence of the key decides the outcome. Any alarm value produces a new
                // WeatherAlarm parsed from its text, and absence clears the old one.
                if (jsonObject.has("alarm")) {
                    this.alarm = new WeatherAlarm();
                    this.alarm.parseJson(jsonObject.optString("alarm", ""));
                } else {
                    this.alarm = null;
                }
                if (jsonObject.has("environment")) {
                    this.environment = new AirQuality();
                    this.environment.parseJson(jsonObject.optString("environment", ""));
                } else {
                    this.environment = null;
                }
                this.sourceTitle = jsonObject.optString("source_title", "");
                this.sourceIcon = jsonObject.optString("source_icon", "");
                this.sourceUrl = jsonObject.optString("source_url", "");
                this.shareUrl = jsonObject.optString("share_url", "");
                this.postId = jsonObject.optString("post_id", "");
                this.desc = jsonObject.optString("desc", "");
                this.circleCount = jsonObject.optInt("circle_count");
                this.postCount = jsonObject.optInt("post_count");
                this.wcity = jsonObject.optString("wcity");
                // Runs on every parse that gets this far, passing an empty string when weatherUrls
                // is missing, and fills the existing WeatherExtra in place.
                this.weatherUrls.parseJson(jsonObject.optString("weatherUrls"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans zhishus in list order and returns the name and value of the first entry whose name
     * contains 紫外线. With no match, or an empty list, both array elements are null, so callers have
     * to check element 0 rather than the array itself.
     */
    public String[] getUltravioletInfo() {
        String[] values = new String[2];
        Iterator it = this.zhishus.iterator();
        while (it.hasNext()) {
            LifeIndexBean indexBean = (LifeIndexBean) it.next();
            if (indexBean.name.contains("紫外线")) {
                values[0] = indexBean.name;
                values[1] = indexBean.value;
                return values;
            }
        }
        return values;
    }

    /**
     * Same scan as getUltravioletInfo, using the fragment 舒适度. It returns the name and value of
     * the first match, or two nulls.
     */
    public String[] getComfortInfo() {
        String[] values = new String[2];
        Iterator it = this.zhishus.iterator();
        while (it.hasNext()) {
            LifeIndexBean indexBean = (LifeIndexBean) it.next();
            if (indexBean.name.contains("舒适度")) {
                values[0] = indexBean.name;
                values[1] = indexBean.value;
                return values;
            }
        }
        return values;
    }

    /**
     * Builds today's key from the current year as digits, followed by the CommonUtils.getLunarName
     * forms of the month (Calendar.MONTH plus 1, since it counts from 0) and of the day. That key
     * is compared with each forecast date after CommonUtils.filterNumeric, and the first equal
     * entry wins. When nothing matches, or the list is empty, the result is 0, the same as a match
     * on the first entry, so callers cannot tell the two apart.
     */
    public int getTodayWeatherIndex() {
        int index = 0;
        ArrayList<DailyWeather> weathers = this.weathers;
        Calendar c = Calendar.getInstance();
        String today = "" + c.get(Calendar.YEAR) + CommonUtils.getLunarName(c.get(Calendar.MONTH) + 1) + CommonUtils.getLunarName(c.get(Calendar.DAY_OF_MONTH));
        int size = weathers.size();
        for (int i = 0; i < size; i++) {
            if (CommonUtils.filterNumeric(weathers.get(i).date).equals(today)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Uses the same key as getTodayWeatherIndex, matched against each ShareInfo fDate, but a miss
     * returns -1 instead of 0.
     */
    public int getTodayAlmanacIndex() {
        ArrayList<ShareInfo> almanacs = this.xianhao;
        Calendar c = Calendar.getInstance();
        String today = "" + c.get(Calendar.YEAR) + CommonUtils.getLunarName(c.get(Calendar.MONTH) + 1) + CommonUtils.getLunarName(c.get(Calendar.DAY_OF_MONTH));
        int size = almanacs.size();
        for (int i = 0; i < size; i++) {
            if (CommonUtils.filterNumeric(almanacs.get(i).fDate).equals(today)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * monthOfYear is used as given, so it has to count from 1, like the Calendar.MONTH + 1 of the
     * today methods. For example, year y, month 3, day 5 builds the key from y and the
     * getLunarName forms of 3 and 5. Returns -1 when no entry matches.
     */
    public int findAlmanacIndex(int year, int monthOfYear, int dayOfMonth) {
        ArrayList<ShareInfo> almanacs = this.xianhao;
        String today = "" + year + CommonUtils.getLunarName(monthOfYear) + CommonUtils.getLunarName(dayOfMonth);
        int size = almanacs.size();
        for (int i = 0; i < size; i++) {
            if (CommonUtils.filterNumeric(almanacs.get(i).fDate).equals(today)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches like findAlmanacIndex, but a miss returns the list size, one past the last valid
     * index, so callers have to bound-check the result before get. An empty list returns 0.
     */
    public int findWeatherIndex(int year, int monthOfYear, int dayOfMonth) {
        ArrayList<DailyWeather> weathers = this.weathers;
        Calendar c = Calendar.getInstance();
        String today = "" + year + CommonUtils.getLunarName(monthOfYear) + CommonUtils.getLunarName(dayOfMonth);
        int time = c.get(Calendar.HOUR_OF_DAY);
        int size = weathers.size();
        for (int i = 0; i < size; i++) {
            if (CommonUtils.filterNumeric(weathers.get(i).date).equals(today)) {
                return i;
            }
        }
        return size;
    }
}
