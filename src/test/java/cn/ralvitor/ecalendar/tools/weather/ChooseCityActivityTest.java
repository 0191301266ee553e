package cn.ralvitor.ecalendar.tools.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import appserver.AppServer;
import cn.lannenia.story.R;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aTappedHotCityIsHandedBackWithItsKey() throws Exception {
        ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        GridView hot = activity.findViewById(R.id.hot_national);
        for (int i = 0; i < 200 && (hot.getAdapter() == null || hot.getAdapter().getCount() == 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(hot.getAdapter().getCount() > 0);
        // A hot city's name reads dark on the white ground.
        int color = ((TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.textView1)).getCurrentTextColor();
        assertTrue(Integer.toHexString(color), Color.red(color) + Color.green(color) + Color.blue(color) < 3 * 0x80);

        hot.performItemClick(null, 0, 0);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("北京", result.getStringExtra("cityname"));
        assertEquals("101010100", result.getStringExtra("citykey"));
    }
}
