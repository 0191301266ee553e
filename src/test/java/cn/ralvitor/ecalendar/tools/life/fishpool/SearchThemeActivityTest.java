package cn.ralvitor.ecalendar.tools.life.fishpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.ralvitor.ecalendar.tools.life.message.PrivateMsgShieldActivityTest;

/**
 * The circle search job: a title that no circle has yet is offered, and picking it creates the circle;
 * an existing circle is listed under its name.
 */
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
        View offer = list.getAdapter().getView(1, null, list);
        // The offer says what a tap on it does, beside the typed name.
        assertEquals(activity.getString(R.string.create_circle), ((TextView) offer.findViewById(R.id.tv_add)).getText().toString());
        offer.performClick();
        for (int i = 0; i < 100 && shadowOf(activity).getResultIntent() == null; i++) {
            settle(1);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        assertEquals("Lakeside swimmers", result.getStringExtra("circle_name"));
        assertFalse(TextUtils.isEmpty(result.getStringExtra("circle_id")));
    }

    @Test
    public void anExistingCircleIsListedByItsName() throws Exception {
        PrivateMsgShieldActivityTest.call("/api/life/circle/create", "title=Night+owls");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SearchThemeActivity.startForResult(from, null, 1);
        SearchThemeActivity activity = Robolectric.buildActivity(SearchThemeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.lv_content);
        EditText title = activity.findViewById(R.id.et_title);

        title.setText("Early birds");
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            settle(1);
        }
        settle(5);
        assertEquals("no circle: only the header and the offer to create it", 2, list.getAdapter().getCount());

        title.setText("Night owls");
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 3; i++) {
            settle(1);
        }
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Night owls", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The clear control shows beside the typed words, with a size, and empties the box.
        View clear = activity.findViewById(R.id.iv_delete);
        assertFalse(StartTest.shownAt(activity, clear).isEmpty());
        clear.performClick();
        assertEquals("", title.getText().toString());
    }
}
