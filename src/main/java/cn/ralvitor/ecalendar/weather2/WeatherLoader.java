/*
 * Loads weather for a city key, preferring the cached copy in the calendar database and refreshing
 * it from the network when it is stale. getWeather reads through loadCachedWeather, which rejects
 * rows whose first forecast date fails a format check; on a miss or a stale cache it calls
 * fetchWeatherOrFallback, which wraps fetchFromNetwork. fetchFromNetwork issues an HTTP GET, hands
 * the body to parseWeather, and writes successful results back to the database with the current
 * time. Failure shows up as a null bean, status 1 or an empty city, and getWeather checks all
 * three.
 */
package cn.ralvitor.ecalendar.weather2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.WeatherAlarm;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.AirQuality;
import cn.ralvitor.ecalendar.bean.HourlyWeather;
import cn.ralvitor.ecalendar.bean.WeatherExtra;
import cn.ralvitor.ecalendar.bean.ShareInfo;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.bean.LifeIndexBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.lannenia.story.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 天气数据加载器
 */
public class WeatherLoader {

    public static WeatherBean getWeather(Context context, String cityId, String key) throws Exception {
        WeatherBean bean = loadCachedWeather(context, key);
        if (bean != null) {
            LocationHelper helper = LocationHelper.getInstance(context);
            // Example: with an interval of 30 minutes, a bean whose updateTime is 40 minutes old
            // but whose cacheTime is 10 minutes old is served from cache, because both ages must
            // exceed the interval; an interval of zero or less disables refreshing entirely.
            if (helper.getWeatherUpdateInterval() > 0 && System.currentTimeMillis() - bean.updateTime > helper.getWeatherUpdateInterval()
                    && System.currentTimeMillis() - bean.cacheTime > helper.getWeatherUpdateInterval()) {
                // 刷新失败时沿用缓存
                WeatherBean fresh = fetchWeatherOrFallback(context, cityId, key);
                // A null, error or empty result means the refresh failed, so the stale cache is
                // returned instead.
                if (fresh != null && fresh.status != 1 && !TextUtils.isEmpty(fresh.city)) {
                    return fresh;
                }
            }
        } else {
            // With no usable cache the network result is returned unchecked, so the caller may get
            // null, a status 1 bean or an empty bean.
            bean = fetchWeatherOrFallback(context, cityId, key);
        }
        return bean;
    }

