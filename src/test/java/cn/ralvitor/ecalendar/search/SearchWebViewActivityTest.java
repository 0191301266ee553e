package cn.ralvitor.ecalendar.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SearchWebViewActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    private static void touch(WebView web, int action) {
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, 50, 0));
    }

    @Test
    public void readingAResultCountsTheSearchAndTellsTheSearchBar() throws Exception {
        Activity searchBar = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManagerTest.loginAs("9303");
        SearchWebViewActivity.startActivityForSearch(searchBar, "周末电影", "", 1);
        Intent opened = shadowOf(searchBar).getNextStartedActivity();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = opened.getComponent();
        shadowOf((ActivityManager) searchBar.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        SearchWebViewActivity result = Robolectric.buildActivity(SearchWebViewActivity.class, opened).setup().get();
        WebView web = result.findViewById(R.id.webView1);
        for (int i = 0; i < 200 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            idle(1);
        }
        assertNotNull(shadowOf(web).getLastLoadedUrl());
        // One bar above the page (the web view's frame): back, the keyword in its box, and 关闭, side by side.
        Rect backButton = StartTest.shownAt(result, result.findViewById(R.id.view_back));
        Rect box = StartTest.shownAt(result, result.findViewById(R.id.ll_search_keyword));
        Rect close = StartTest.shownAt(result, result.findViewById(R.id.view_close));
        assertTrue(backButton + " " + box + " " + close, backButton.right <= box.left && box.right <= close.left && backButton.top == close.top
                && box.top < backButton.bottom && box.contains(StartTest.shownAt(result, result.findViewById(R.id.tv_search)))
                && close.bottom <= StartTest.shownAt(result, (View) web.getParent()).top);

        // The user taps a result on the page, reads it and scrolls it for six seconds.
        touch(web, MotionEvent.ACTION_DOWN);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "https://h5.app.example/movie/1");
        client.onPageFinished(web, "https://h5.app.example/movie/1");
        touch(web, MotionEvent.ACTION_MOVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        idle(40);

        result.findViewById(R.id.view_close).performClick();
        Intent back = shadowOf(result).getResultIntent();
        assertEquals(SearchWebViewActivity.STATUS_DONE, back.getIntExtra(SearchWebViewActivity.EXTRA_SEARCH_STATUS_KEY, -1));
        assertEquals("周末电影", back.getStringExtra(SearchWebViewActivity.EXTRA_KEYWORD_KEY));
    }
}
