// Part of the stand-in for the app's own server (see AppServer): the community's message centre, its
// topics and finding people to follow, built from what the feed's other endpoints keep. A comment on a
// user's post, a reply to their comment, a like of their post and a follow of them become messages for
// that user (msg/listV3, in NoteCommunityApi.getMessageList's form), newer than the time the app last
// saw; the SYSTEM list, which the message centre syncs and stores for its pages, carries them all. A post published with a topic
// (topic_id, its text led by "#name#") shows on the topic's page. People are found by a part of their
// nick, and the authors of published posts that the caller doesn't follow are recommended.
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FeedMessageEndpoints {
    /** Message types as the message lists read them: a comment, a like, a reply, a notice (a follow). */
    private static final int COMMENT = 1, PRAISE = 2, REPLY = 6, NOTICE = 8;
    /** The message group of the community (MessageBean.position, stored as msg_tag). */
    private static final int TAG_LIFE = 1;
    private static final int PAGE_SIZE = 20;

    /** Each message's id and the time it was first seen: "kind:key" to {id, millis}. */
    private static final Map<String, long[]> SEEN = new LinkedHashMap<>();

    private FeedMessageEndpoints() {
    }

    static void register() {
        AppServer.route("/lizhi/api/msg/listV3", FeedMessageEndpoints::messages);
        AppServer.route("/api/topic/detail", FeedMessageEndpoints::topicDetail);
        AppServer.route("/api/topic/post", FeedMessageEndpoints::topicPosts);
        AppServer.route("/lizhi/api/attention/search", FeedMessageEndpoints::searchPeople);
        AppServer.route("/lizhi/api/attention/userRecommend", FeedMessageEndpoints::recommendPeople);
    }

    private static synchronized long[] seen(String key, long millis) {
        return SEEN.computeIfAbsent(key, k -> new long[]{SEEN.size() + 1, millis});
    }

    private static JsonObject findPost(long postId) {
        for (JsonObject post : FeedPostEndpoints.publishedPosts()) {
            if (post.getAsJsonObject("item").get("post_id").getAsLong() == postId) {
                return post;
            }
        }
        return null;
    }

    private static long author(JsonObject post) {
        return post.getAsJsonObject("item").getAsJsonObject("user").get("uid").getAsLong();
    }

    /** A message of the list: its content is JSON text, with the post it is about. */
    private static JsonObject message(String key, long millis, int type, long sender, JsonObject post, JsonObject content) {
        long[] seen = seen(key, millis);
        Store.Account account = Store.account(sender);
        content.addProperty("uid", sender);
        content.addProperty("avatar", account.avatar());
        content.addProperty("userKey", "user" + sender);
        content.addProperty("time_stamp", seen[0]);
        if (post != null) {
            JsonObject base = post.getAsJsonObject("item").getAsJsonObject("base");
            content.addProperty("postId", post.getAsJsonObject("item").get("post_id").getAsLong());
            content.addProperty("postSummary", base.get("content").getAsString());
            content.addProperty("coverUrl", base.getAsJsonObject("cover").get("url").getAsString());
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", seen[0]);
        json.addProperty("message_time", seen[1]);
        json.addProperty("tag_id", TAG_LIFE);
        json.addProperty("type", type);
        json.addProperty("content", content.toString());
        return json;
    }

    /** The caller's messages of one list (COMMENT_REPLY, ATTENTION_PRAISE, or SYSTEM with both) newer than last_update_time. */
    private static JsonElement messages(AppServer.Call call) {
        long uid = Store.uid(call);
        if (uid <= 0) {
            return Store.relogin();
        }
        long after = Store.longParam(call, "last_update_time", 0);
        String type = call.param("type", "");
        List<JsonObject> found = new ArrayList<>();
        if (type.equals("COMMENT_REPLY") || type.equals("SYSTEM")) {
            Map<Integer, FeedCommentEndpoints.Comment> comments;
            synchronized (FeedCommentEndpoints.class) {
                comments = new LinkedHashMap<>(FeedCommentEndpoints.COMMENTS);
            }
            for (FeedCommentEndpoints.Comment c : comments.values()) {
                long sender = Store.uidOfKey(c.uid);
                FeedCommentEndpoints.Comment target = comments.get(c.replyToId != 0 ? c.replyToId : c.baseId);
                JsonObject post = findPost(c.postId);
                JsonObject content = new JsonObject();
                content.addProperty("nick", Store.account(sender).nick());
                content.addProperty("comment", c.content);
                content.addProperty("commentId", c.id);
                // A reply from the message goes under the comment's thread.
                content.addProperty("baseCommentId", c.baseId != 0 ? c.baseId : c.id);
                if (c.baseId == 0 && post != null && author(post) == uid && sender != uid) {
                    found.add(message("comment:" + c.id, c.createTime * 1000, COMMENT, sender, post, content));
                } else if (c.baseId != 0 && target != null && Store.uidOfKey(target.uid) == uid && sender != uid) {
                    content.addProperty("toCommentId", target.id);
                    content.addProperty("toCommentUid", uid);
                    content.addProperty("toCommentNick", Store.account(uid).nick());
                    content.addProperty("toComment", target.content);
                    found.add(message("comment:" + c.id, c.createTime * 1000, REPLY, sender, post, content));
                }
            }
        }
        if (type.equals("ATTENTION_PRAISE") || type.equals("SYSTEM")) {
            Map<String, Long> praises;
            synchronized (FeedCommentEndpoints.class) {
                praises = new LinkedHashMap<>(FeedCommentEndpoints.PRAISE_TIMES);
            }
            for (Map.Entry<String, Long> praise : praises.entrySet()) {
                String[] parts = praise.getKey().split(":");
                long sender = Store.uidOfKey(parts[1]);
                JsonObject post = findPost(Long.parseLong(parts[0]));
                if (post != null && author(post) == uid && sender != uid) {
                    JsonObject content = new JsonObject();
                    content.addProperty("nick", Store.account(sender).nick());
                    found.add(message("praise:" + praise.getKey(), praise.getValue(), PRAISE, sender, post, content));
                }
            }
            for (Map.Entry<String, Set<String>> follow : FeedCommentEndpoints.follows().entrySet()) {
                long sender = Store.uidOfKey(follow.getKey());
                if (follow.getValue().contains("user" + uid) && sender != uid) {
                    JsonObject content = new JsonObject();
                    // The list shows the nick without its last four characters, the words "followed you".
                    content.addProperty("userNick", Store.account(sender).nick() + "关注了你");
                    content.addProperty("actionType", "personal");
                    found.add(message("follow:" + sender + ">" + uid, System.currentTimeMillis(), NOTICE, sender, null, content));
                }
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject message : found) {
            if (message.get("message_time").getAsLong() > after) {
                data.add(message);
            }
        }
        JsonObject answer = AppServer.ok(null);
        answer.add("data", data);
        return answer;
    }

    /** The topic's name in a post's text, which leads with "#name#"; empty without one. */
    private static String topicName(JsonObject post) {
        String content = post.getAsJsonObject("item").getAsJsonObject("base").get("content").getAsString();
        int end = content.indexOf('#', 1);
        return content.startsWith("#") && end > 0 ? content.substring(1, end) : "";
    }

    /** The posts of a topic, newest first: those published with its id, or led by "#name#" when no id is given. */
    private static List<JsonObject> topicPostList(AppServer.Call call) {
        String id = call.param("topic_id", "").trim(), name = call.param("topic_name", "");
        List<JsonObject> posts = FeedPostEndpoints.publishedPosts(), found = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            JsonObject post = posts.get(i);
            String postTopic = post.has("topic_id") ? post.get("topic_id").getAsString() : "";
            if (!id.isEmpty() ? id.equals(postTopic) : !name.isEmpty() && name.equals(topicName(post))) {
                found.add(post);
            }
        }
        return found;
    }

    /** A topic (TopicDetailResponse): its id and name as its posts give them, and how many posts it holds. */
    private static JsonElement topicDetail(AppServer.Call call) {
        List<JsonObject> posts = topicPostList(call);
        String name = posts.isEmpty() ? call.param("topic_name", "") : topicName(posts.get(0));
        String id = posts.isEmpty() ? call.param("topic_id", "0") : posts.get(0).get("topic_id").getAsString();
        JsonObject topic = new JsonObject();
        topic.addProperty("id", id.matches("\\d{1,9}") ? Integer.parseInt(id) : 0);
        topic.addProperty("name", name);
        topic.addProperty("foucusNum", posts.size());
        JsonObject data = new JsonObject();
        data.addProperty("isVote", 0);
        data.add("topic", topic);
        return AppServer.ok(data);
    }

    /** A page of a topic's posts (PostListResponse, each as LifePost reads it) with the caller's state. */
    private static JsonElement topicPosts(AppServer.Call call) {
        List<JsonObject> posts = topicPostList(call);
        int page = Math.max(1, Store.intParam(call, "page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(posts.size(), page * PAGE_SIZE); i++) {
            JsonObject item = posts.get(i).getAsJsonObject("item"), base = item.getAsJsonObject("base");
            AppServer.Call ask = new AppServer.Call("GET", call.host, "/lizhi/api/post/detail/dynamic", "");
            ask.params.put("post_id", item.get("post_id").getAsString());
            ask.params.put("uid", String.valueOf(Store.uid(call)));
            JsonObject dynamic = AppServer.forward("/lizhi/api/post/detail/dynamic", ask).getAsJsonObject().getAsJsonObject("data");
            JsonObject post = new JsonObject();
            post.addProperty("id", item.get("post_id").getAsLong());
            post.addProperty("type", posts.get(i).get("thread_type").getAsString());
            post.addProperty("content", base.get("content").getAsString());
            post.addProperty("create_time", base.get("create_time").getAsLong());
            post.addProperty("display_address", base.get("address").getAsString());
            post.add("cover", base.get("cover"));
            post.add("user", Store.user(author(posts.get(i))));
            post.add("stats", dynamic.get("stats"));
            post.add("is_like", dynamic.get("is_like"));
            post.add("is_my_post", dynamic.get("is_my_post"));
            list.add(post);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalPage", Math.max(1, (posts.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        data.addProperty("count", posts.size());
        data.add("post", list);
        return AppServer.ok(data);
    }

    /** A user as PeopleItemBean reads one, with the caller's relation: 1 followed, 2 following the caller, 3 both. */
    private static JsonObject person(long uid, long viewer, Map<String, Set<String>> follows) {
        Store.Account account = Store.account(uid);
        JsonObject person = new JsonObject();
        person.addProperty("uid", String.valueOf(uid));
        person.addProperty("userKey", "user" + uid);
        person.addProperty("nim_account_id", "nim" + uid);
        person.addProperty("nick", account.nick());
        person.addProperty("avatar", account.avatar());
        boolean followed = follows.getOrDefault(String.valueOf(viewer), Set.of()).contains("user" + uid);
        boolean following = follows.getOrDefault(String.valueOf(uid), Set.of()).contains("user" + viewer);
        person.addProperty("status", (followed ? 1 : 0) + (following ? 2 : 0));
        person.addProperty("isSelf", uid == viewer);
        person.add("stats", FeedCommentEndpoints.stats(String.valueOf(uid)));
        return person;
    }

    private static JsonElement people(Iterable<Long> uids, long viewer, Map<String, Set<String>> follows) {
        JsonArray array = new JsonArray();
        for (long uid : uids) {
            if (array.size() < PAGE_SIZE) {
                array.add(person(uid, viewer, follows));
            }
        }
        JsonObject data = new JsonObject();
        data.add("array", array);
        return AppServer.ok(data);
    }

    /** The users whose nick holds the keywords, other than the caller. */
    private static JsonElement searchPeople(AppServer.Call call) {
        String keywords = call.param("keywords", "").trim();
        long viewer = Store.uid(call);
        Set<Long> found = new LinkedHashSet<>();
        for (Store.Account account : Store.ACCOUNTS.values()) {
            if (!keywords.isEmpty() && account.uid != viewer && account.nick().contains(keywords)) {
                found.add(account.uid);
            }
        }
        return people(found, viewer, FeedCommentEndpoints.follows());
    }

    /** The authors of published posts, latest first, whom the caller doesn't follow yet. */
    private static JsonElement recommendPeople(AppServer.Call call) {
        long viewer = Store.uid(call);
        Map<String, Set<String>> follows = FeedCommentEndpoints.follows();
        Set<String> followed = follows.getOrDefault(String.valueOf(viewer), Set.of());
        List<JsonObject> posts = FeedPostEndpoints.publishedPosts();
        Set<Long> found = new LinkedHashSet<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            long uid = author(posts.get(i));
            if (uid != viewer && !followed.contains("user" + uid)) {
                found.add(uid);
            }
        }
        return people(found, viewer, follows);
    }
}
