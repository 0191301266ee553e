package cn.ralvitor.ecalendar.dailyremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.ralvitor.ecalendar.common.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyRemindNoticeReceiverTest {

    @Test
    public void theDailyAlarmOpensTheRemindScreenAndMarksTheDayDone() {
        Application app = RuntimeEnvironment.getApplication();
        Intent alarm = new Intent("cn.lannenia.story_ACTION_CHECK_WEATHER_NOTICE");
        alarm.setPackage(app.getPackageName());
        alarm.putExtra(DailyRemindNoticeReceiver.SAVED_DATE_KEY, "2026-12-14");
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(DailyRemindActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2026-12-14", AppPreferences.getInstance(app).getDailyRemindDate());
    }
}
