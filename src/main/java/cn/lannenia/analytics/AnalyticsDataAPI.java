package cn.lannenia.analytics;

import android.content.Context;

import cn.lannenia.analytics.utils.GzipStringUtils;
import cn.lannenia.analytics.utils.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the app's analytics events: track queues an event with its time and the common data,
 * flush sends the queue (as gzip, Base64) to serverUrl in one POST, on its own thread. The queue
 * is sent by itself once it holds BATCH_SIZE events; a failed send keeps the events for the next.
 */
public class AnalyticsDataAPI {
    private static final String TAG = "AnalyticsDataAPI";
    private static final int BATCH_SIZE = 50;
    public static boolean enableLog = false;
    /** The channel of this build, when known; ChannelUtils falls back to the manifest's. */
    public static String channel = "";
    public static String serverUrl = "https://analytics.example/events";
    private static AnalyticsDataAPI instance;

    private final List<JSONObject> queue = new ArrayList<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private JSONObject commonData = new JSONObject();
    private boolean debugMode;

    private AnalyticsDataAPI(Context context) {
        debugMode = (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static synchronized AnalyticsDataAPI getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsDataAPI(context.getApplicationContext());
            Logger.setInstance(instance);
        }
        return instance;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /** Data sent with every event (user, device, app version...). */
    public synchronized void setCommonData(JSONObject commonData) {
        this.commonData = commonData == null ? new JSONObject() : commonData;
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("properties", properties == null ? new JSONObject() : properties);
            synchronized (this) {
                for (Iterator<String> keys = commonData.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    event.put(key, commonData.get(key));
                }
                queue.add(event);
                if (queue.size() < BATCH_SIZE) {
                    return;
                }
            }
        } catch (JSONException e) {
            Logger.logDebug(TAG, e);
            return;
        }
        flush();
    }

    public void flush() {
        final List<JSONObject> batch;
        synchronized (this) {
            if (queue.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (!send(batch)) {
                    synchronized (AnalyticsDataAPI.this) {
                        queue.addAll(0, batch);
                    }
                }
            }
        });
    }

    private boolean send(List<JSONObject> batch) {
        HttpURLConnection connection = null;
        try {
            byte[] body = GzipStringUtils.compress(new JSONArray(batch).toString()).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "text/plain");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            Logger.logDebug(TAG, "sent " + batch.size() + " events: " + code);
            return code / 100 == 2;
        } catch (Exception e) {
            Logger.logDebug(TAG, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
