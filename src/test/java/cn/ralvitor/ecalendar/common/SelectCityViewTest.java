package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserver.AppServer;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.bean.gson.SelectedCity;
import cn.ralvitor.ecalendar.dialog.SelectCityDialog;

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
        SelectCityDialog dialog = new SelectCityDialog(activity);
        SelectedCity[] picked = new SelectedCity[1];
        dialog.setOnCitySelectedListener(city -> picked[0] = city);
        dialog.show();
        SelectCityView view = dialog.findViewById(R.id.select_city_view);
        SelectedCity selected = view.getSelectCity();
        for (int i = 0; i < 100 && selected.getSelectDistrict() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            selected = view.getSelectCity();
        }
        assertEquals("北京", selected.getSelectCity().prov_name);
        assertEquals("北京", selected.getSelectPrefectureCity().prefecture_name);
        assertEquals("110000", selected.getSelectDistrict().ad_code);
        // Each wheel's current row (the middle of five) shows its name, which reads, as 确定 does,
        // on the picker's own white ground instead of the dimmed page.
        ViewGroup wheel = view.findViewById(R.id.wheel1);
        TextView current = wheel.getChildAt(2).findViewById(R.id.item_text);
        assertTrue(current.isShown() && current.getHeight() > 0);
        assertEquals("北京", current.getText().toString());
        View root = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.WHITE, ((ColorDrawable) root.getBackground()).getColor());
        TextView ok = dialog.findViewById(R.id.btn_ok);
        assertNotEquals(Color.WHITE, current.getCurrentTextColor());
        assertNotEquals(Color.WHITE, ok.getCurrentTextColor());
        // The wheels fill the window that the code sizes, down to its foot, instead of a blank band under them.
        int[] row = new int[2], window = new int[2];
        wheel.getChildAt(4).getLocationInWindow(row);
        root.getLocationInWindow(window);
        assertEquals(window[1] + root.getHeight(), row[1] + wheel.getChildAt(4).getHeight());
        ok.performClick();
        assertEquals("110000", picked[0].getSelectDistrict().ad_code);
        assertFalse(dialog.isShowing());
    }
}
