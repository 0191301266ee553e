package cn.ralvitor.ecalendar.dailyremind;

import static cn.ralvitor.ecalendar.sync.account.AccountManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;
import appserver.SystemEndpoints;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivityTest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DailyRemindActivityTest {

    @Test
    public void theGreetingRingsShowsTheTimeAndTheWeatherAndClosingStopsTheRing() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app).setDailyRemindWay(1);
        // Located in Hangzhou, whose weather is asked for by its weather city key.
        LocationHelper.getInstance(app).saveLocation("杭州", "浙江", "西湖区", "101210101", "30.25", "120.14",
                "西湖区北山街", "330106", "0571", "浙江省", "");
        SystemEndpoints.reportWeather("101210101", "杭州", new SimpleDateFormat("yyyyMMdd").format(new Date()),
                "25℃", "18℃", "晴", 0, "42");
        // As the daily alarm's receiver opens it.
        Intent start = new Intent(app, DailyRemindActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<DailyRemindActivity> screen = Robolectric.buildActivity(DailyRemindActivity.class, start).setup();
        DailyRemindActivity activity = screen.get();

        Intent ring = shadowOf(app).getNextStartedService();
        assertEquals(RingService.class.getName(), ring.getComponent().getClassName());
        assertTrue(ring.getBooleanExtra(RingService.DAILY_REMIND_KEY, false));
        String hour = new SimpleDateFormat("HH", Locale.getDefault()).format(new Date());
        assertEquals(hour, ((TextView) activity.findViewById(R.id.time_hour_view)).getText().toString());
        TextView weather = activity.findViewById(R.id.weather_text_view);
        for (int i = 0; i < 100 && weather.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("25℃/18°  晴", weather.getText().toString());
        assertEquals("杭州", ((TextView) activity.findViewById(R.id.area_text_view)).getText().toString());

        activity.findViewById(R.id.close_view).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(RingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        screen.pause().stop().destroy();
    }

    /** Whether the day's previews list the post written so. */
    private static boolean lists(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Life_ItemBean && title.equals(((Life_ItemBean) row).title)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aLaterPageOfPreviewsThatFailsIsAskedForAgainAtTheListsEnd() throws Exception {
        AppServer.start();
        // 13 posts: the oldest is the first of the second page of 12.
        for (int i = 1; i <= 13; i++) {
            LifeCycleDetailsActivityTest.post("https://api.example/lizhi/api/post/posting", "uid=952&content=Dawn+" + i);
        }
        DailyRemindActivity activity = Robolectric.buildActivity(DailyRemindActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        await(() -> lists(list, "Dawn 2"));
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        int rows = list.getAdapter().getCount();
        scroll.onScroll(list, 0, rows, rows);
        // With the server down, the list comes to rest at its end and the second page fails.
        AppServer.stop();
        try {
            for (int i = 0; i < 50; i++) {
                scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            AppServer.start();
        }
        await(() -> {
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            return lists(list, "Dawn 1");
        });
    }
}
