/*
 * Resolves the user's current city as a name and key pair. It tries the cached values first, then
 * the selected district, then the location JSON. Any fallback hit is written back into the cache,
 * so later lookups stop at the first branch. The name and key getters and the comparison helper
 * all go through this lookup, and a static flag plus an event post let callers mark and announce a
 * city change.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.City;
import cn.ralvitor.ecalendar.bean.gson.SelectedCity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.eventbus.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CityHelper {
    /**
     * Process-wide flag that starts false; only the setter changes it.
     */
    private static boolean cityChanged=false;

    public static boolean isCityChanged() {
        return cityChanged;
    }

    public static void setCityChanged(boolean changed) {
        cityChanged = changed;
    }

    /**
     * Posts a LogoutEvent on the default EventBus, so the subscribers notified are those
     * registered for that event type.
     */
    public static void postCityChangedEvent() {
        EventBus.getDefault().post(new LogoutEvent());
    }
    
    @Nullable
    public static String[] getSavedCity() {
        LocationHelper locationHelper = LocationHelper.getInstance(ApplicationManager.getAppContext());
        String cacheCity = locationHelper.getCachedCityName();
        String cacheCityKey = locationHelper.getCachedCityKey();
        if (!TextUtils.isEmpty(cacheCity)) {
            return new String[]{cacheCity, cacheCityKey};
        } else {
            SelectedCity locationCity = locationHelper.getSelectedCity();
            if (locationCity != null && locationCity.getSelectDistrict() != null) {
                City.District district = locationCity.getSelectDistrict();
                String locationCityName = district.district_name;
                if (!TextUtils.isEmpty(locationCityName)) {
                    // Copies the district into the cache so the next call returns from the first
                    // branch without reaching this one.
                    saveCity(locationCityName, district.district_key);
                    return new String[]{locationCityName, district.district_key};
                }
            }
            JSONObject detailCity = locationHelper.getLocationJson();
            if (detailCity != null) {
                // optString yields an empty string for a missing key, so a missing city fails the
                // isEmpty check below instead of throwing.
                String locationDetailCity = detailCity.optString("city2");
                String locationDetailCityKey = detailCity.optString("cityKey2");
                if (!TextUtils.isEmpty(locationDetailCity)) {
                    saveCity(locationDetailCity, locationDetailCityKey);
                    return new String[]{locationDetailCity, locationDetailCityKey};
                }
            }
            return null;
        }
    }

    @Nullable
    public static String getCityKey() {
        String[] savedCity = getSavedCity();
        // Every non-null array from getSavedCity has two elements, so the empty-string fallback
        // covers only the case where no city is found.
        if (savedCity != null && savedCity.length == 2) {
            return savedCity[1];
        }
        return "";
    }

    @Nullable
    public static String getCityName() {
        String[] savedCity = getSavedCity();
        if (savedCity != null && savedCity.length == 2) {
            return savedCity[0];
        }
        return "";
    }

    public static void saveCity(String cityName, String key) {
        LocationHelper locationHelper = LocationHelper.getInstance(ApplicationManager.getAppContext());
        locationHelper.setCachedCityName(cityName);
        locationHelper.setCachedCityKey(key);
    }

    public static boolean isCityDifferent(String cityKey) {
        String currentKey = getCityKey();
        // Null and empty keys count as equal: a current key of "" and an argument of null make
        // same true, so the method returns false.
        boolean same = TextUtils.equals(currentKey, cityKey) || TextUtils.isEmpty(currentKey) && TextUtils.isEmpty(cityKey);
        return !same;
    }
}
