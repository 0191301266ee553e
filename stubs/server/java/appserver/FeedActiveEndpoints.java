// Part of the stand-in for the app's own server (see AppServer): the community feed's activities
// ("活动"), shops and circle subscriptions. The activities and shops are set up by the server's
// operators (no call of the app makes them): addActive and addShop do that here. An activity's posts are
// the published posts that name it (active_id), and it counts the users who joined through them; a
// shop's check-ins are the published posts that name it (store_id), and each user's check-in cards
// carry the review a group captain gave them (recommended passes, turned down refuses, none yet is in
// review). The circles that users created (FeedPostEndpoints) are listed hottest first, with the
// count of their posts; a user follows and unfollows circles, and the circles a user follows come back.
// The reasons a captain may give for turning a check-in down are set up by the operators too
// (addRefuseReason) and listed in the order set up.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class FeedActiveEndpoints {
    private static final int PAGE_SIZE = 20;
    /** Activities by id, as FishActiveDetailsResBean.ActiveBean reads them. */
    private static final Map<Long, JsonObject> ACTIVES = new LinkedHashMap<>();
    /** Shops by id, as SearchShopWrapper.ShopData reads them. */
    private static final Map<String, JsonObject> SHOPS = new LinkedHashMap<>();
    /** The circles each user follows: uid to circle ids. */
    private static final Map<Long, Set<String>> CIRCLE_FOLLOWS = new LinkedHashMap<>();
    /** The reasons for turning a check-in down: refuse_code to refuse_reason, as RefuseResponse reads them. */
    private static final Map<Integer, String> REFUSE_REASONS = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(7001);

    private FeedActiveEndpoints() {
    }

    static void register() {
        AppServer.route("/lizhi/api/life/actives/history", FeedActiveEndpoints::history);
        AppServer.route("/app/api/life/actives/*", FeedActiveEndpoints::activeDetail);
        AppServer.route("/task/api/coin/auth/shops/detail", FeedActiveEndpoints::shopDetail);
        AppServer.route("/app/api/store/posts", FeedActiveEndpoints::shopPosts);
        AppServer.route("/api/post/cards", FeedActiveEndpoints::cards);
        AppServer.route("/api/post/card/stats", FeedActiveEndpoints::cardStats);
        AppServer.route("/api/life/circle/recommend", FeedActiveEndpoints::hotCircles);
        AppServer.route("/lizhi/api/theme/batchAttention", call -> followCircles(call, true));
        AppServer.route("/lizhi/api/theme/nuAttention", call -> followCircles(call, false));
        AppServer.route("/api/attention/themes", FeedActiveEndpoints::followedCircles);
        AppServer.route("/app/api/shop/captain/verify/refuse/reasons", FeedActiveEndpoints::refuseReasons);
    }

    /** Sets up a reason that a captain may give for turning a check-in down, under its code. */
    public static synchronized void addRefuseReason(int code, String reason) {
        REFUSE_REASONS.put(code, reason);
    }

    private static synchronized JsonElement refuseReasons(AppServer.Call call) {
        JsonArray data = new JsonArray();
        REFUSE_REASONS.forEach((code, reason) -> {
            JsonObject item = new JsonObject();
            item.addProperty("refuse_code", code);
            item.addProperty("refuse_reason", reason);
            data.add(item);
        });
        return AppServer.ok(data);
    }

    /** Opens an activity (status UP; DOWN once it ended) with its text (RTEXT) or page address (URL); its id. */
    public static synchronized long addActive(String title, String contentType, String content, String status) {
        long id = IDS.getAndIncrement();
        JsonObject active = new JsonObject();
        active.addProperty("id", id);
        active.addProperty("title", title);
        active.addProperty("desc", "");
        active.addProperty("image", "");
        active.addProperty("content_type", contentType);
        active.addProperty("content", content);
        active.addProperty("status", status);
        active.addProperty("create_time", System.currentTimeMillis() / 1000);
        ACTIVES.put(id, active);
        return id;
    }

    /** Lists a shop (name, district, kind, address, phone, where it lies); its id. */
    public static synchronized String addShop(String name, String adname, String type, String address, String tel,
                                              String longitude, String latitude) {
        String id = "shop" + IDS.getAndIncrement();
        JsonObject shop = new JsonObject();
        shop.addProperty("id", id);
        shop.addProperty("name", name);
        shop.addProperty("adname", adname);
        shop.addProperty("type", type);
        shop.addProperty("address", address);
        JsonArray tels = new JsonArray();
        tels.add(tel);
        shop.add("tel", tels);
        shop.add("photos", new JsonArray());
        JsonArray loc = new JsonArray();
        loc.add(longitude);
        loc.add(latitude);
        shop.add("loc", loc);
        SHOPS.put(id, shop);
        return id;
    }

    /** The shops listed, in the order listed (copies). */
    static synchronized List<JsonObject> shops() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject shop : SHOPS.values()) {
            all.add(shop.deepCopy());
        }
        return all;
    }

    private static List<JsonObject> postsWhere(String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> posts = FeedPostEndpoints.publishedPosts();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (!value.isEmpty() && posts.get(i).has(key) && value.equals(posts.get(i).get(key).getAsString())) {
                found.add(posts.get(i));
            }
        }
        return found;
    }

    private static long author(JsonObject post) {
        return post.getAsJsonObject("item").getAsJsonObject("user").get("uid").getAsLong();
    }

    /** The activity with its counts: its posts and the users who posted them. */
    private static JsonObject counted(JsonObject active) {
        List<JsonObject> posts = postsWhere("active_id", active.get("id").getAsString());
        Set<Long> users = new LinkedHashSet<>();
        posts.forEach(post -> users.add(author(post)));
        JsonObject copy = active.deepCopy();
        copy.addProperty("post_count", posts.size());
        copy.addProperty("user_count", users.size());
        copy.addProperty("join_count", users.size());
        return copy;
    }

    /** The activities, newest first, from offset, limit of them (HistoryActiveRespBean). */
    private static synchronized JsonElement history(AppServer.Call call) {
        List<JsonObject> all = new ArrayList<>(ACTIVES.values());
        int offset = Math.max(0, Store.intParam(call, "offset", 0)), limit = Math.max(1, Store.intParam(call, "limit", PAGE_SIZE));
        JsonArray data = new JsonArray();
        for (int i = all.size() - 1 - offset; i >= 0 && data.size() < limit; i--) {
            data.add(counted(all.get(i)));
        }
        JsonObject answer = AppServer.ok(null);
        answer.add("data", data);
        return answer;
    }

    /** An activity (…/actives/<id>/detail) with a page of its posts, newest first, as LifePost reads them. */
    private static synchronized JsonElement activeDetail(AppServer.Call call) {
        String[] parts = call.path.split("/");
        JsonObject active;
        try {
            active = ACTIVES.get(Long.parseLong(parts[parts.length - 2]));
        } catch (NumberFormatException e) {
            active = null;
        }
        if (active == null || !call.path.endsWith("/detail")) {
            return AppServer.fail(404, "活动不存在");
        }
        List<JsonObject> found = postsWhere("active_id", active.get("id").getAsString());
        int page = Math.max(1, Store.intParam(call, "page", 1));
        JsonArray posts = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            JsonObject item = found.get(i).getAsJsonObject("item"), base = item.getAsJsonObject("base");
            JsonObject life = new JsonObject();
            life.addProperty("id", Long.parseLong(item.get("post_id").getAsString()));
            life.addProperty("type", found.get(i).get("thread_type").getAsString());
            life.addProperty("content", base.get("content").getAsString());
            life.addProperty("create_time", base.get("create_time").getAsLong());
            life.addProperty("display_address", base.get("address").getAsString());
            life.add("cover", base.get("cover"));
            life.add("user", item.getAsJsonObject("user").deepCopy());
            posts.add(life);
        }
        JsonObject list = new JsonObject();
        list.addProperty("page", page);
        list.addProperty("total", found.size());
        list.addProperty("hasNext", found.size() > page * PAGE_SIZE ? 1 : 0);
        list.addProperty("timestamp", System.currentTimeMillis() / 1000);
        list.add("data", posts);
        JsonObject data = new JsonObject();
        data.add("active", counted(active));
        data.add("post", list);
        return AppServer.ok(data);
    }

    private static synchronized JsonElement shopDetail(AppServer.Call call) {
        JsonObject shop = SHOPS.get(call.param("id", ""));
        return shop == null ? AppServer.fail(404, "店铺不存在") : AppServer.ok(shop.deepCopy());
    }

    /** The review of a check-in card: 1 passed, 0 refused, 2 in review. */
    private static int review(JsonObject post) {
        Integer verdict = FeedCommentEndpoints.verdict(post.getAsJsonObject("item").get("post_id").getAsString());
        return verdict == null ? 2 : verdict;
    }

    /** A page of check-in posts as the feed hands them out, each with its shop and its review. */
    private static JsonObject cardPage(List<JsonObject> posts, AppServer.Call call) {
        return FeedCommentEndpoints.postPage(posts, call, card -> {
            JsonObject post = card.deepCopy(), item = post.getAsJsonObject("item");
            JsonObject shop = SHOPS.getOrDefault(post.get("store_id").getAsString(), new JsonObject());
            JsonObject tag = new JsonObject();
            tag.addProperty("id", post.get("store_id").getAsString());
            tag.addProperty("title", shop.has("name") ? shop.get("name").getAsString() : "");
            tag.addProperty("image", "");
            tag.addProperty("desc", shop.has("address") ? shop.get("address").getAsString() : "");
            item.add("shop", tag);
            JsonObject status = new JsonObject();
            status.addProperty("status", review(card));
            status.addProperty("is_my_post", author(card) == Store.uid(call) ? 1 : 0);
            item.add("post_status", status);
            for (String key : new String[]{"citykey", "circle_id", "thread_type", "groups", "store_id", "active_id"}) {
                post.remove(key);
            }
            return post;
        });
    }

    private static synchronized JsonElement shopPosts(AppServer.Call call) {
        return cardPage(postsWhere("store_id", call.param("store_id", "")), call);
    }

    /** The caller's check-ins at shops, newest first. */
    private static List<JsonObject> callerCards(AppServer.Call call) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject post : FeedPostEndpoints.publishedPosts()) {
            if (!post.get("store_id").getAsString().isEmpty() && author(post) == Store.uid(call)) {
                cards.add(0, post);
            }
        }
        return cards;
    }

    private static synchronized JsonElement cards(AppServer.Call call) {
        return Store.caller(call) == null ? Store.relogin() : cardPage(callerCards(call), call);
    }

    /** How many cards the caller published, passed, refused and has in review: yesterday's and all (GoldSignStatisOverView). */
    private static synchronized JsonElement cardStats(AppServer.Call call) {
        if (Store.caller(call) == null) {
            return Store.relogin();
        }
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        int[] yesterday = new int[4], total = new int[4];
        for (JsonObject card : callerCards(call)) {
            long created = card.getAsJsonObject("item").getAsJsonObject("base").get("create_time").getAsLong();
            for (int[] counts : created >= today - 86400 && created < today ? new int[][]{yesterday, total} : new int[][]{total}) {
                counts[0]++;
                counts[1 + review(card)]++;
            }
        }
        JsonObject data = new JsonObject();
        data.add("yesterday_stats", stats(yesterday));
        data.add("total_stats", stats(total));
        return AppServer.ok(data);
    }

    private static JsonObject stats(int[] counts) {
        JsonObject stats = new JsonObject();
        stats.addProperty("post_num", counts[0]);
        stats.addProperty("refuse_num", counts[1]);
        stats.addProperty("pass_num", counts[2]);
        stats.addProperty("to_verify_num", counts[3]);
        stats.addProperty("golds", 0);
        return stats;
    }

    /** A circle as CycleItemBean reads it, with its post count and whether the caller follows it. */
    static JsonObject circle(JsonObject circle, long viewer) {
        JsonObject copy = circle.deepCopy();
        JsonObject image = new JsonObject();
        image.addProperty("url", "");
        copy.add("image", image);
        copy.addProperty("post_count", postsWhere("circle_id", circle.get("id").getAsString()).size());
        copy.addProperty("is_attention", CIRCLE_FOLLOWS.getOrDefault(viewer, Set.of()).contains(circle.get("id").getAsString()) ? 1 : 0);
        return copy;
    }

    /** The circles, those with the most posts first, a page at a time (NormalThemeListWrapper). */
    private static synchronized JsonElement hotCircles(AppServer.Call call) {
        List<JsonObject> circles = new ArrayList<>();
        for (JsonObject circle : FeedPostEndpoints.circles()) {
            circles.add(0, circle(circle, Store.uid(call)));
        }
        circles.sort(Comparator.comparingInt((JsonObject circle) -> -circle.get("post_count").getAsInt()));
        int page = Math.max(1, Store.intParam(call, "page", 1));
        JsonObject data = new JsonObject();
        data.add("content", Store.page(circles, page, PAGE_SIZE));
        data.addProperty("has_next", circles.size() > page * PAGE_SIZE);
        return AppServer.ok(data);
    }

    /** Follows (or unfollows) the circles of theme_ids for the caller; batchAttention follows the users of user_keys too. */
    private static synchronized JsonElement followCircles(AppServer.Call call, boolean on) {
        long uid = Store.uid(call);
        if (uid <= 0) {
            return Store.relogin();
        }
        JsonObject body = call.json();
        Set<String> followed = CIRCLE_FOLLOWS.computeIfAbsent(uid, key -> new LinkedHashSet<>());
        for (JsonElement id : body.has("theme_ids") ? body.getAsJsonArray("theme_ids") : new JsonArray()) {
            if (on) {
                followed.add(id.getAsString());
            } else {
                followed.remove(id.getAsString());
            }
        }
        if (on && body.has("user_keys")) {
            AppServer.Call follow = new AppServer.Call("POST", call.host, "/lizhi/api/attention/user", "");
            follow.params.putAll(call.params);
            follow.params.put("userKeys", body.getAsJsonArray("user_keys").toString());
            return AppServer.forward("/lizhi/api/attention/user", follow);
        }
        return AppServer.ok(null);
    }

    /** The circles that the user of userKey (or the caller) follows, as CycleListResponseBean reads them. */
    private static synchronized JsonElement followedCircles(AppServer.Call call) {
        long owner = call.param("userKey", "").isEmpty() ? Store.uid(call) : Store.uidOfKey(call.param("userKey"));
        Set<String> followed = CIRCLE_FOLLOWS.getOrDefault(owner, Set.of());
        JsonArray data = new JsonArray();
        for (JsonObject circle : FeedPostEndpoints.circles()) {
            if (followed.contains(circle.get("id").getAsString())) {
                data.add(circle(circle, Store.uid(call)));
            }
        }
        JsonObject answer = AppServer.ok(null);
        answer.add("data", data);
        return answer;
    }
}
