package cn.ralvitor.ecalendar.tools.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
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
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest;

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
        assertTrue(hot.getAdapter().getCount() > 1);
        // Back and title lie in the theme colour's bar; the hot cities stand side by side, each
        // name inside its outlined chip.
        UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.btn_back, R.id.tv_title);
        StartTest.shownAt(activity, hot);
        Rect first = StartTest.shownAt(activity, hot.getChildAt(0));
        Rect second = StartTest.shownAt(activity, hot.getChildAt(1));
        assertTrue(first + " " + second, first.top == second.top && second.left >= first.right);
        View chip = hot.getChildAt(0).findViewById(R.id.ll_city);
        StartTest.assertOnScreen(activity, chip);
        assertSame(chip, hot.getChildAt(0).findViewById(R.id.textView1).getParent());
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
