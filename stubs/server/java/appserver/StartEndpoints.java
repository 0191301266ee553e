package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * The start and views part: the analytics collector (cn.lannenia.analytics.AnalyticsDataAPI sends its
 * queued events as one POST whose body is the JSON array, gzipped and in Base64).
 * (The ad engine's plugin check, cn.fenvilix.sdk PEACOCK_DEX_UPDATE_URL, reads every answer as gzip,
 * which this server does not send; it has no plugin to offer anyway, and the engine catches the error.)
 */
public final class StartEndpoints {
    /** every event received, in order */
    private static final List<JsonObject> events = new CopyOnWriteArrayList<>();

    private StartEndpoints() {
    }

    static void register() {
        AppServer.route("analytics.example/events", StartEndpoints::events);
    }

    /** The analytics events received so far (each as the app wrote it: event, time, properties, common data). */
    public static List<JsonObject> analyticsEvents() {
        return new ArrayList<>(events);
    }

    static JsonElement events(AppServer.Call call) {
        if (!"POST".equals(call.method)) {
            return AppServer.fail(405, "POST the events");
        }
        JsonArray batch;
        try {
            byte[] zipped = Base64.getMimeDecoder().decode(call.body.trim());
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                batch = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
            }
        } catch (IOException | RuntimeException e) {
            return AppServer.fail(4001, "not a gzipped, Base64 JSON array");
        }
        for (JsonElement event : batch) {
            if (event.isJsonObject()) {
                events.add(event.getAsJsonObject());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("received", batch.size());
        return AppServer.ok(data);
    }
}
