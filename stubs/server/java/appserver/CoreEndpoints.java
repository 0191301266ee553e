package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The core part: the image upload (manager.ImageUploader) and the report of an app installed
 * through the market (CommonParams.sendReport).
 */
final class CoreEndpoints {
    static final String IMAGE_HOST = "https://upload.example/img/";

    /** URL -> the uploaded image as it came (the multipart body) */
    static final Map<String, String> images = new ConcurrentHashMap<>();
    /** the packages reported installed, in order */
    static final List<String> installed = new CopyOnWriteArrayList<>();
    private static final AtomicInteger next = new AtomicInteger(1);

    private CoreEndpoints() {
    }

    static void register() {
        AppServer.route("upload.example/api/upload/image", CoreEndpoints::uploadImage);
        AppServer.route("market.example/api/report/installed", CoreEndpoints::reportInstalled);
    }

    /** A multipart form with the file and its width and height; answers its URL and size. */
    static JsonElement uploadImage(AppServer.Call call) {
        if (!call.body.contains("name=\"file\"")) {
            return AppServer.fail(4001, "no image");
        }
        String url = IMAGE_HOST + next.getAndIncrement() + ".jpg";
        images.put(url, call.body);
        JsonObject answer = AppServer.fail(AppServer.STATUS_SUCCESS, "success");
        answer.addProperty("url", url);
        answer.addProperty("width", field(call.body, "width"));
        answer.addProperty("height", field(call.body, "height"));
        return answer;
    }

    private static String field(String body, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"[^\\n]*\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([^\\r\\n]*)").matcher(body);
        return m.find() ? m.group(1) : "0";
    }

    static JsonElement reportInstalled(AppServer.Call call) {
        String name = call.param("package", "");
        if (name.isEmpty()) {
            return AppServer.fail(4001, "no package");
        }
        installed.add(name);
        return AppServer.ok(null);
    }
}
