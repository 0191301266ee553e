package cn.ralvitor.ecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import cn.lannenia.story.R;

import cn.ralvitor.ecalendar.common.ChannelUtils;
import cn.ralvitor.ecalendar.common.customviews.ETWebViewHelper;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jallalor.mobi.market.download.DownloadManager;
import jallalor.mobi.market.download.DownloadTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void anApkLinkQueuesTheDownloadOfItsAddress() {
        pageOnTop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("webUrl", "https://apps.example/files/Weather.apk?from=page");
        Robolectric.buildActivity(WebViewActivity.class, intent).setup();

        // Off Wi-Fi the page asks first; the user agrees.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        DownloadTask task = DownloadManager.tasks.get(DownloadManager.tasks.size() - 1);
        assertEquals("https://apps.example/files/Weather.apk?from=page", task.url);
        assertEquals("Weather.apk", task.packageName);
    }

    @Test
    public void aPageWhoseCertificateIsNotTrustedIsRefusedOnEveryChannelWithNoWayToGoOn() {
        pageOnTop();
        ChannelUtils.channelName = "googleMarket";
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
            intent.putExtra("webUrl", "https://h5.app.example/rules.html");
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            WebView webView = activity.findViewById(R.id.web_view);
            final List<String> answers = new ArrayList<>();
            SslErrorHandler handler = new SslErrorHandler() {
                @Override
                public void proceed() {
                    answers.add("proceed");
                }

                @Override
                public void cancel() {
                    answers.add("cancel");
                }
            };
            shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
            Dialog asked = ShadowDialog.getLatestDialog();
            if (asked != null && asked.isShowing()) {
                asked.findViewById(R.id.button1).performClick();
            }
            assertEquals(Collections.singletonList("cancel"), answers);
        } finally {
            ChannelUtils.channelName = null;
        }
    }

    @Test
    public void theAppsOwnPageReadsTheUserFromTheBridgeAndAnotherSitesPageDoesNot() throws Exception {
        pageOnTop();
        AccountManagerTest.loginAs("880901");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("webUrl", "https://h5.site-one.example/task.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        ETWebViewHelper bridge = (ETWebViewHelper) shadowOf(webView).getJavascriptInterface("etouch_client");

        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://h5.site-one.example/task.html", null);
        assertEquals("880901", new JSONObject(bridge.getWeiLiClientParams()).getString("uid"));

        // A link on it leads to a shop's page, which gets no user, place or device.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://shop.example/item.html", null);
        assertEquals("{}", bridge.getWeiLiClientParams());
        assertEquals("{}", bridge.getWeiLiClientPositionParams());
        assertEquals("{}", bridge.getWeiLiClientImei());
    }

    /** As Android reports it: the page being opened is the top of the app's task. */
    private static void pageOnTop() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    @Test
    public void opensTheAddressUnderItsTitleAndFromTheSplashGoesBackToTheMainScreen() {
        pageOnTop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("webUrl", "https://h5.app.example/rules.html");
        intent.putExtra("webTitle", "规则");
        intent.putExtra("fromLoadingView", true);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("https://h5.app.example/rules.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("规则", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
