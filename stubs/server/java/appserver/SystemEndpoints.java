package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The system part: the update check (update.UpdateChecker reads an XML reply: status, vc, vn, vd, url,
 * md5, lv, title, btn) answered from the releases published to the stand-in, and the weather
 * (weather2.WeatherLoader reads meta, forecast15 and evn) answered from the reports kept for each
 * city key; the coin tasks' operation slots; the day's headline previews; the video tab; the dislikes of items. The stand-in has no release source and no weather feed of its own: a test publishes a
 * release or reports a day's weather, as those sources would.
 */
public final class SystemEndpoints {
    /** package name -> its newest release */
    private static final Map<String, String[]> releases = new ConcurrentHashMap<>();
    /** city key -> city name */
    private static final Map<String, String> cityNames = new ConcurrentHashMap<>();
    /** city key -> date (yyyyMMdd) -> {high, low, weather, type, aqi} */
    private static final Map<String, TreeMap<String, String[]>> reports = new ConcurrentHashMap<>();

    private SystemEndpoints() {
    }

    static void register() {
        AppServer.route("update.app.example/api/ckver", SystemEndpoints::checkVersion);
        AppServer.route("weather.api.example/Ecalender/api/v2/weather", SystemEndpoints::weather);
        AppServer.route("rewards.example/svc/api/coin/ads/operation", call -> operationSlots());
        AppServer.route("feed.example/peacock/api/zhwnl/v1/previews", SystemEndpoints::previews);
        AppServer.route("pc.video-feed.example/peacock/api/calendar/v3/videos", SystemEndpoints::videos);
        AppServer.route("api.example/api/v1/dislike", SystemEndpoints::dislike);
        AppServer.route("feed.example/peacock/api/zhwnl/v1/dislike", SystemEndpoints::dislike);
    }

    /** item id -> each dislike sent for it (had_look, bad_content, source, tags, device) */
    private static final Map<Long, List<JsonObject>> dislikes = new ConcurrentHashMap<>();

    /** The dislikes sent for an item (dialog.DislikeDialog from a news page, tools.life.LifeBaseItem from a feed card). */
    public static List<JsonObject> dislikes(long itemId) {
        return new ArrayList<>(dislikes.getOrDefault(itemId, new ArrayList<>()));
    }

    static JsonElement dislike(AppServer.Call call) {
        JsonObject body = call.json();
        if (!body.has("item_id")) {
            return AppServer.fail(400, "缺少内容编号");
        }
        body.addProperty("device", call.param("device", ""));
        dislikes.computeIfAbsent(body.get("item_id").getAsLong(), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(body);
        return AppServer.ok(null);
    }

    private static final int VIDEO_PAGE_SIZE = 12;
    /** viewer (uid and device) -> the newest post of the first page it was sent, so that a refresh counts the new ones */
    private static final Map<String, Long> newestSent = new ConcurrentHashMap<>();

    /**
     * The video tab (tools.life.VideoTabFragment reads its tabs, VideoListFragment the list of a tab):
     * one tab, and in it the published posts that carry a video, newest first, as video cards
     * (layout 115, a viewer may close them) with the cover and the video's address and length; a first
     * page counts the videos new to the viewer since its last (incrby), which a pull refresh shows.
     */
    static JsonElement videos(AppServer.Call call) {
        JsonObject body = call.json();
        int page = body.has("page") ? Math.max(1, body.get("page").getAsInt()) : 1;
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject post : FeedPostEndpoints.publishedPosts()) {
            if (post.getAsJsonObject("item").getAsJsonObject("base").has("video")) {
                videos.add(0, post);
            }
        }
        long newest = videos.isEmpty() ? 0 : Long.parseLong(videos.get(0).getAsJsonObject("item").get("post_id").getAsString());
        int incrby = 0;
        if (page == 1) {
            String viewer = call.param("uid", "") + "/" + (body.has("device") ? body.getAsJsonObject("device").get("android_id") : "");
            long seen = newestSent.getOrDefault(viewer, 0L);
            for (JsonObject post : videos) {
                incrby += Long.parseLong(post.getAsJsonObject("item").get("post_id").getAsString()) > seen ? 1 : 0;
            }
            newestSent.put(viewer, newest);
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * VIDEO_PAGE_SIZE; i < videos.size() && list.size() < VIDEO_PAGE_SIZE; i++) {
            JsonObject item = videos.get(i).getAsJsonObject("item");
            JsonObject base = item.getAsJsonObject("base");
            JsonObject card = new JsonObject();
            card.addProperty("layout", 115);
            card.addProperty("close_enable", 1);
            card.addProperty("action_type", "post");
            card.addProperty("post_id", Long.parseLong(item.get("post_id").getAsString()));
            card.addProperty("item_id", Long.parseLong(item.get("post_id").getAsString()));
            card.addProperty("title", base.get("content").getAsString());
            JsonArray imgs = new JsonArray();
            imgs.add(base.getAsJsonObject("cover").get("url"));
            card.add("imgs", imgs);
            JsonArray clips = new JsonArray();
            clips.add(base.get("video"));
            JsonObject medias = new JsonObject();
            medias.add("videos", clips);
            card.add("medias", medias);
            card.addProperty("duration", seconds(base.getAsJsonObject("video")));
            list.add(card);
        }
        JsonObject tab = new JsonObject();
        tab.addProperty("id", 1);
        tab.addProperty("name", "推荐");
        tab.addProperty("url", "");
        JsonArray tabs = new JsonArray();
        tabs.add(tab);
        JsonObject data = new JsonObject();
        data.add("tab", tabs);
        data.add("list", list);
        data.addProperty("hasMore", videos.size() > page * VIDEO_PAGE_SIZE ? 1 : 0);
        data.addProperty("incrby", incrby);
        return AppServer.ok(data);
    }

