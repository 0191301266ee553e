package cn.ralvitor.ecalendar.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;

import java.util.Collections;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SearchingViewActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aTypedKeywordOpensItsResultPageAndGoesIntoTheHistory() throws Exception {
        SearchingViewActivity searching = Robolectric.buildActivity(SearchingViewActivity.class).setup().get();
        ((EditText) searching.findViewById(R.id.edt_tool_search)).setText("周末天气");
        searching.findViewById(R.id.view_search).performClick();

        Intent opened = shadowOf(searching).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SearchWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("周末天气", opened.getStringExtra(SearchWebViewActivity.EXTRA_KEYWORD_KEY));
        assertEquals("周末天气", SearchHistory.getInstance(searching).getHistory().get(0));

        // A second keyword: the search screen, opened again, lists both under its search bar.
        Thread.sleep(800); // the app drops a tap within 800 ms of the last one (ClickFilter)
        ((EditText) searching.findViewById(R.id.edt_tool_search)).setText("农历");
        searching.findViewById(R.id.view_search).performClick();
        SearchingViewActivity again = Robolectric.buildActivity(SearchingViewActivity.class).setup().get();
        View history = again.findViewById(R.id.search_history_view);
        StartTest.assertListShown(again, again.findViewById(R.id.edt_tool_search), history, null, "search");
        String shown = ChargingReceiverTest.texts(history);
        assertTrue(shown, shown.contains("周末天气") && shown.contains("农历"));
        assertTrue(StartTest.shownAt(again, again.findViewById(R.id.view_search)).width() > 0);

        // As on a phone, the app's task is running with the result page on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = opened.getComponent();
        shadowOf((ActivityManager) searching.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        SearchWebViewActivity result = Robolectric.buildActivity(SearchWebViewActivity.class, opened).setup().get();
        WebView web = result.findViewById(R.id.webView1);
        String loaded = null;
        for (int i = 0; i < 200 && loaded == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            loaded = shadowOf(web).getLastLoadedUrl();
        }
        assertEquals("https://h5.app.example/search?word=%E5%91%A8%E6%9C%AB%E5%A4%A9%E6%B0%94", loaded);
    }
}
