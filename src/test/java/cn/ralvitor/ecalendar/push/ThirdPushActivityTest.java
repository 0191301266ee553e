package cn.ralvitor.ecalendar.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.ralvitor.ecalendar.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThirdPushActivityTest {

    @Test
    public void aMessageFromAPushChannelOpensItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, ThirdPushActivity.class).putExtra("parm1",
                "{\"C\":{\"a\":1,\"b\":\"https://h5.app.example/activity.html\",\"e\":\"77\",\"c_m\":\"新活动\"}}");
        ThirdPushActivity activity = Robolectric.buildActivity(ThirdPushActivity.class, push).create().get();

        assertTrue(activity.isFinishing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://h5.app.example/activity.html", opened.getStringExtra("webUrl"));
    }
}
