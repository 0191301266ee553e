package cn.ralvitor.ecalendar.tools.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lannenia.story.R;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    private static final String HELP = "https://h5.example/help.html?no_share=1";

    @Test
    public void theHelpPageLoadsAndAFailureIsRetriedOnceThenOffersARetry() {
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
