package cn.ralvitor.ecalendar.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;
import appserver.SystemEndpoints;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.service.MyService;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChargingReceiverTest.ShadowWallpaperManagerOnSdk35.class)
public class ChargingReceiverTest {

    /**
     * Robolectric 4.18.1's own ShadowWallpaperManager declares methods that take
     * android.app.wallpaper.WallpaperDescription, a class of SDK 36 that android-all 15 lacks, so
     * WallpaperManager can't be initialised with it on SDK 35. This one takes its place: no wallpaper.
     */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaperManagerOnSdk35 {
        @Implementation
        protected Drawable getDrawable() {
            return null;
        }
    }

    @Test
    public void theScreenTurningOffWhileChargingOpensTheChargingScreenWithTheBatteryAndTheWeather() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Located in Hangzhou; the charging panel asks for the weather by the location's city code.
        LocationHelper.getInstance(app).saveLocation("杭州", "浙江", "西湖区", "101210101", "30.25", "120.14",
                "西湖区北山街", "330106", "0571", "浙江省", "");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        SystemEndpoints.reportWeather("0571", "杭州", today, "25℃", "18℃", "晴", 0, "42");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        // The background service registers the receiver while it runs.
        Robolectric.buildService(MyService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ChargingActivity.class.getName(), opened.getComponent().getClassName());

        ChargingActivity screen = Robolectric.buildActivity(ChargingActivity.class, opened).setup().get();
        TextView weather = screen.findViewById(R.id.weather_text_view);
        for (int i = 0; i < 100 && weather.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("80%", ((TextView) screen.findViewById(R.id.tv_battery_percent)).getText().toString());
        assertEquals("25℃/18°  晴", weather.getText().toString());
        assertEquals("杭州", ((TextView) screen.findViewById(R.id.area_text_view)).getText().toString());
        // The clock reads hours, a colon, minutes.
        String clock = texts((View) screen.findViewById(R.id.time_hour_view).getParent());
        assertTrue(clock, clock.matches("\\d{1,2}\n:\n\\d\\d\n"));
        StartTest.assertListShown(screen, screen.findViewById(R.id.setting_view), screen.findViewById(R.id.viewPager),
                null, "charging");
        assertTrue(StartTest.shownAt(screen, screen.findViewById(R.id.tv_battery_percent)).height() > 0);
        assertTrue(StartTest.shownAt(screen, weather).height() > 0);
    }

    @Test
    public void theChargingScreensSecondPageListsTheDaysHeadlines() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("607");
        LifePublishActivity publish = Robolectric.buildActivity(LifePublishActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.editText_content)).setText("小区门口的银杏叶全黄了");
        publish.findViewById(R.id.btn_ok).performClick();
        for (int i = 0; i < 200 && !publish.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(publish.isFinishing());

        ChargingActivity.start(app);
        ChargingActivity screen = Robolectric.buildActivity(ChargingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        screen.getViewPager().setCurrentItem(1);
        ListView list = screen.findViewById(R.id.listView);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("小区门口的银杏叶全黄了"));
        assertFalse(((View) list.getParent()).findViewById(R.id.tv_nodata).isShown());
        // The page's back control shows with a size and turns back to the charging page.
        View back = ((View) list.getParent().getParent()).findViewById(R.id.btn_back);
        StartTest.shownAt(screen, back);
        assertTrue(back.isShown() && back.getWidth() > 0 && back.getHeight() > 0);
        back.performClick();
        assertEquals(0, screen.getViewPager().getCurrentItem());
    }

    @Test
    public void tenMinutesPluggedInAtFullShowTheChargeAsComplete() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        ChargingActivity.start(app);
        ChargingActivity screen = Robolectric.buildActivity(ChargingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextView state = screen.findViewById(R.id.tv_last_time);
        assertEquals("涓流保养", state.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals("充电完成", state.getText().toString());
    }

    /** The texts of the view's tree, a line each. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
