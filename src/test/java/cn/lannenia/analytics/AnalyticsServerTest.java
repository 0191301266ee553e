package cn.lannenia.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;
import appserver.StartEndpoints;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Against the stand-in of the app's server: the analytics events arrive. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsServerTest {

    @Test
    public void flushedEventsReachTheCollector() throws Exception {
        AppServer.start();
        AnalyticsDataAPI.serverUrl = "https://analytics.example/events";
        AnalyticsDataAPI api = AnalyticsDataAPI.getInstance(RuntimeEnvironment.getApplication());
        api.setCommonData(new JSONObject().put("uid", "7"));
        String name = "server_test_" + System.nanoTime();
        api.track(name, new JSONObject().put("content_id", 12));
        api.flush();

        JsonObject received = null;
        for (int i = 0; i < 100 && received == null; i++) {
            for (JsonObject event : StartEndpoints.analyticsEvents()) {
                if (name.equals(event.get("event").getAsString())) {
                    received = event;
                }
            }
            Thread.sleep(100);
        }
        assertTrue("event not received", received != null);
        assertEquals(12, received.getAsJsonObject("properties").get("content_id").getAsInt());
        assertEquals("7", received.get("uid").getAsString());
    }
}
