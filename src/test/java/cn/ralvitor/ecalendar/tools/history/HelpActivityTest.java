package cn.ralvitor.ecalendar.tools.history;

import static cn.ralvitor.ecalendar.charging.ChargingReceiverTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    private static final String HELP = "https://h5.example/help.html?no_share=1";

    @Test
    public void theHelpPageLoadsAndAFailureIsRetriedOnceThenOffersARetry() {
        // As on a device, the task that shows the page is running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), HelpActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webView1);
        assertEquals(HELP, shadowOf(web).getLastLoadedUrl());
        // The back button and the title 帮助&反馈 lie in the theme colour's bar at the top.
        UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.btn_back, R.id.tv_title);
        assertEquals("帮助&反馈", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        View retry = activity.findViewById(R.id.ll_nodata);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", HELP);
        assertEquals(View.GONE, retry.getVisibility());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", HELP);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The retry area covers the page under the bar and says what a tap does.
        StartTest.assertOnScreen(activity, retry);
        View bar = (View) activity.findViewById(R.id.tv_title).getParent();
        assertEquals(new Rect(0, StartTest.shownAt(activity, bar).bottom, 1080, 1920), StartTest.shownAt(activity, retry));
        assertEquals(activity.getString(R.string.empty_view_load_failed) + "\n", texts(retry));

        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(HELP, shadowOf(web).getLastLoadedUrl());
    }
}
