package cn.ralvitor.ecalendar.dailyremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.common.AppPreferences;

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
    public void theGreetingRingsShowsTheTimeAndClosingStopsTheRing() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app).setDailyRemindWay(1);
        // As the daily alarm's receiver opens it.
        Intent start = new Intent(app, DailyRemindActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<DailyRemindActivity> screen = Robolectric.buildActivity(DailyRemindActivity.class, start).setup();
        DailyRemindActivity activity = screen.get();

        Intent ring = shadowOf(app).getNextStartedService();
        assertEquals(RingService.class.getName(), ring.getComponent().getClassName());
        assertTrue(ring.getBooleanExtra(RingService.DAILY_REMIND_KEY, false));
        String hour = new SimpleDateFormat("HH", Locale.getDefault()).format(new Date());
        assertEquals(hour, ((TextView) activity.findViewById(R.id.time_hour_view)).getText().toString());

        activity.findViewById(R.id.close_view).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(RingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        screen.pause().stop().destroy();
    }
}
