package cn.ralvitor.ecalendar.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.ralvitor.ecalendar.bean.gson.City;
import cn.ralvitor.ecalendar.bean.gson.SelectedCity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings of the device and its place, kept in one preferences file: the located city and
 * address (as one JSON object), the chosen city, the cached city list, the device ids, and a few
 * flags and times.
 */
public class LocationHelper {
    private static LocationHelper instance;
    private final Context context;
    private final SharedPreferences prefs;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("location_helper", Context.MODE_PRIVATE);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    private String getString(String key) {
        return prefs.getString(key, "");
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    // ---- the located place ----

    /** Saves a located place: city, province, district, city key (its weather id), coordinates, address, codes, poi. */
    public void saveLocation(String city, String province, String district, String cityKey, String latitude,
                             String longitude, String address, String adCode, String cityCode, String fullProvince,
                             String poiName) {
        JSONObject json = new JSONObject();
        try {
            json.put("city1", city);
            json.put("province", fullProvince == null || fullProvince.isEmpty() ? province : fullProvince);
            json.put("city2", district);
            json.put("cityKey1", cityKey);
            json.put("cityKey2", cityKey);
            json.put("lat", latitude);
            json.put("lon", longitude);
            json.put("address", address);
            json.put("adCode", adCode);
            json.put("cityCode", cityCode);
            json.put("poiName", poiName);
        } catch (JSONException e) {
            MLog.e(e);
        }
        putString("location", json.toString());
    }

    public JSONObject getLocationJson() {
        try {
            return new JSONObject(prefs.getString("location", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONObject getCityJson() {
        return getLocationJson();
    }

    public JSONObject getGaodeLocation() {
        return getLocationJson();
    }

    public JSONObject getCachedLocation() {
        return getLocationJson();
    }

    public JSONObject getLocationInfo() {
        return getLocationJson();
    }

    public JSONObject getCityInfo() {
        return getLocationJson();
    }

    private String location(String key) {
        return getLocationJson().optString(key, "");
    }

    public String getCity() {
        return location("city1");
    }

    public String getCityName() {
        return getCity();
    }

    public String getProvince() {
        return location("province");
    }

    public String getDistrict() {
        return location("city2");
    }

    public String getCityKey() {
        return location("cityKey1");
    }

    public String getLocationKey() {
        return getCityKey();
    }

    public String getCityId() {
        return getCityKey();
    }

    public String getLatitude() {
        return location("lat");
    }

    public String getLat() {
        return getLatitude();
    }

    public String getLongitude() {
        return location("lon");
    }

    public String getLon() {
        return getLongitude();
    }

    public String getFormAddress() {
        return location("address");
    }

    public String getFormattedAddress() {
        return getFormAddress();
    }

    public String getAdCode() {
        return location("adCode");
    }

    public String getCityCode() {
        return location("cityCode");
    }

    public String getPoiName() {
        return location("poiName");
    }

    /** The city that the location resolved to: the district when there is one, with its key. */
    public void saveResolvedCity(String cityName, String cityKey) {
        prefs.edit().putString("resolved_city_name", cityName).putString("resolved_city_key", cityKey).apply();
    }

    public void setLastLocationTime(long time) {
        putLong("last_location_time", time);
    }

    public void setLastTime(long time) {
        putLong("last_time", time);
    }

    // ---- cities chosen and cached ----

    public String getCachedCityName() {
        return getString("cached_city_name");
    }

    public void setCachedCityName(String cityName) {
        putString("cached_city_name", cityName);
    }

    public String getCachedCityKey() {
        return getString("cached_city_key");
    }

    public void setCachedCityKey(String cityKey) {
        putString("cached_city_key", cityKey);
    }

    public SelectedCity getSelectedCity() {
        return new Gson().fromJson(prefs.getString("selected_city", null), SelectedCity.class);
    }

    public void saveSelectedCity(SelectedCity city) {
        putString("selected_city", new Gson().toJson(city));
    }

    public void setCityListStr(String cityList) {
        putString("city_list", cityList);
    }

    public List<City> getCachedCities() {
        try {
            return new Gson().fromJson(prefs.getString("city_list", null), new TypeToken<List<City>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getHotCityData() {
        return getString("hot_city_data");
    }

    public void setHotCityData(String data) {
        putString("hot_city_data", data);
    }

    /** The keys of the cities whose weather is shown. */
    public String getWeatherCityKeys() {
        String selected = getCachedCityKey();
        return selected.isEmpty() ? getCityKey() : selected;
    }

    /** How long weather stays fresh, in milliseconds. */
    public long getUpdateInterval() {
        return getLong("weather_update_interval", 3600000L);
    }

    public long getWeatherUpdateInterval() {
        return getUpdateInterval();
    }

    // ---- the device ----

    public String getDeviceId() {
        String id = getString("device_id");
        if (id.isEmpty()) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            id = id == null ? "" : id;
            putString("device_id", id);
        }
        return id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImsi() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The imei, or the device id where there is none. */
    public String getImeiIdfa() {
        String imei = getImei();
        return imei.isEmpty() ? getDeviceId() : imei;
    }

    @SuppressLint("HardwareIds")
    public String getMac() {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public String getDeviceSerial() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    public String getOaid() {
        return getString("oaid");
    }

    public void setOaid(String oaid) {
        putString("oaid", oaid);
    }

    public String getAaid() {
        return getString("aaid");
    }

    public void setAaid(String aaid) {
        putString("aaid", aaid);
    }

    public String getStoredChannel() {
        return getString("channel");
    }

    public String getVersionInfo() {
        return getString("version_info");
    }

    public void saveVersionInfo(String versionInfo) {
        putString("version_info", versionInfo);
    }

    public void setPushTags(String tags) {
        putString("push_tags", tags);
    }

    // ---- looks and flags ----

    public String getSkinName() {
        return getString("skin_name");
    }

    public String getThemeName() {
        return getString("theme_name");
    }

    public String getZodiacValue() {
        return getString("zodiac_value");
    }

    public void setZodiacValue(String value) {
        putString("zodiac_value", value);
    }

    public boolean isProtectionEnabled() {
        return prefs.getBoolean("protection_enabled", true);
    }

    public void setProtectionEnabled(boolean enabled) {
        prefs.edit().putBoolean("protection_enabled", enabled).apply();
    }

    public void resetShowTime(long time) {
        putLong("show_time", time);
    }

    public boolean isSettingTipShowable() {
        return !prefs.getBoolean("setting_tip_shown", false);
    }

    public void setSettingTipShown(boolean shown) {
        prefs.edit().putBoolean("setting_tip_shown", shown).apply();
    }

    public boolean isChargeProtectionOn() {
        return isProtectionEnabled();
    }

    public long getLastChargeTime() {
        return getLong("last_charge_time", 0L);
    }

    public void setLastChargeTime(long time) {
        putLong("last_charge_time", time);
    }

    /** The least time between two charging screens, in milliseconds. */
    public long getChargeInterval() {
        return getLong("charge_interval", 600000L);
    }
}
