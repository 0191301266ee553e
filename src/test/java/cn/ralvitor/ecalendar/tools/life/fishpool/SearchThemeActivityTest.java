package cn.ralvitor.ecalendar.tools.life.fishpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import cn.lannenia.story.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/** The circle search job: a title that no circle has yet is offered, and picking it creates the circle. */
@RunWith(RobolectricTestRunner.class)
public class SearchThemeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void pickingAnUnknownTitleCreatesThatCircle() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchThemeActivity.class);
        SearchThemeActivity activity = Robolectric.buildActivity(SearchThemeActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_content);

        ((EditText) activity.findViewById(R.id.et_title)).setText("Lakeside swimmers");
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            settle(1);
        }
        list.getAdapter().getView(1, null, list).performClick();
        for (int i = 0; i < 100 && shadowOf(activity).getResultIntent() == null; i++) {
            settle(1);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        assertEquals("Lakeside swimmers", result.getStringExtra("circle_name"));
        assertFalse(TextUtils.isEmpty(result.getStringExtra("circle_id")));
    }
}
