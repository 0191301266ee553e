package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The community feed's calls that join the data of FeedPostEndpoints and FeedCommentEndpoints: a post's
 * details in the fishpool form
 * (the post that FeedPostEndpoints keeps with the counts and the caller's state that
 * FeedCommentEndpoints keeps), the posts related to it, deleting one's own post, whom a user follows and
 * who follows them, the posts of those one follows, and the posts published into a chat group; the
 * labels a post can carry (the find feed's label entries). The praise and reply calls that the chat's
 * comment manager sends under /lizhi/api go where the feed answers them under /app/api. A post carries
 * the gold it was tipped and who tipped it (ChatPlacesEndpoints keeps the tips).
 */
final class FeedEndpoints {
    static final int STATUS_POST_DELETED = 4010, STATUS_NOT_ALLOWED = 4003;
    static final int PAGE_SIZE = 20;
    /** The labels a post can carry: id and name (the find feed filters by the id). */
    private static final String[][] LABELS = {{"1", "美食"}, {"2", "旅行"}, {"3", "亲子"}, {"4", "宠物"}, {"5", "闲置"}};

    private FeedEndpoints() {
    }

    static void register() {
        AppServer.route("/api/post/detail/v2", FeedEndpoints::detail);
        AppServer.route("/api/post/relation", FeedEndpoints::related);
        AppServer.route("/app/api/post/delete", FeedEndpoints::delete);
        AppServer.route("/api/attention/list", call -> people(call, true));
        AppServer.route("/api/attention/fans", call -> people(call, false));
        AppServer.route("/app/api/attention/feeds/v3", FeedEndpoints::followedPosts);
        AppServer.route("/client/api/group/posts/v2", FeedEndpoints::groupPosts);
        AppServer.route("/lizhi/api/label/list", call -> labels(false));
        AppServer.route("/app/api/label/find/banner", call -> labels(true));
        for (String path : new String[]{"post/praise", "post/praisecancel", "comments/reply", "comments/praise", "comments/praisecancel"}) {
            AppServer.route("/lizhi/api/" + path, call -> AppServer.forward("/app/api/" + path, call));
        }
    }

    static long author(JsonObject post) {
        return post.getAsJsonObject("item").getAsJsonObject("user").get("uid").getAsLong();
    }

    private static String postId(JsonObject post) {
        return post.getAsJsonObject("item").get("post_id").getAsString();
    }

    static JsonObject findPost(String postId) {
        for (JsonObject post : FeedPostEndpoints.publishedPosts()) {
            if (postId(post).equals(postId)) {
                return post;
            }
        }
        return null;
    }

    private static boolean follows(Map<String, Set<String>> follows, long uid, long other) {
        return follows.getOrDefault(String.valueOf(uid), Set.of()).contains("user" + other);
    }

    /** A post as CommunityFeedContentBean reads it, with its counts and the viewer's state. */
    private static JsonObject forViewer(JsonObject post, AppServer.Call call, Map<String, Set<String>> follows) {
        JsonObject copy = post.deepCopy();
        copy.remove("citykey");
        copy.remove("groups");
        JsonObject item = copy.getAsJsonObject("item");
        long viewer = Store.uid(call), author = author(post);
        Store.Account account = Store.ACCOUNTS.get(author);
        if (account != null) {
            item.getAsJsonObject("user").addProperty("nick", account.nick());
            item.getAsJsonObject("user").addProperty("avatar", account.avatar());
        }
        AppServer.Call ask = new AppServer.Call("GET", call.host, "/lizhi/api/post/detail/dynamic", "");
        ask.params.put("post_id", postId(post));
        ask.params.put("uid", String.valueOf(viewer));
        JsonObject dynamic = AppServer.forward("/lizhi/api/post/detail/dynamic", ask).getAsJsonObject().getAsJsonObject("data");
        JsonObject stats = new JsonObject();
        stats.addProperty("comment_count", dynamic.getAsJsonObject("stats").get("comments").getAsInt());
        stats.addProperty("praise_count", dynamic.getAsJsonObject("stats").get("like").getAsInt());
        int tipped = 0;
        JsonArray tippers = new JsonArray();
        for (JsonObject tip : ChatPlacesEndpoints.postTips(postId(post))) {
            tipped += tip.get("gold").getAsInt();
            JsonObject tipper = Store.user(tip.get("uid").getAsLong());
            if (!tippers.contains(tipper)) {
                tippers.add(tipper);
            }
        }
        stats.addProperty("tip_gold_count", tipped);
        item.add("tip_users", tippers);
        item.add("stats", stats);
        JsonObject status = new JsonObject();
        status.addProperty("attention", follows(follows, viewer, author) ? 1 : 0);
        status.addProperty("is_my_post", viewer == author ? 1 : 0);
        status.addProperty("share_status", 1);
        item.add("post_status", status);
        return copy;
    }

    private static JsonElement detail(AppServer.Call call) {
        JsonObject post = findPost(call.param("post_id", ""));
        if (post == null) {
            return AppServer.fail(STATUS_POST_DELETED, "帖子已删除");
        }
        return AppServer.ok(forViewer(post, call, FeedCommentEndpoints.follows()));
    }

    private static JsonObject feedPage(List<JsonObject> posts, AppServer.Call call) {
        int page = Math.max(1, Store.intParam(call, "page", 1));
        Map<String, Set<String>> follows = FeedCommentEndpoints.follows();
        List<JsonObject> shown = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(posts.size(), page * PAGE_SIZE); i++) {
            shown.add(forViewer(posts.get(i), call, follows));
        }
        JsonObject data = new JsonObject();
        data.add("content", Store.page(shown, 1, PAGE_SIZE));
        data.addProperty("has_next", posts.size() > page * PAGE_SIZE);
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return AppServer.ok(data);
    }

    private static String label(JsonObject post) {
        JsonObject base = post.getAsJsonObject("item").getAsJsonObject("base");
        return base.has("label") ? base.getAsJsonObject("label").get("id").getAsString() : "";
    }

    /** The other posts of the post's label, newest first (CommunityFeedResultBean). */
    private static JsonElement related(AppServer.Call call) {
        JsonObject post = findPost(call.param("post_id", ""));
        if (post == null) {
            return AppServer.fail(STATUS_POST_DELETED, "帖子已删除");
        }
        List<JsonObject> posts = FeedPostEndpoints.publishedPosts(), found = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (!postId(posts.get(i)).equals(postId(post)) && label(posts.get(i)).equals(label(post))) {
                found.add(posts.get(i));
            }
        }
        return feedPage(found, call);
    }

    private static JsonElement delete(AppServer.Call call) {
        String postId = call.param("post_id", "");
        if (findPost(postId) == null) {
            return AppServer.fail(STATUS_POST_DELETED, "帖子已删除");
        }
        return FeedPostEndpoints.removePost(postId, Store.uid(call)) ? AppServer.ok(null)
                : AppServer.fail(STATUS_NOT_ALLOWED, "只能删除自己的帖子");
    }

    /** The posts of those the caller follows, newest first. */
    private static JsonElement followedPosts(AppServer.Call call) {
        Set<String> followed = FeedCommentEndpoints.follows().getOrDefault(String.valueOf(Store.uid(call)), Set.of());
        List<JsonObject> posts = FeedPostEndpoints.publishedPosts(), found = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (followed.contains("user" + author(posts.get(i)))) {
                found.add(posts.get(i));
            }
        }
        return feedPage(found, call);
    }

    /**
     * Whom a user (the caller, or userKey) follows, or who follows them, the latest first
     * (LifeFocusOrFansBean); each with the caller's relation: 1 followed, 2 following the caller, 3 both.
     */
    private static JsonElement people(AppServer.Call call, boolean following) {
        Map<String, Set<String>> follows = FeedCommentEndpoints.follows();
        long viewer = Store.uid(call);
        long owner = call.param("userKey") == null ? viewer : Store.uidOfKey(call.param("userKey"));
        List<Long> found = new ArrayList<>();
        if (following) {
            for (String key : follows.getOrDefault(String.valueOf(owner), Set.of())) {
                found.add(0, Store.uidOfKey(key));
            }
        } else {
            for (Map.Entry<String, Set<String>> entry : follows.entrySet()) {
                if (entry.getValue().contains("user" + owner)) {
                    found.add(0, Store.uidOfKey(entry.getKey()));
                }
            }
        }
        int page = Math.max(1, Store.intParam(call, "page", 1));
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            long uid = found.get(i);
            Store.Account account = Store.ACCOUNTS.get(uid);
            JsonObject person = new JsonObject();
            person.addProperty("uid", String.valueOf(uid));
            person.addProperty("userKey", "user" + uid);
            person.addProperty("nim_account_id", "nim" + uid);
            person.addProperty("nick", account != null ? account.nick() : "user" + uid);
            person.addProperty("avatar", account != null ? account.avatar() : "");
            person.addProperty("status", (follows(follows, viewer, uid) ? 1 : 0) + (follows(follows, uid, viewer) ? 2 : 0));
            person.addProperty("isSelf", uid == viewer);
            person.add("stats", FeedCommentEndpoints.stats(String.valueOf(uid)));
            array.add(person);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_page", Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        data.add("array", array);
        JsonObject answer = AppServer.ok(data);
        answer.addProperty("page", page);
        return answer;
    }

    /** The posts published into a group (their "groups" named its id), newest first. */
    private static JsonElement groupPosts(AppServer.Call call) {
        long groupId = Store.longParam(call, "group_id", 0);
        List<JsonObject> posts = FeedPostEndpoints.publishedPosts(), found = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            JsonObject groups = posts.get(i).has("groups") && posts.get(i).get("groups").isJsonObject()
                    ? posts.get(i).getAsJsonObject("groups") : new JsonObject();
            if (groups.has("groupIds") && groups.getAsJsonArray("groupIds").contains(new com.google.gson.JsonPrimitive(groupId))) {
                found.add(posts.get(i));
            }
        }
        return feedPage(found, call);
    }

    /** The labels to pick when posting (LabelListBean), or as the find feed's entries (FindLabelResult). */
    private static JsonElement labels(boolean entries) {
        JsonArray list = new JsonArray();
        for (String[] label : LABELS) {
            JsonObject item = new JsonObject();
            if (entries) {
                item.addProperty("id", Long.parseLong(label[0]));
                item.addProperty("name", label[1]);
                item.addProperty("image", "");
                item.addProperty("url", "");
                item.addProperty("sort", Integer.parseInt(label[0]));
            } else {
                item.addProperty("id", label[0]);
                item.addProperty("label_name", label[1]);
            }
            list.add(item);
        }
        if (entries) {
            JsonObject answer = AppServer.ok(null);
            answer.add("data", list);
            return answer;
        }
        JsonObject data = new JsonObject();
        data.add("content", list);
        return AppServer.ok(data);
    }
}
