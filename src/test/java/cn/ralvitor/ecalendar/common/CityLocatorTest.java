package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import appserver.AppServer;
import cn.ralvitor.ecalendar.chatroom.ShopJobsTest;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The city lookup against the stand-in of the app's server: by position, by district, by name. */
@RunWith(RobolectricTestRunner.class)
public class CityLocatorTest {

    @Test
    public void aPositionGivesItsCityAndASearchItsMatches() throws Exception {
        AppServer.start();
        CityLocator locator = CityLocator.getInstance(RuntimeEnvironment.getApplication());

        // near West Lake: Hangzhou, with its weather id as city and city-level id
        assertArrayEquals(new String[]{"101210101", "101210101", "杭州"},
                locator.fetchCityInfo(CityLocator.TYPE_GPS, "", "30.25", "120.14", null, null, true));
        // a district of a known city is found by its name first
        assertEquals("深圳", locator.fetchCityInfo(CityLocator.TYPE_GPS, "深圳市南山区", "23.1", "113.3", null, null, true)[2]);

        final List<String> names = new ArrayList<>();
        CityLocator.CityListCallback callback = new CityLocator.CityListCallback() {
            @Override
            public void onFailed() {
                names.add("failed");
            }

            @Override
            public void onResult(ArrayList<cn.ralvitor.ecalendar.bean.CityBean> cities) {
                for (cn.ralvitor.ecalendar.bean.CityBean city : cities) {
                    names.add(city.name + "/" + city.prov);
                }
            }
        };
        assertNull(locator.fetchCityInfo(CityLocator.TYPE_SEARCH, "广东", null, null, callback, null, false));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("广州/广东", "深圳/广东"), names);

        names.clear();
        locator.fetchCityInfo(CityLocator.TYPE_SEARCH, "火星", null, null, callback, null, false);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("failed"), names);
    }

    @Test
    public void aFixThatFailsAfterACityWasFoundIsReportedAsAFailure() throws Exception {
        AppServer.start();
        ShopJobsTest.locatedAt(30.25, 120.14);
        // The phone loses its fix; the city found for the earlier one is no answer now.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        final List<String> heard = new ArrayList<>();
        CityLocator.getInstance(app).addCallbackAndLocate("test", new CityLocator.LocationCallback() {
            @Override
            public void onLocationResolved(String city, String province, String district, String cityId, String lat, String lng, String addr) {
                heard.add(cityId);
            }

            @Override
            public void onCityFound(cn.ralvitor.ecalendar.bean.CityBean resolvedCity) {
            }

            @Override
            public void onLocationFailed() {
                heard.add("failed");
            }
        });
        AccountManagerTest.await(() -> !heard.isEmpty());
        assertEquals(List.of("failed"), heard);
    }

    @Test
    public void theCityListComesAsProvincesCitiesAndDistricts() throws Exception {
        AppServer.start();
        final List<cn.ralvitor.ecalendar.bean.gson.City> result = new ArrayList<>();
        final List<Exception> errors = new ArrayList<>();
        CityModel.fetchCityList(RuntimeEnvironment.getApplication(), new ResultCallback<List<cn.ralvitor.ecalendar.bean.gson.City>>() {
            @Override
            public void onSuccess(List<cn.ralvitor.ecalendar.bean.gson.City> cities) {
                result.addAll(cities);
            }

            @Override
            public void onFailure(Exception e) {
                errors.add(e);
            }
        });
        for (int i = 0; i < 100 && result.isEmpty() && errors.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(), errors);
        cn.ralvitor.ecalendar.bean.gson.City guangdong = null;
        for (cn.ralvitor.ecalendar.bean.gson.City province : result) {
            if ("广东".equals(province.prov_name)) {
                guangdong = province;
            }
        }
        assertEquals("440000", guangdong.prov_key);
        assertEquals(2, guangdong.prefecture_cities.size());
        assertEquals("深圳", guangdong.prefecture_cities.get(1).prefecture_name);
        assertEquals("440300", guangdong.prefecture_cities.get(1).districts.get(0).ad_code);
    }
}
