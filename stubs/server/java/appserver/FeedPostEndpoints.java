// Part of the stand-in for the app's own server (see AppServer): the endpoints of the community feed
// (tools/life: fishpool, message) that keep its posts, circles and private messages. Circles that users
// create are found by a part of their title, and a circle's page shows it with the posts published into it.
// Posts that users publish are kept in memory and come back,
// newest first and a page at a time, in the find feed (all posts, or those of a label or city) and on
// their author's page. Private messages that one user sends to another come back, newest first and
// paged by cursor, in the conversation of either side; a user can shield another, which lists that user
// and refuses the messages that user sends.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class FeedPostEndpoints {
    /** A shield state as the app sends it (MessageConstants.ShieldState). */
    private static final int NORMAL = 1, HIDDEN = 2;

    private static final class Message {
        final long id, sender, receiver, sendTime;
        final int type;
        final String content, width, height;

        Message(long id, long sender, long receiver, int type, String content, String width, String height) {
            this.id = id;
            this.sender = sender;
            this.receiver = receiver;
            this.type = type;
            this.content = content;
            this.width = width;
            this.height = height;
            this.sendTime = System.currentTimeMillis();
        }
    }

    /** A published post, as the feed hands it out (CommunityFeedContentBean). */
    private static final List<JsonObject> POSTS = new ArrayList<>();
    private static final int PAGE_SIZE = 20;

    /** Created circles, by id, as CycleItemBean reads them. */
    private static final Map<String, JsonObject> CIRCLES = new LinkedHashMap<>();

    private static final List<Message> MESSAGES = new ArrayList<>();
    /** Who shielded whom: "uid>uuid" of each pair in force. */
    private static final Map<String, Boolean> SHIELDS = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1);

    private FeedPostEndpoints() {
    }

    static void register() {
        AppServer.route("/api/life/circle/create", FeedPostEndpoints::createCircle);
        AppServer.route("/api/life/circle/search", FeedPostEndpoints::searchCircles);
        AppServer.route("/api/life/circle", FeedPostEndpoints::circlePage);
        AppServer.route("/lizhi/api/post/posting", FeedPostEndpoints::publish);
        AppServer.route("/app/api/find/feeds/v2", FeedPostEndpoints::findFeeds);
        AppServer.route("/app/api/user/home/posts", FeedPostEndpoints::userPosts);
        AppServer.route("/api/dialog/send", FeedPostEndpoints::send);
        AppServer.route("/api/dialog/details", FeedPostEndpoints::details);
        AppServer.route("/api/dialog/shield/list", FeedPostEndpoints::shieldList);
        AppServer.route("/api/dialog/shield/update", FeedPostEndpoints::shieldUpdate);
    }

    private static long id(AppServer.Call call, String name) {
        try {
            return Long.parseLong(call.param(name, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonElement parse(String json, JsonElement fallback) {
        try {
            return json == null || json.isEmpty() ? fallback : JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static synchronized JsonObject createCircle(AppServer.Call call) {
        String title = call.param("title", "").trim();
        if (title.isEmpty()) {
            return AppServer.fail(400, "请输入圈子名称");
        }
        for (JsonObject circle : CIRCLES.values()) {
            if (circle.get("name").getAsString().equals(title)) {
                return AppServer.fail(1002, "该圈子已存在");
            }
        }
        String id = String.valueOf(IDS.getAndIncrement());
        JsonObject circle = new JsonObject();
        circle.addProperty("id", id);
        circle.addProperty("name", title);
        circle.addProperty("create_time", System.currentTimeMillis() / 1000);
        CIRCLES.put(id, circle);
        JsonObject data = new JsonObject();
        data.addProperty("circle_id", id);
        data.addProperty("circle_title", title);
        return AppServer.ok(data);
    }

    private static synchronized JsonObject searchCircles(AppServer.Call call) {
        String title = call.param("title", "").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject circle : CIRCLES.values()) {
            if (!title.isEmpty() && circle.get("name").getAsString().contains(title)) {
                found.add(FeedActiveEndpoints.circle(circle, Store.uid(call)));
            }
        }
        int page = (int) Math.max(1, id(call, "page"));
        int from = Math.min(found.size(), (page - 1) * PAGE_SIZE), to = Math.min(found.size(), page * PAGE_SIZE);
        JsonArray content = new JsonArray();
        found.subList(from, to).forEach(content::add);
        JsonObject data = new JsonObject();
        data.addProperty("has_next", to < found.size());
        data.add("content", content);
        return AppServer.ok(data);
    }

    /** A circle with a page of its posts, newest first, as LifeCycleDetailBean reads it (posts as LifePost). */
    private static JsonObject circlePage(AppServer.Call call) {
        String id = call.param("circle_id", "");
        JsonObject circle;
        // Not held while the counts are asked of FeedCommentEndpoints, which takes its own lock and then this one.
        synchronized (FeedPostEndpoints.class) {
            circle = CIRCLES.get(id);
        }
        if (circle == null) {
            return AppServer.fail(404, "圈子不存在");
        }
        List<JsonObject> found = new ArrayList<>(), all = publishedPosts();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (id.equals(all.get(i).get("circle_id").getAsString())) {
                found.add(all.get(i));
            }
        }
        int page = (int) Math.max(1, id(call, "page"));
        int from = Math.min(found.size(), (page - 1) * PAGE_SIZE), to = Math.min(found.size(), page * PAGE_SIZE);
        JsonArray posts = new JsonArray();
        for (JsonObject post : found.subList(from, to)) {
            JsonObject item = post.getAsJsonObject("item"), base = item.getAsJsonObject("base");
            JsonObject life = new JsonObject();
            life.addProperty("id", Long.parseLong(item.get("post_id").getAsString()));
            life.addProperty("type", post.get("thread_type").getAsString());
            life.addProperty("content", base.get("content").getAsString());
            life.addProperty("create_time", base.get("create_time").getAsLong());
            life.addProperty("display_address", base.get("address").getAsString());
            life.add("cover", base.get("cover"));
            JsonObject user = item.getAsJsonObject("user").deepCopy();
            life.add("user", user);
            // The reader's state and the stored counts, as the post's dynamic part gives them.
            AppServer.Call ask = new AppServer.Call("GET", call.host, "/lizhi/api/post/detail/dynamic", "");
            ask.params.put("post_id", item.get("post_id").getAsString());
            ask.params.put("uid", call.param("uid", ""));
            JsonObject dynamic = AppServer.forward("/lizhi/api/post/detail/dynamic", ask).getAsJsonObject().getAsJsonObject("data");
            for (String key : List.of("is_like", "is_my_post", "stats")) {
                life.add(key, dynamic.get(key));
            }
            posts.add(life);
        }
        JsonObject list = new JsonObject();
        list.addProperty("page", page);
        list.addProperty("total", found.size());
        list.addProperty("timestamp", System.currentTimeMillis() / 1000);
        list.addProperty("hasNext", to < found.size() ? 1 : 0);
        list.add("data", posts);
        JsonObject stat = new JsonObject();
        stat.addProperty("post_count", found.size());
        JsonObject data = circle.deepCopy();
        data.add("stat", stat);
        data.add("post", list);
        return AppServer.ok(data);
    }

    private static synchronized JsonObject publish(AppServer.Call call) {
        long uid = id(call, "uid");
        if (uid == 0) {
            return AppServer.fail(1004, "请先登录");
        }
        String content = call.param("content", "");
        JsonElement images = parse(call.param("images"), new JsonArray());
        JsonElement video = parse(call.param("video"), null);
        if (content.trim().isEmpty() && images.getAsJsonArray().size() == 0 && video == null) {
            return AppServer.fail(400, "请输入内容或添加图片、视频");
        }
        String postId = String.valueOf(IDS.getAndIncrement());
        JsonObject base = new JsonObject();
        base.addProperty("create_time", System.currentTimeMillis() / 1000);
        base.addProperty("content", content);
        base.addProperty("address", call.param("display_address", ""));
        base.addProperty("lat", call.param("lat", ""));
        base.addProperty("lon", call.param("lon", ""));
        JsonObject cover = new JsonObject();
        cover.addProperty("url", call.param("cover", ""));
        cover.addProperty("width", (int) id(call, "cover_width"));
        cover.addProperty("height", (int) id(call, "cover_height"));
        base.add("cover", cover);
        base.add("images", images);
        JsonObject label = new JsonObject();
        label.addProperty("id", id(call, "label_id"));
        label.addProperty("name", call.param("label", ""));
        base.add("label", label);
        if (video != null) {
            base.add("video", video);
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("ssy_uid", uid);
        user.addProperty("nick", Store.account(uid).nick());
        user.addProperty("avatar", Store.account(uid).avatar());
        user.addProperty("user_key", "user" + uid);
        JsonObject item = new JsonObject();
        item.addProperty("post_id", postId);
        item.add("base", base);
        item.add("user", user);
        item.addProperty("open_chat", (int) id(call, "open_chat"));
        JsonObject post = new JsonObject();
        post.addProperty("type", video != null ? "VIDEO" : "POST");
        post.add("item", item);
        post.addProperty("citykey", call.param("citykey", ""));
        post.addProperty("circle_id", call.param("circle_id", ""));
        post.addProperty("thread_type", call.param("thread_type", "PHOTO"));
        post.addProperty("topic_id", call.param("topic_id", ""));
        post.addProperty("store_id", call.param("store_id", ""));
        post.addProperty("active_id", call.param("active_id", ""));
        post.add("groups", parse(call.param("groups"), new JsonObject()));
        POSTS.add(post);
        JsonObject data = new JsonObject();
        data.addProperty("tid", postId);
        return AppServer.ok(data);
    }

    /** The published posts, oldest first (FeedCommentEndpoints' headline feed shows them too). */
    /** Takes a post out of every feed; only its author may. Whether it did. */
    static synchronized boolean removePost(String postId, long uid) {
        return POSTS.removeIf(post -> post.getAsJsonObject("item").get("post_id").getAsString().equals(postId)
                && post.getAsJsonObject("item").getAsJsonObject("user").get("uid").getAsLong() == uid);
    }

    /** The created circles, oldest first. */
    static synchronized List<JsonObject> circles() {
        return new ArrayList<>(CIRCLES.values());
    }

    static synchronized List<JsonObject> publishedPosts() {
        return new ArrayList<>(POSTS);
    }

    /** One page (20, newest first) of the posts that pass the test, as the feed answers. */
    private static JsonObject feedPage(AppServer.Call call, java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (int i = POSTS.size() - 1; i >= 0; i--) {
            if (test.test(POSTS.get(i))) {
                found.add(POSTS.get(i));
            }
        }
        int page = (int) Math.max(1, id(call, "page"));
        int from = Math.min(found.size(), (page - 1) * PAGE_SIZE), to = Math.min(found.size(), page * PAGE_SIZE);
        JsonArray content = new JsonArray();
        for (JsonObject post : found.subList(from, to)) {
            JsonObject copy = post.deepCopy();
            copy.remove("citykey");
            copy.remove("circle_id");
            copy.remove("thread_type");
            copy.remove("topic_id");
            copy.remove("groups");
            content.add(copy);
        }
        JsonObject data = new JsonObject();
        data.add("content", content);
        data.addProperty("has_next", to < found.size());
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return AppServer.ok(data);
    }

    private static synchronized JsonObject findFeeds(AppServer.Call call) {
        String label = call.param("label_id", ""), city = call.param("target_citykey", "");
        return feedPage(call, post -> {
            JsonObject base = post.getAsJsonObject("item").getAsJsonObject("base");
            return (label.isEmpty() || label.equals(String.valueOf(base.getAsJsonObject("label").get("id").getAsLong())))
                    && (city.isEmpty() || post.get("citykey").getAsString().isEmpty()
                    || post.get("citykey").getAsString().equals(city));
        });
    }

    private static synchronized JsonObject userPosts(AppServer.Call call) {
        String key = call.param("user_key", ""), uid = call.param("user_ssy_uid", "");
        return feedPage(call, post -> {
            JsonObject user = post.getAsJsonObject("item").getAsJsonObject("user");
            return key.equals(user.get("user_key").getAsString()) || uid.equals(user.get("ssy_uid").getAsString());
        });
    }

    private static synchronized JsonObject send(AppServer.Call call) {
        long uid = id(call, "uid"), uuid = id(call, "uuid");
        if (uid == 0 || uuid == 0) {
            return AppServer.fail(400, "缺少用户信息");
        }
        if (SHIELDS.containsKey(uuid + ">" + uid)) {
            return AppServer.fail(1010, "对方已屏蔽你的私信");
        }
        int type = (int) id(call, "type");
        Message message = new Message(IDS.getAndIncrement(), uid, uuid, type, call.param("content", ""),
                call.param("width"), call.param("height"));
        MESSAGES.add(message);
        JsonObject data = new JsonObject();
        data.addProperty("result", 1);
        data.addProperty("message", message.content);
        data.addProperty("messageId", message.id);
        return AppServer.ok(data);
    }

    /** One page of the conversation of uid and uuid, newest first; cursor is the oldest id already shown. */
    private static synchronized JsonObject details(AppServer.Call call) {
        long uid = id(call, "uid"), uuid = id(call, "uuid");
        int count = (int) Math.max(1, id(call, "count"));
        long cursor = call.param("cursor") == null ? Long.MAX_VALUE : id(call, "cursor");
        List<Message> older = new ArrayList<>();
        for (int i = MESSAGES.size() - 1; i >= 0; i--) {
            Message m = MESSAGES.get(i);
            boolean between = m.sender == uid && m.receiver == uuid || m.sender == uuid && m.receiver == uid;
            if (between && m.id < cursor) {
                older.add(m);
            }
        }
        List<Message> page = older.subList(0, Math.min(count, older.size()));
        JsonArray list = new JsonArray();
        for (Message m : page) {
            JsonObject item = new JsonObject();
            item.addProperty("type", m.type);
            item.addProperty("messageId", m.id);
            item.addProperty("sendTime", m.sendTime);
            JsonObject user = new JsonObject();
            user.addProperty("sender", m.sender);
            user.addProperty("name", "user" + m.sender);
            item.add("userInfo", user);
            JsonObject body = new JsonObject();
            body.addProperty("content", m.content);
            if (m.width != null) {
                body.addProperty("width", m.width);
                body.addProperty("height", m.height);
            }
            item.add("message", body);
            list.add(item);
        }
        JsonObject other = new JsonObject();
        other.addProperty("uid", uuid);
        other.addProperty("name", "user" + uuid);
        other.addProperty("userKey", "user" + uuid);
        JsonObject data = new JsonObject();
        data.addProperty("hasMore", older.size() > page.size() ? 1 : 0);
        data.addProperty("nextCursor", page.isEmpty() ? 0 : page.get(page.size() - 1).id);
        data.addProperty("shield", SHIELDS.containsKey(uid + ">" + uuid) ? HIDDEN : NORMAL);
        data.add("otherInfo", other);
        data.add("list", list);
        return AppServer.ok(data);
    }

    private static synchronized JsonObject shieldUpdate(AppServer.Call call) {
        long uid = id(call, "uid"), uuid = id(call, "uuid");
        int status = (int) id(call, "status"), toStatus = (int) id(call, "toStatus");
        String key = uid + ">" + uuid;
        if (uid == 0 || uuid == 0 || (SHIELDS.containsKey(key) ? HIDDEN : NORMAL) != status) {
            return AppServer.fail(400, "屏蔽状态已改变，请刷新后重试");
        }
        if (toStatus == HIDDEN) {
            SHIELDS.put(key, true);
        } else {
            SHIELDS.remove(key);
        }
        return AppServer.ok(null);
    }

    /** The users whom the caller shields, with their names and stored counts (asked of FeedCommentEndpoints without holding this class's lock). */
    private static JsonObject shieldList(AppServer.Call call) {
        String prefix = call.param("uid", "") + ">";
        List<String> shielded = new ArrayList<>();
        synchronized (FeedPostEndpoints.class) {
            // One page holds the whole list.
            for (String key : SHIELDS.keySet()) {
                if (id(call, "page") <= 1 && key.startsWith(prefix)) {
                    shielded.add(key.substring(prefix.length()));
                }
            }
        }
        JsonArray list = new JsonArray();
        for (String other : shielded) {
            JsonObject stats = FeedCommentEndpoints.stats(other);
            JsonObject user = new JsonObject();
            user.addProperty("uid", Long.parseLong(other));
            user.addProperty("name", Store.account(Long.parseLong(other)).nick());
            user.addProperty("userKey", "user" + other);
            user.addProperty("fansCount", stats.get("fansCount").getAsInt());
            user.addProperty("postCount", stats.get("postCount").getAsInt());
            user.addProperty("isShield", true);
            list.add(user);
        }
        JsonObject data = new JsonObject();
        data.addProperty("hasMore", 0);
        data.add("list", list);
        return AppServer.ok(data);
    }
}
