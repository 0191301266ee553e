package cn.lannenia.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.lannenia.analytics.utils.GzipStringUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDataAPITest {

    @Test
    public void queuedEventsAreSentTogetherWithTheCommonDataOnFlush() throws Exception {
        final BlockingQueue<String> bodies = new ArrayBlockingQueue<>(4);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/events", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            bodies.add(out.toString("UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            AnalyticsDataAPI.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/events";
            AnalyticsDataAPI api = AnalyticsDataAPI.getInstance(RuntimeEnvironment.getApplication());
            api.setCommonData(new JSONObject().put("uid", "42"));
            api.track("view", new JSONObject().put("content_id", 7));
            api.track("click", null);
            api.flush();

            String body = bodies.poll(10, TimeUnit.SECONDS);
            assertNotNull(body);
            // The batch holds every queued event, ours last (pages opened earlier in the process
            // may have queued theirs).
            JSONArray events = new JSONArray(GzipStringUtils.decompress(body));
            JSONObject view = events.getJSONObject(events.length() - 2);
            JSONObject click = events.getJSONObject(events.length() - 1);
            assertEquals("view", view.getString("event"));
            assertEquals(7, view.getJSONObject("properties").getInt("content_id"));
            assertEquals("click", click.getString("event"));
            assertEquals("42", click.getString("uid"));
        } finally {
            server.stop(0);
        }
    }
}
