package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import appserver.AppServer;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.SelectedCity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The city picker loads the city list from the server stand-in and picks the first entry of each wheel. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityViewTest {

    @Test
    public void theWheelsFillFromTheCityList() throws Exception {
        AppServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectCityView view = new SelectCityView(activity);
        activity.setContentView(view);
        SelectedCity selected = view.getSelectCity();
        for (int i = 0; i < 100 && selected.getSelectDistrict() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            selected = view.getSelectCity();
        }
        assertEquals("北京", selected.getSelectCity().prov_name);
        assertEquals("北京", selected.getSelectPrefectureCity().prefecture_name);
        assertEquals("110000", selected.getSelectDistrict().ad_code);
        // Each wheel's current row (the middle of five) shows its name.
        android.view.ViewGroup wheel = view.findViewById(R.id.wheel1);
        android.widget.TextView current = wheel.getChildAt(2).findViewById(R.id.item_text);
        StartTest.assertOnScreen(activity, current);
        assertEquals("北京", current.getText().toString());
    }
}
