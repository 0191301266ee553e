package cn.ralvitor.ecalendar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.ralvitor.ecalendar.common.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {

    @Test
    public void whenTheLastPageLetsGoTheLastOperationTimeIsKept() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0L, prefs.getLastOperationTime());
        TimerService service = Robolectric.buildService(TimerService.class).create().get();
        long before = System.currentTimeMillis();
        service.onBind(new Intent());
        service.onUnbind(new Intent());
        assertTrue(prefs.getLastOperationTime() >= before);
    }
}
