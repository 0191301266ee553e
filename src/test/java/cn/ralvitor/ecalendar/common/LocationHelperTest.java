package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void aLocatedPlaceIsReadUnderEachOfItsNames() {
        LocationHelper helper = LocationHelper.getInstance(ApplicationManager.appContext);
        helper.saveLocation("杭州", "浙江", "西湖区", "101210101", "30.25", "120.16", "西湖路1号", "330106",
                "0571", "浙江省", "西湖");
        assertEquals("杭州", helper.getCity());
        assertEquals("杭州", helper.getCityName());
        assertEquals("浙江省", helper.getProvince());
        assertEquals("101210101", helper.getCityKey());
        assertEquals("101210101", helper.getLocationJson().optString("cityKey1"));
        assertEquals("30.25", helper.getLat());
        assertEquals("120.16", helper.getLongitude());
        assertEquals("西湖路1号", helper.getFormattedAddress());
        assertEquals("330106", helper.getAdCode());
        assertEquals("西湖", helper.getPoiName());
        // The weather follows the chosen city over the located one.
        assertEquals("101210101", helper.getWeatherCityKeys());
        helper.setCachedCityKey("101010100");
        assertEquals("101010100", helper.getWeatherCityKeys());
    }
}
