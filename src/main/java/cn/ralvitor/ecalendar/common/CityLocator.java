/*
 * Finds the device's city: a one-shot fix from the AMap location client is stored in fields and
 * reported as an analytics event. A worker thread then posts the coordinates, district and ad code
 * to a city API, and the answer is saved and passed to registered callbacks. Callers register a
 * LocationCallback under a key with addCallbackAndLocate, which also starts locating;
 * onLocationChanged runs when the fix arrives and hands the lookup to the worker thread, which
 * reports back through handler. Success goes through message 1, which saves the location and
 * clears the callback table; failures post runnables that call onLocationFailed and keep the
 * table. fetchCityInfo also serves keyword searches, which it answers through a CityListCallback
 * instead of the registered callbacks.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

public class CityLocator implements View.OnClickListener, AMapLocationListener {

    /**
     * Request type sent to the city API; it also decides whether an outcome goes to a
     * CityListCallback (search) or to the registered LocationCallbacks (gps).
     */
    public static String TYPE_SEARCH = "search";
    public static String TYPE_GPS = "gps";

    private static CityLocator instance;

    private Context context;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Listeners keyed by the caller tag given to addCallbackAndLocate. Both the worker thread and
     * the handler's thread use this table, and destroy sets it to null, which is why every use
     * checks for null.
     */
    private Hashtable<String, LocationCallback> callbacks = new Hashtable<>();
    /**
     * Values from the last good fix, empty until the first one; onLocationChanged and the worker
     * thread overwrite them and handleMessage reads them.
     */
    private String longitude = "";
    private String latitude = "";
    private String address = "";
    private String city = "";
    private String district = "";
    /**
     * Filled from the city API result, not from the fix: resolvedCityId comes from the first
     * city's cityId and resolvedProvince from its letter field.
     */
    private String resolvedProvince = "";
    private String resolvedCityId = "";
    private String adCode = "";
    private String cityCode = "";
    private String province = "";
    private String poiName = "";

    /**
     * Builds the singleton lazily with the application context, so it does not keep an Activity
     * alive. The first call must come from a thread with a Looper, because handler is created then
     * and binds to that thread.
     */
    public static CityLocator getInstance(Context context) {
        if (instance == null) {
            instance = new CityLocator(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Clears the callback table and then nulls it, so later adds and notifications are skipped by
     * their null checks, and releases the client; the next getInstance call creates a new
     * instance.
     */
    public static void destroy() {
        if (instance != null) {
            instance.clearCallbacks();
            instance.callbacks = null;
            instance.release();
        }
        instance = null;
    }

    private CityLocator(Context context) {
        this.context = context;
        initLocationClient();
    }

    /**
     * If the key is already in the table, its first callback stays and the new one is dropped, but
     * locating starts anyway; a null callback therefore just triggers a new fix. After release the
     * client is null and no fix starts.
     */
    public void addCallbackAndLocate(String from, LocationCallback callback) {
        if (callback != null && callbacks != null && !callbacks.containsKey(from)) {
            callbacks.put(from, callback);
        }
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    public void clearCallbacks() {
        if (callbacks != null) {
            callbacks.clear();
        }
    }

    /**
     * Configures a single high-accuracy fix with address fields filled in, so getCity, getDistrict
     * and getAddress have values in onLocationChanged; this object receives the result.
     */
    private void initLocationClient() {
        locationClient = new AMapLocationClient(context);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        locationOption.setOnceLocation(true);
        locationOption.setWifiActiveScan(false);
        locationOption.setMockEnable(false);
        locationOption.setInterval(2000);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
    }

    /**
     * Stops and destroys the client and then nulls it, so later addCallbackAndLocate calls no
     * longer start a fix.
     */
    public void release() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // On an error or a null location, no fields are updated. The resolve thread below still
        // runs and reports a failure.
        final boolean fixed = amapLocation != null && amapLocation.getErrorCode() == 0;
        if (fixed) {
            try {
                // Stops the client once a good fix arrives; an exception from stopping is only
                // logged, so the fix is still stored.
                locationClient.stopLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recorded before the lookup, so this time counts the fix even if the city lookup
            // later fails.
            LocationHelper.getInstance(ApplicationManager.appContext).setLastLocationTime(System.currentTimeMillis());
            city = amapLocation.getCity();
            district = amapLocation.getDistrict();
            longitude = String.valueOf(amapLocation.getLongitude());
            latitude = String.valueOf(amapLocation.getLatitude());
            address = amapLocation.getAddress();
            province = amapLocation.getProvince();
            cityCode = amapLocation.getCityCode();
            adCode = amapLocation.getAdCode();
            poiName = amapLocation.getPoiName();
            //上报位置信息
            try {
                // Sends every address part of the fix as one geo-location-fix event, including
                // parts not kept in fields such as country, road and street; a JSON error only
                // skips the event.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("latitude", amapLocation.getLatitude() + "");
                jsonObject.put("longitude", amapLocation.getLongitude() + "");
                jsonObject.put("province", amapLocation.getProvince());
                jsonObject.put("city", amapLocation.getCity());
                jsonObject.put("district", amapLocation.getDistrict());
                jsonObject.put("city_code", amapLocation.getCityCode());
                jsonObject.put("ad_code", amapLocation.getAdCode());
                jsonObject.put("address", amapLocation.getAddress());
                jsonObject.put("country", amapLocation.getCountry());
                jsonObject.put("road", amapLocation.getRoad());
                jsonObject.put("poi_name", amapLocation.getPoiName());
                jsonObject.put("street", amapLocation.getStreet());
                jsonObject.put("street_num", amapLocation.getStreetNum());
                jsonObject.put("aoi_name", amapLocation.getAoiName());
                jsonObject.put("description", amapLocation.getDescription());
                EventReporter.report("geo-location-fix",jsonObject);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        // fetchCityInfo waits for the network answer, so the lookup runs on its own thread. The
        // thread reads the final flag fixed and the fields set above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                // Only a good fix is looked up. The array holds the first matched city's cityId,
                // its letter (the API's city_level_id) and its name, and the name replaces
                // district.
                String[] cityInfo = fixed ? fetchCityInfo(TYPE_GPS,district,latitude,longitude,null,adCode,true) : null;
                if ( cityInfo != null) {
                    resolvedCityId = cityInfo[0];
                    resolvedProvince = cityInfo[1];
                    district = cityInfo[2];
                } else {
                    resolvedCityId = "";
                    resolvedProvince = "";
                }

                // Each empty value borrows its partner: with city empty and district "X", city
                // becomes "X". If the lookup failed, both resolved values are empty and stay
                // empty, which selects the failure branch below.
                if(TextUtils.isEmpty(city)){
                    city = district;
                }
                if(TextUtils.isEmpty(district)){
                    district = city;
                }
                if(TextUtils.isEmpty(resolvedProvince)){
                    resolvedProvince = resolvedCityId;
                }
                if(TextUtils.isEmpty(resolvedCityId)){
                    resolvedCityId = resolvedProvince;
                }
                // Success is signalled with message 1, so saving and callbacks run on the
                // handler's thread. On failure the callbacks hear onLocationFailed and stay
                // registered for the next attempt.
                if (!TextUtils.isEmpty(resolvedCityId)) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null && callbacks.size() > 0) {
                                for (LocationCallback callback : callbacks.values()) {
                                    callback.onLocationFailed();
                                }
                            }
                            CommonUtils.noOpStringE("LocationUtils-->handler onGetFail");
                            MobclickAgent.onEvent(context, "decision", "loc_fail");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Created without a Looper argument, so it uses the Looper of the thread that built the
     * singleton; every outcome of a lookup is delivered on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Persists the full fix and the resolved city pair and records the time, then
                // tells every callback and empties the table, so each registration hears at most
                // one success.
                LocationHelper locationHelper = LocationHelper.getInstance(context);
                locationHelper.saveLocation(city, resolvedProvince, district, resolvedCityId, latitude, longitude, address,
                        adCode, cityCode, province, poiName);
                locationHelper.saveResolvedCity(district, resolvedCityId);
                AppPreferences.getInstance(context).setLastLocationTimes(System.currentTimeMillis());
                GroupApi.checkPoiDistribution("", "", "");
                if (callbacks != null && callbacks.size() > 0) {
                    for (LocationCallback callback : callbacks.values()) {
                        callback.onLocationResolved(city, resolvedProvince, district, resolvedCityId, latitude, longitude, address);
                    }
                    callbacks.clear();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    /**
     * onCityFound is called on the thread running fetchCityInfo, only for gps lookups.
     * onLocationResolved and onLocationFailed arrive on the handler's thread.
     */
    public interface LocationCallback {
        void onLocationResolved(String city, String province, String district, String cityId, String lat, String lng, String addr);

        void onCityFound(CityBean resolvedCity);

        void onLocationFailed();
    }

    /**
     * Blocking call that posts the query with the common parameters and reads the response text.
     * An empty type becomes gps, and an empty keyword, lat or lon is sent as an empty string.
     * adcode is sent only when present, and gps requests add a timestamp and a gpstype. Only
     * status 1000 counts as success. A city array is returned only for a gps request that finds at
     * least one city; searches always return null and get their answer through callback on the
     * handler's thread.
     */
    public String[] fetchCityInfo(final String type, final String keyword, String lat, String lon, final CityListCallback callback,String adCode,boolean foreign) {
        Hashtable<String, String> ht = new Hashtable<>();
        ht.put("app_key", "YOUR_APP_KEY");
        ht.put("type", TextUtils.isEmpty(type)? TYPE_GPS:type);
        ht.put("keyword", TextUtils.isEmpty(keyword)? "":keyword);
        ht.put("lat", TextUtils.isEmpty(lat)? "":lat);
        ht.put("lon", TextUtils.isEmpty(lon)? "":lon);
        ht.put("foreign", foreign+"");
        if(!TextUtils.isEmpty(adCode)) {
            ht.put("adcode", adCode);
        }
        if(type.equals(TYPE_GPS)) {
            ht.put("t", System.currentTimeMillis() + "");
            ht.put("gpstype", "gd");
        }

        CommonParams.addCommonParams(context,ht);
        String url = "https://weather.example/Ecalender/api/city";
        String json = CommonParams.getInstance().post(url, ht);
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                if (obj.optInt("status") == 1000) {
                    // A success with a missing or empty data list gives null, which then reports
                    // failure for either type.
                    final ArrayList<CityBean> cities = parseCityList(json);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cities == null) {
                                if (TYPE_SEARCH.equals(type)) {
                                    if (callback != null) {
                                        callback.onFailed();
                                    }
                                } else if (TYPE_GPS.equals(type)) {
                                    if (callbacks != null && callbacks.size() > 0) {
                                        for (LocationCallback callback : callbacks.values()) {
                                            callback.onLocationFailed();
                                        }
                                    }
                                }
                            } else {
                                if (TYPE_SEARCH.equals(type)) {
                                    if (callback != null) {
                                        callback.onResult(cities);
                                    }
                                }
                            }
                        }
                    });
                    // The first city is taken as the match and passed to onCityFound directly on
                    // this thread.
                    if (TYPE_GPS.equals(type)) {
                        if (cities != null && cities.size() > 0) {
                            if (callbacks != null && callbacks.size() > 0) {
                                for (LocationCallback locationCallback : callbacks.values()) {
                                    locationCallback.onCityFound(cities.get(0));
                                }
                            }
                            return new String[]{cities.get(0).cityId, cities.get(0).letter, cities.get(0).name};
                        }
                    }
                } else {
                    notifyFailure(type, callback);
                }
            } else {
                notifyFailure(type, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(type, callback);
        }
        return null;
    }

    /**
     * Posts the failure to the handler's thread: a search tells its own callback, and a gps
     * request tells every registered callback; any other type is ignored.
     */
    private void notifyFailure(final String type, final CityListCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TYPE_SEARCH.equals(type)) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                } else if (TYPE_GPS.equals(type)) {
                    if (callbacks != null && callbacks.size() > 0) {
                        for (LocationCallback callback : callbacks.values()) {
                            callback.onLocationFailed();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null when data is missing, empty or malformed; otherwise returns one CityBean per
     * entry, reading each missing key as an empty string. Keys map as cityid to cityId,
     * city_level_id to letter and upper to zone.
     */
    private ArrayList<CityBean> parseCityList(String result) {
        try {
            ArrayList<CityBean> list = null;
            JSONObject obj = new JSONObject(result);
            JSONArray jsonDatas = obj.optJSONArray("data");
            int size = jsonDatas == null ? 0 : jsonDatas.length();
            if (size == 0) {
                return null;
            }
            list = new ArrayList<>();
            CityBean cityBean;
            JSONObject jsonObject;
            for (int i = 0; i < size; i++) {
                jsonObject = jsonDatas.getJSONObject(i);
                cityBean = new CityBean();
                cityBean.name = jsonObject.optString("name", "");
                cityBean.country = jsonObject.optString("country", "");
                cityBean.prov = jsonObject.optString("prov", "");
                cityBean.cityId = jsonObject.optString("cityid", "");
                cityBean.letter = jsonObject.optString("city_level_id", "");
                cityBean.zone = jsonObject.optString("upper", "");
                list.add(cityBean);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty key is ignored, and removing an unknown key has no effect.
     */
    public void removeCallback(String from) {
        if (TextUtils.isEmpty(from)) {
            return;
        }
        if (callbacks != null && callbacks.containsKey(from)) {
            callbacks.remove(from);
        }
    }

    /**
     * Answers a keyword search from fetchCityInfo on the handler's thread: onResult with a
     * non-empty list, or onFailed.
     */
    public interface CityListCallback {
        void onFailed();

        void onResult(ArrayList<CityBean> cities);
    }

}