    /** The post's video carries its length in ms (time), a card and a post's details in seconds. */
    static long seconds(JsonObject video) {
        return video.has("time") ? (video.get("time").getAsLong() + 500) / 1000 : 0;
    }

    /**
     * The day's headline previews (dailyremind.TodayListView): the page of the headline feed, its
     * posts as one-picture cards (layout 101), the only post form the preview list shows.
     */
    static JsonElement previews(AppServer.Call call) {
        JsonElement answer = AppServer.forward("/peacock/api/zhwnl/v4/headline", call);
        JsonObject data = answer.getAsJsonObject().getAsJsonObject("data");
        if (data != null && data.has("list")) {
            for (JsonElement item : data.getAsJsonArray("list")) {
                item.getAsJsonObject().addProperty("layout", 101);
            }
        }
        return answer;
    }

    /** The operation slots (banners, notices, popups) of tools.coin.CoinTaskApi: empty, as no ad source stands behind them. */
    static JsonElement operationSlots() {
        JsonObject slots = new JsonObject();
        for (String slot : new String[]{"home_tab_headline_icon", "mine_tab_notice", "mine_tab_invite_code_right",
                "mine_tab_invite_code", "app_bottom_tab_ad", "chat_tab_notice", "chat_tab_communicate_notice",
                "mine_tab_ad_icon", "poi_group_chat_draw_prize", "search_icon", "search_text", "home_tab_notice",
                "mine_tab_banner", "popup"}) {
            slots.add(slot, new JsonArray());
        }
        return AppServer.ok(slots);
    }

    /** Publishes a release of a package; it replaces an older one. */
    public static void publishRelease(String pkg, int versionCode, String versionName, String desc, String url,
                                      int minVersionCode) {
        releases.merge(pkg, new String[]{String.valueOf(versionCode), versionName, desc, url, String.valueOf(minVersionCode)},
                (old, now) -> Integer.parseInt(now[0]) > Integer.parseInt(old[0]) ? now : old);
    }

    /** Reports the weather of one day (yyyyMMdd) in a city: high and low with their unit, the sky, its icon type, the AQI. */
    public static void reportWeather(String cityKey, String city, String date, String high, String low,
                                     String weather, int type, String aqi) {
        cityNames.put(cityKey, city);
        reports.computeIfAbsent(cityKey, k -> new TreeMap<>())
                .put(date, new String[]{high, low, weather, String.valueOf(type), aqi});
    }

    /** The newest release of the package asked for; status 1000 alone when there is none. */
    static JsonElement checkVersion(AppServer.Call call) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><resp>");
        String pkg = call.param("pkg");
        if (pkg == null) {
            return new JsonPrimitive(xml.append("<status>1001</status></resp>").toString());
        }
        xml.append("<status>1000</status>");
        String[] release = releases.get(pkg);
        if (release != null) {
            xml.append("<vc>").append(release[0]).append("</vc><vn>").append(escape(release[1]))
                    .append("</vn><vd>").append(escape(release[2])).append("</vd><url>").append(escape(release[3]))
                    .append("</url><lv>").append(release[4]).append("</lv>");
        }
        return new JsonPrimitive(xml.append("</resp>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The forecast of the city key from the date asked on (15 days at most), with that day's AQI. */
    static JsonElement weather(AppServer.Call call) {
        String key = call.param("citykey", "");
        TreeMap<String, String[]> days = reports.get(key);
        JsonObject answer = new JsonObject();
        JsonObject meta = new JsonObject();
        answer.add("meta", meta);
        if (days == null) {
            meta.addProperty("status", 1002);
            return answer;
        }
        meta.addProperty("status", AppServer.STATUS_SUCCESS);
        meta.addProperty("city", cityNames.get(key));
        JsonArray forecast = new JsonArray();
        for (Map.Entry<String, String[]> day : days.tailMap(call.param("date", "")).entrySet()) {
            if (forecast.size() == 15) {
                break;
            }
            String[] report = day.getValue();
            JsonObject sky = new JsonObject();
            sky.addProperty("wthr", report[2]);
            sky.addProperty("type", Integer.parseInt(report[3]));
            JsonObject daily = new JsonObject();
            daily.addProperty("date", day.getKey());
            daily.addProperty("high", report[0]);
            daily.addProperty("low", report[1]);
            daily.addProperty("aqi", report[4]);
            daily.add("day", sky);
            daily.add("night", sky);
            if (forecast.size() == 0) {
                JsonObject evn = new JsonObject();
                evn.addProperty("aqi", report[4]);
                answer.add("evn", evn);
            }
            forecast.add(daily);
        }
        answer.add("forecast15", forecast);
        return answer;
    }
}
