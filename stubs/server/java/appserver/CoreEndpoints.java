package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The core part: the image upload (manager.ImageUploader), the video upload (manager.VideoUploader:
 * the upload is signed here, then the file is put to the file service, which checks the signature and
 * the file's MD5) and the report of an app installed through the market (CommonParams.sendReport).
 */
final class CoreEndpoints {
    static final String IMAGE_HOST = "https://upload.example/img/";

    /** URL -> the uploaded image as it came (the multipart body) */
    static final Map<String, String> images = new ConcurrentHashMap<>();
    /** URL -> the uploaded video's bytes */
    static final Map<String, byte[]> videos = new ConcurrentHashMap<>();
    private static final String VIDEO_HOST = "https://upload.example/video/";
    private static final byte[] FILE_SERVICE_KEY = "stand-in file service key".getBytes(StandardCharsets.UTF_8);
    /** the packages reported installed, in order */
    static final List<String> installed = new CopyOnWriteArrayList<>();
    private static final AtomicInteger next = new AtomicInteger(1);

    private CoreEndpoints() {
    }

    static void register() {
        AppServer.route("upload.example/api/upload/image", CoreEndpoints::uploadImage);
        AppServer.route("market.example/api/report/installed", CoreEndpoints::reportInstalled);
        AppServer.route("upload.example/api/auth/ufile/applyAuth", CoreEndpoints::signVideoUpload);
        AppServer.route("upload.example/ufile/*", CoreEndpoints::putVideo);
    }

    /** The body names the file's type, MD5 and extension (key); answers where to put it, signed, and its URL. */
    static JsonElement signVideoUpload(AppServer.Call call) {
        Store.signedIn(call);
        JsonObject file = call.json();
        if (!file.has("content_md5") || !file.has("content_type")) {
            return AppServer.fail(4001, "没有收到文件");
        }
        String name = "video/" + next.getAndIncrement() + "." + (file.has("key") ? file.get("key").getAsString() : "mp4");
        String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
        JsonObject data = new JsonObject();
        data.addProperty("authorization", signature(file.get("content_md5").getAsString(), file.get("content_type").getAsString(), date, "/" + name));
        data.addProperty("date", date);
        data.addProperty("bucket", "video");
        data.addProperty("host_url", "https://upload.example/ufile/" + name);
        data.addProperty("client_url", VIDEO_HOST + name.substring("video/".length()));
        return AppServer.ok(data);
    }

    /** The file service: a PUT of the file, with the headers that were signed; answers 200 with no body. */
    static JsonElement putVideo(AppServer.Call call) {
        String md5 = String.valueOf(call.headers.getFirst("Content-MD5"));
        String resource = call.path.substring("/ufile".length());
        String signed = signature(md5, String.valueOf(call.headers.getFirst("Content-Type")), String.valueOf(call.headers.getFirst("Date")), resource);
        if (!"PUT".equals(call.method) || !signed.equals(call.headers.getFirst("Authorization"))) {
            throw new IllegalArgumentException("the upload is not signed");
        }
        try {
            if (!md5.equals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(call.bytes)))) {
                throw new IllegalArgumentException("the file's MD5 does not match");
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        videos.put(VIDEO_HOST + resource.substring("/video/".length()), call.bytes);
        return JsonNull.INSTANCE;
    }

    private static String signature(String md5, String type, String date, String resource) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(FILE_SERVICE_KEY, "HmacSHA1"));
            String text = "PUT\n" + md5 + "\n" + type + "\n" + date + "\n" + resource;
            return "UCloud stand-in:" + Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A multipart form with the file and its width and height; answers its URL and size. */
    static JsonElement uploadImage(AppServer.Call call) {
        if (!call.body.contains("name=\"file\"")) {
            return AppServer.fail(4001, "没有收到图片");
        }
        String url = IMAGE_HOST + next.getAndIncrement() + ".jpg";
        images.put(url, call.body);
        JsonObject answer = AppServer.ok(null);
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
            return AppServer.fail(4001, "没有收到安装包");
        }
        installed.add(name);
        return AppServer.ok(null);
    }
}
