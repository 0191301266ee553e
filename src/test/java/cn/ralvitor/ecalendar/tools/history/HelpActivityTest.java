package cn.ralvitor.ecalendar.tools.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.lannenia.story.R;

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

        WebViewClient client = shadowOf(web).getWebViewClient();
        View retry = activity.findViewById(R.id.ll_nodata);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", HELP);
        assertEquals(View.GONE, retry.getVisibility());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", HELP);
        assertEquals(View.VISIBLE, retry.getVisibility());

        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(HELP, shadowOf(web).getLastLoadedUrl());
    }
}