    public static WeatherBean fetchWeatherOrFallback(Context context, String cityId, String key) throws Exception {
        // If fetchFromNetwork throws, this empty bean with no city is returned instead, which
        // getWeather treats as a failed refresh; a null from an empty response passes straight
        // through.
        WeatherBean bean = new WeatherBean();
        try {
            bean = fetchFromNetwork(context, cityId, key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bean;
    }

    /**
     * Returns null when no row exists for the key or when the stored forecast fails the date
     * format check.
     */
    public static WeatherBean loadCachedWeather(Context context, String key) {
        WeatherBean bean = null;
        boolean dayFormatError = false;
        try {
            Cursor cursor = CalendarDatabaseManager.getInstance(context).queryWeatherById(key);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    bean = new WeatherBean();
                    bean.setCityId(key);
                    // Column 4 holds the time the row was cached, and column 3 the bean as JSON,
                    // which fromJson reads back.
                    bean.cacheTime = cursor.getLong(4);
                    bean.fromJson(cursor.getString(3));
                }
                cursor.close();
            }
            // A first forecast date containing the str_day resource text counts as a format error;
            // the row is then ignored by returning null, which makes getWeather fetch from the
            // network.
            if (bean != null && bean.weathers.size() > 0) {
                String weatherKey = bean.weathers.get(0).date;
                dayFormatError = weatherKey.contains(ApplicationManager.appContext.getString(R.string.str_day));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // On an exception the bean built so far is returned without the format check, so it
            // may be only partly filled.
            return bean;
        }
        return dayFormatError ? null : bean;
    }

    private static WeatherBean fetchFromNetwork(Context context, String cityId, String key) throws Exception {
        WeatherBean bean = new WeatherBean();
        bean.setCityId(key);
        CommonParams cp = CommonParams.getInstance();
        Hashtable<String, String> ht = new Hashtable<>();
        ht.put("app_key", "YOUR_APP_KEY");
        ht.put("citykey", key);
        // The date parameter is the device's current local date as eight digits, year then month
        // then day.
        String cur_date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        ht.put("date", cur_date);
        String url = "https://weather.api.example/Ecalender/api/v2/weather";
        String json_str = cp.httpGet(url, ht);
        bean = parseWeather(json_str);
        // Only a successful parse with a city name is cached; failures still reach the caller but
        // leave the stored row unchanged.
        if (bean != null && bean.status != 1 && !TextUtils.isEmpty(bean.city)) {
            // parseWeather builds a new bean without a city id, so the key is set again before the
            // bean is serialized.
            bean.setCityId(key);
            CalendarDatabaseManager.getInstance(context).updateWeatherContent(key, bean.city, bean.toJson(), System.currentTimeMillis());
        }
        return bean;
    }

    private static WeatherBean parseWeather(String json_str) {
        // Empty or null input yields null, while a body that is present but rejected yields a bean
        // with status 1, so callers must handle both.
        if (TextUtils.isEmpty(json_str)) {
            return null;
        }
        WeatherBean bean = new WeatherBean();
        try {
            JSONObject o = new JSONObject(json_str);
            JSONObject meta = o.optJSONObject("meta");
            if (meta == null) {
                bean.status = 1;
                return bean;
            }
            // The meta block must be present and report status 1000; a missing status reads as 0
            // and is treated as a failure.
            final int META_STATUS_OK = 1000;
            if (meta.optInt("status", 0) != META_STATUS_OK) {
                bean.status = 1;
                return bean;
            }

            bean.city = meta.optString("city", "");
            bean.shareUrl = meta.optString("html_url", "");
            bean.postId = meta.optString("post_id", "");
            bean.postCount = meta.optInt("post_count");
            bean.desc = meta.optString("desc", "");
            bean.circleCount = meta.optInt("circle_count");
            bean.wcity = meta.optString("wcity");
            bean.upper = meta.optString("upper", "");

            // Every section after meta is optional; a missing object or array leaves the matching
            // fields at their defaults and sets the loop count to zero.
            JSONObject observe = o.optJSONObject("observe");
            if (observe != null) {
                bean.temperature = observe.optString("temp", "");
                bean.wind = observe.optString("wp", "");
                bean.humidity = observe.optString("shidu", "");
                bean.feelsLike = observe.optString("tigan", "");
                bean.windDirection = observe.optString("wd", "");
                bean.observeType = observe.optString("wthr", "");
                bean.observeIcon = observe.optInt("type", 0);
                JSONObject day = observe.optJSONObject("day");
                if (day != null) {
                    bean.dayBgPic = day.optString("bgPic");
                    bean.daySmPic = day.optString("smPic");
                }
                JSONObject night = observe.optJSONObject("night");
                if (night != null) {
                    bean.nightBgPic = night.optString("bgPic");
                    bean.nightSmPic = night.optString("smPic");
                }
            }

            JSONObject source = o.optJSONObject("source");
            if (source != null) {
                bean.sourceTitle = source.optString("title", "");
                bean.sourceIcon = source.optString("icon", "");
                bean.sourceUrl = source.optString("link", "");
            }

            JSONArray forecast15 = o.optJSONArray("forecast15");
            int forecastCount = forecast15 != null ? forecast15.length() : 0;
            for (int i = 0; i < forecastCount; i++) {
                DailyWeather dw = new DailyWeather();
                JSONObject obj = forecast15.getJSONObject(i);
                dw.date = obj.optString("date", "");
                dw.high = obj.optString("high", "");
                dw.low = obj.optString("low", "");
                dw.sunrise = obj.optString("sunrise", "");
                dw.sunset = obj.optString("sunset", "");
                // The forecast aqi is only assigned when the key exists, so DailyWeather keeps its
                // own default otherwise.
                if (obj.has("aqi")) {
                    dw.aqi = obj.optString("aqi");
                }
                dw.forecastUrl = obj.optString("forecastUrl");
                dw.forecastAirUrl = obj.optString("forecastAirUrl");

                JSONObject day = obj.optJSONObject("day");
                if (day != null) {
                    dw.dayType = day.optString("wthr", "");
                    dw.dayWind = day.optString("wd", "");
                    dw.dayWindLevel = day.optString("wp", "");
                    dw.dayIcon = day.optInt("type", 0);
                    dw.dayBgPic = day.optString("bgPic");
                    dw.daySmPic = day.optString("smPic");
                    dw.dayNotice = day.optString("notice");
                }
                JSONObject night = obj.optJSONObject("night");
                if (night != null) {
                    dw.nightType = night.optString("wthr", "");
                    dw.nightWind = night.optString("wd", "");
                    dw.nightWindLevel = night.optString("wp", "");
                    dw.nightIcon = night.optInt("type", 0);
                    dw.nightBgPic = night.optString("bgPic");
                    dw.nightSmPic = night.optString("smPic");
                    dw.nightNotice = night.optString("notice");
                }
                bean.weathers.add(dw);
            }

            JSONArray indexes = o.optJSONArray("indexes");
            int indexCount = indexes != null ? indexes.length() : 0;
            for (int i = 0; i < indexCount; i++) {
                LifeIndexBean lb = new LifeIndexBean();
                JSONObject obj = indexes.getJSONObject(i);
                lb.name = obj.optString("name", "");
                lb.value = obj.optString("value", "");
                lb.detail = obj.optString("desc", "");
                lb.link = obj.optString("link", "");
                lb.valueV2 = obj.optString("valueV2", "");
                // ext holds a JSON document encoded as a string; a malformed ext throws, which
                // fails the whole parse with status 1.
                String ext = obj.optString("ext");
                if (!TextUtils.isEmpty(ext)) {
                    JSONObject jo = new JSONObject(ext);
                    lb.icon = jo.optString("icon");
                    lb.statsKey = jo.optString("statsKey");
                }
                bean.zhishus.add(lb);
            }

            JSONObject evn = o.optJSONObject("evn");
            if (evn != null) {
                AirQuality quality = new AirQuality();
                quality.aqi = evn.optString("aqi", "");
                quality.majorPollutants = evn.optString("mp", "");
                quality.pm25 = evn.optString("pm25", "");
                quality.pm10 = evn.optString("pm10", "");
                quality.o3 = evn.optString("o3", "");
                quality.so2 = evn.optString("so2", "");
                quality.no2 = evn.optString("no2", "");
                quality.suggest = evn.optString("suggest", "");
                quality.time = evn.optString("time", "");
                quality.quality = evn.optString("quality");
                quality.co = evn.optString("co");
                bean.environment = quality;
            }

            JSONObject alarm = o.optJSONObject("alarm");
            if (alarm != null) {
                WeatherAlarm wa = new WeatherAlarm();
                wa.alarmType = alarm.optString("type", "");
                wa.alarmDegree = alarm.optString("degree", "");
                // Both alarmText and desc are read from the same desc key.
                wa.alarmText = alarm.optString("desc", "");
                wa.detail = alarm.optString("details", "");
                wa.cityName = alarm.optString("location", "");
                wa.desc = alarm.optString("desc", "");
                wa.imgUrl = alarm.optString("icon", "");
                wa.time = alarm.optString("pub_time", "");
                wa.iconBig = alarm.optString("icon_big", "");
                bean.alarm = wa;
            }

            JSONArray hourFc = o.optJSONArray("hourfc");
            int hourCount = hourFc != null ? hourFc.length() : 0;
            for (int i = 0; i < hourCount; i++) {
                HourlyWeather hw = new HourlyWeather();
                JSONObject obj = hourFc.getJSONObject(i);
                hw.time = obj.optString("time", "");
                hw.weather = obj.optString("wthr", "");
                hw.humidity = obj.optString("shidu", "");
                hw.windPower = obj.optString("wp", "");
                hw.windDirection = obj.optString("wd", "");
                // A missing hourly type falls back to 14, rather than to 0 as in the daily and
                // observed sections.
                hw.forecastType = obj.optInt("type", 14);
                hw.hourlyUrl = obj.optString("hourfcUrl");
                // airQuality is never left null: hours without a cma object get an empty
                // AirQuality.
                if (obj.has("cma")) {
                    AirQuality aq = new AirQuality();
                    aq.parseJson(obj.optJSONObject("cma").toString());
                    hw.airQuality = aq;
                } else {
                    hw.airQuality = new AirQuality();
                }
                bean.hourfc.add(hw);
            }

            JSONArray xianhao = o.optJSONArray("xianhao");
            int xianhaoCount = xianhao != null ? xianhao.length() : 0;
            for (int i = 0; i < xianhaoCount; i++) {
                ShareInfo si = new ShareInfo();
                // getString coerces each element, including a nested object, to its string form
                // before ShareInfo parses it.
                String jsonStr = xianhao.getString(i);
                si.parseJson(jsonStr);
                bean.xianhao.add(si);
            }

            JSONObject weatherUrls = o.optJSONObject("weatherUrls");
            if (weatherUrls != null) {
                WeatherExtra we = new WeatherExtra();
                we.lifeIndexMore = weatherUrls.optString("w_life_index_more");
                we.forecast90 = weatherUrls.optString("w_forecast_90");
                we.gradualHour = weatherUrls.optString("w_gradual_hour");
                bean.weatherUrls = we;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any parse error marks the bean as failed with status 1, keeps the fields already
            // filled and skips the updateTime stamp.
            bean.status = 1;
            return bean;
        }
        // updateTime is stamped only here, after a complete parse, and getWeather compares it with
        // the refresh interval.
        bean.updateTime = System.currentTimeMillis();
        return bean;
    }
}
