// Part of the stand-in for the app's own server (see AppServer): the endpoints of the community feed
// (tools/life): the headline feed, a post's comments, liking and reports. The headline feed
// hands out the posts that users published (kept by FeedPostEndpoints), newest first and a page at a
// time, as community cards with their comment and praise counts, under one tab. Comments and replies
// that users send are kept in memory: a post's comments come back newest first and a page at a time, a
// comment's replies in its subList and on their own (asked for by comment_id); praises of comments and
// of posts are counted per user and can be taken back; a user's own comments are listed and can be deleted. A user
// follows and unfollows others (by user key, "user<uid>" as the published posts name their authors), and
// a user's profile counts whom they follow, their fans and their published posts; the users who follow each
// other are each other's contacts; a special subject gathers the posts published under one label, and the
// hot words are the words searched most. A group's captain reviews the posts published into the group,
// recommending them or not, and the group's counts keep how many were recommended.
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

final class FeedCommentEndpoints {
    private static final int PAGE_SIZE = 20;

    static final class Comment {
        final int id, postId, baseId, replyToId;
        final String uid, content, imgs, displayAddress;
        final long createTime = System.currentTimeMillis() / 1000;
        final Set<String> praisers = new LinkedHashSet<>();

        Comment(int id, int postId, int baseId, int replyToId, String uid, String content, String imgs, String displayAddress) {
            this.id = id;
            this.postId = postId;
            this.baseId = baseId;
            this.replyToId = replyToId;
            this.uid = uid;
            this.content = content;
            this.imgs = imgs;
            this.displayAddress = displayAddress;
        }
    }

    /** Every comment and reply by id, in the order they were sent. */
    static final Map<Integer, Comment> COMMENTS = new LinkedHashMap<>();
    /** Who praised, and who trod, each post: "post_id" to the users' uids. */
    private static final Map<String, Set<String>> POST_PRAISES = new LinkedHashMap<>();
    private static final Map<String, Set<String>> POST_TREADS = new LinkedHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger(1);
    /** When each praise of a post was given: "post_id:uid" to the time in milliseconds. */
    static final Map<String, Long> PRAISE_TIMES = new LinkedHashMap<>();
    /** A group captain's review of the posts published into the group: "group_id:post_id" to 1 (recommended) or 0. */
    private static final Map<String, Integer> VERDICTS = new LinkedHashMap<>();
    /** Whom each user follows: uid to the user keys followed. */
    private static final Map<String, Set<String>> FOLLOWS = new LinkedHashMap<>();

    private FeedCommentEndpoints() {
    }

    static void register() {
        AppServer.route("/peacock/api/zhwnl/v4/headline", FeedCommentEndpoints::headline);
        AppServer.route("/peacock/api/v4/headline", FeedCommentEndpoints::headline);
        AppServer.route("/app/cdn/post/detail", FeedCommentEndpoints::postDetail);
        AppServer.route("/lizhi/api/post/detail/dynamic", FeedCommentEndpoints::postDynamic);
        AppServer.route("client.example/api/post/detail/dynamic", FeedCommentEndpoints::postDynamic); // the video page's
        AppServer.route("/app/api/post/detail/dynamic", FeedCommentEndpoints::postDynamicText);
        AppServer.route("/lizhi/api/userinfo/queryV2", FeedCommentEndpoints::userInfo);
        AppServer.route("/api/post/praiseListV2", FeedCommentEndpoints::praiseList);
        AppServer.route("/lizhi/api/attention/user", call -> follow(call, true));
        AppServer.route("/lizhi/api/attention/unUser", call -> follow(call, false));
        AppServer.route("/lizhi/api/attention/mutualAttention", FeedCommentEndpoints::mutualAttentions);
        AppServer.route("/peacock/api/zhwnl/v1/subjects/*", FeedCommentEndpoints::subject);
        AppServer.route("/api/coin/auth/box/jump", FeedCommentEndpoints::hotWords);
        AppServer.route("/app/api/shop/captain/verify/feeds", FeedCommentEndpoints::verifyFeeds);
        AppServer.route("/app/api/shop/captain/verify/posts", FeedCommentEndpoints::verifyPost);
        AppServer.route("/app/api/shop/captain/verify/schema", FeedCommentEndpoints::verifySchema);
        AppServer.route("/app/api/comments/reply", FeedCommentEndpoints::reply);
        AppServer.route("/app/api/comments/listv4", FeedCommentEndpoints::list);
        AppServer.route("/api/comments/listv4", FeedCommentEndpoints::list);
        AppServer.route("/app/api/comments/praise", call -> praiseComment(call, true));
        AppServer.route("/app/api/comments/praisecancel", call -> praiseComment(call, false));
        AppServer.route("/app/api/comments/delete", FeedCommentEndpoints::deleteComment);
        AppServer.route("/lizhi/api/comments/mylist", FeedCommentEndpoints::myComments);
        AppServer.route("/app/api/post/praise", call -> mark(POST_PRAISES, call, true));
        AppServer.route("/app/api/post/praisecancel", call -> mark(POST_PRAISES, call, false));
        AppServer.route("/app/api/post/tread", call -> mark(POST_TREADS, call, true));
        AppServer.route("/app/api/post/treadcancel", call -> mark(POST_TREADS, call, false));
        AppServer.route("/app/api/report/illegal/post", FeedCommentEndpoints::report);
        AppServer.route("/app/api/report/illegal/comments", FeedCommentEndpoints::report);
        AppServer.route("/app/api/report/illegal/user", FeedCommentEndpoints::report);
    }

    private static int number(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The tab of the headline feed: the posts of the community. */
    private static final int TAB_ID = 1;
    private static final int HEADLINE_PAGE_SIZE = 12;

    private static synchronized JsonElement headline(AppServer.Call call) {
        JsonObject body = call.json();
        int page = body.has("page") ? Math.max(1, body.get("page").getAsInt()) : Math.max(1, number(call.param("page", "1")));
        String viewer = call.param("uid", "");
        List<JsonObject> posts = FeedPostEndpoints.publishedPosts();
        JsonArray list = new JsonArray();
        int from = (page - 1) * HEADLINE_PAGE_SIZE;
        for (int i = posts.size() - 1 - from; i >= 0 && list.size() < HEADLINE_PAGE_SIZE; i--) {
            list.add(headlineItem(posts.get(i), viewer));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("hasMore", posts.size() > from + HEADLINE_PAGE_SIZE ? 1 : 0);
        // The channels the viewer follows (the channel manager's, ToolsEndpoints), in its order.
        JsonArray tabs = new JsonArray();
        for (String id : ToolsEndpoints.followed(viewer)) {
            JsonObject tab = ToolsEndpoints.tab(id);
            tab.addProperty("url", "");
            tab.addProperty("sort", tabs.size());
            tabs.add(tab);
        }
        data.add("tab", tabs);
        JsonObject answer = AppServer.ok(data);
        answer.addProperty("tab_id", String.valueOf(TAB_ID));
        return answer;
    }

    /** A published post as a community card of the headline feed (Life_ItemBean, layout 121). */
    private static JsonObject headlineItem(JsonObject post, String viewer) {
        JsonObject item = post.getAsJsonObject("item");
        JsonObject base = item.getAsJsonObject("base");
        JsonObject user = item.getAsJsonObject("user");
        String postId = item.get("post_id").getAsString();
        Set<String> praisers = POST_PRAISES.getOrDefault(postId, new LinkedHashSet<>());
        JsonObject json = new JsonObject();
        json.addProperty("layout", 121);
        json.addProperty("action_type", "post");
        json.addProperty("post_id", Long.parseLong(postId));
        json.addProperty("item_id", Long.parseLong(postId));
        json.addProperty("title", base.get("content").getAsString());
        json.addProperty("content_model", "");
        JsonArray imgs = new JsonArray();
        for (JsonElement image : base.getAsJsonArray("images")) {
            imgs.add(image.isJsonObject() && image.getAsJsonObject().has("url")
                    ? image.getAsJsonObject().get("url") : image);
        }
        json.add("imgs", imgs);
        JsonObject community = new JsonObject();
        community.addProperty("nick", user.get("nick").getAsString());
        community.addProperty("user_key", user.get("user_key").getAsString());
        community.addProperty("author_uid", user.get("uid").getAsLong());
        community.addProperty("create_time", base.get("create_time").getAsLong());
        community.addProperty("address", base.get("address").getAsString());
        community.addProperty("comment_num", countOf(Integer.parseInt(postId)));
        community.addProperty("like_num", praisers.size());
        community.addProperty("liked", praisers.contains(viewer) ? 1 : 0);
        json.add("community", community);
        return json;
    }

    /** A published post's details (DetailsBean.fromJsonMerge reads them); 4010 once it is gone. */
    private static synchronized JsonElement postDetail(AppServer.Call call) {
        String id = call.param("id", "");
        for (JsonObject post : FeedPostEndpoints.publishedPosts()) {
            JsonObject item = post.getAsJsonObject("item");
            if (!item.get("post_id").getAsString().equals(id)) {
                continue;
            }
            JsonObject base = item.getAsJsonObject("base");
            JsonObject user = item.getAsJsonObject("user");
            JsonObject data = new JsonObject();
            data.addProperty("id", Long.parseLong(id));
            data.addProperty("item_id", Long.parseLong(id));
            data.addProperty("type", post.get("type").getAsString().equals("VIDEO") ? "VIDEO" : "PHOTO");
            data.addProperty("content", base.get("content").getAsString());
            data.addProperty("create_time", base.get("create_time").getAsLong());
            data.addProperty("display_address", base.get("address").getAsString());
            JsonArray imgs = new JsonArray();
            for (JsonElement image : base.getAsJsonArray("images")) {
                imgs.add(image.isJsonObject() && image.getAsJsonObject().has("url")
                        ? image.getAsJsonObject().get("url") : image);
            }
            JsonObject attachment = new JsonObject();
            attachment.addProperty("img", imgs.toString());
            data.addProperty("attachment_address", attachment.toString());
            data.add("cover", base.get("cover"));
            if (base.has("video")) {
                // The video as the post screen sent it ({url, width, height, time}); the player reads its length in seconds.
                JsonObject video = base.getAsJsonObject("video").deepCopy();
                video.addProperty("duration", SystemEndpoints.seconds(video));
                video.addProperty("auth_name", user.get("nick").getAsString()); // the video page's author reads it here
                data.add("video", video);
                // A video post opens the video page (video_tag), which reads its title as its card does.
                data.addProperty("video_tag", true);
                data.addProperty("title", base.get("content").getAsString());
            }
            JsonObject author = new JsonObject();
            author.addProperty("uid", user.get("uid").getAsString());
            author.addProperty("nick", user.get("nick").getAsString());
            author.addProperty("userKey", user.get("user_key").getAsString());
            author.addProperty("avatar", "");
            data.add("user", author);
            return AppServer.ok(data);
        }
        return AppServer.fail(4010, "内容已被删除");
    }

    /** Who praised a post, newest first, 20 at a time before the timestamp cursor (0: from the newest). */
    private static synchronized JsonElement praiseList(AppServer.Call call) {
        String postId = call.param("post_id", "");
        String viewer = call.param("uid", "");
        long before = Long.parseLong(call.param("timestamp", "0"));
        List<Map.Entry<String, Long>> praises = new ArrayList<>();
        for (Map.Entry<String, Long> entry : PRAISE_TIMES.entrySet()) {
            if (entry.getKey().startsWith(postId + ":") && (before == 0 || entry.getValue() < before)) {
                praises.add(0, entry);
            }
        }
        JsonArray array = new JsonArray();
        Set<String> followed = FOLLOWS.getOrDefault(viewer, new LinkedHashSet<>());
        for (Map.Entry<String, Long> entry : praises.subList(0, Math.min(PAGE_SIZE, praises.size()))) {
            String uid = entry.getKey().substring(postId.length() + 1);
            JsonObject person = new JsonObject();
            person.addProperty("userKey", keyOf(uid));
            person.addProperty("nick", Store.account(Store.uidOfKey(uid)).nick());
            person.addProperty("avatar", "");
            person.addProperty("timestamp", entry.getValue());
            person.addProperty("isSelf", uid.equals(viewer) ? 1 : 0);
            person.addProperty("attention_status", followed.contains(keyOf(uid)) ? 1 : 0);
            array.add(person);
        }
        JsonObject data = new JsonObject();
        data.add("array", array);
        data.addProperty("has_next", praises.size() > PAGE_SIZE ? 1 : 0);
        return AppServer.ok(data);
    }

    /** What changes on a post as users act (DetailsBean.fromJsonMerge): the caller's praise and tread, the counts. */
    private static synchronized JsonElement postDynamic(AppServer.Call call) {
        String postId = call.param("post_id", "");
        String viewer = call.param("uid", "");
        Set<String> praisers = POST_PRAISES.getOrDefault(postId, new LinkedHashSet<>());
        Set<String> treaders = POST_TREADS.getOrDefault(postId, new LinkedHashSet<>());
        JsonObject stats = new JsonObject();
        stats.addProperty("like", praisers.size());
        stats.addProperty("unlike", treaders.size());
        stats.addProperty("comments", countOf(number(postId)));
        JsonObject data = new JsonObject();
        data.addProperty("id", number(postId));
        data.addProperty("is_like", praisers.contains(viewer) ? 1 : 0);
        data.addProperty("is_unlike", treaders.contains(viewer) ? 1 : 0);
        data.add("stats", stats);
        for (JsonObject post : FeedPostEndpoints.publishedPosts()) {
            JsonObject item = post.getAsJsonObject("item");
            if (item.get("post_id").getAsString().equals(postId)) {
                data.addProperty("is_my_post", item.getAsJsonObject("user").get("uid").getAsString().equals(viewer) ? 1 : 0);
            }
        }
        return AppServer.ok(data);
    }

    /** The same for the short video's reader (a StringResponse): data is the JSON's text. */
    private static JsonElement postDynamicText(AppServer.Call call) {
        JsonObject answer = postDynamic(call).getAsJsonObject();
        answer.addProperty("data", answer.get("data").toString());
        return answer;
    }

    private static String keyOf(String uid) {
        return "user" + uid;
    }

    /** Whom each user follows: a copy of uid -> the user keys followed, in the order followed. */
    static synchronized Map<String, Set<String>> follows() {
        Map<String, Set<String>> copy = new LinkedHashMap<>();
        FOLLOWS.forEach((uid, keys) -> copy.put(uid, new LinkedHashSet<>(keys)));
        return copy;
    }

    /** Follows (or unfollows) each user key of the JSON array userKeys, for the calling user. */
    private static synchronized JsonElement follow(AppServer.Call call, boolean on) {
        String uid = call.param("uid", "");
        if (uid.isEmpty() || uid.equals("0")) {
            return AppServer.fail(1004, "请先登录");
        }
        Set<String> followed = FOLLOWS.computeIfAbsent(uid, key -> new LinkedHashSet<>());
        for (JsonElement key : com.google.gson.JsonParser.parseString(call.param("userKeys", "[]")).getAsJsonArray()) {
            if (on && !key.getAsString().equals(keyOf(uid))) {
                followed.add(key.getAsString());
            } else {
                followed.remove(key.getAsString());
            }
        }
        return AppServer.ok(null);
    }

    /** The users that the caller follows and that follow the caller back (ContactsListResultBean), a page at a time. */
    private static synchronized JsonElement mutualAttentions(AppServer.Call call) {
        String uid = call.param("uid", "");
        List<String> mutual = new ArrayList<>();
        for (String key : FOLLOWS.getOrDefault(uid, new LinkedHashSet<>())) {
            if (FOLLOWS.getOrDefault(key.substring(4), new LinkedHashSet<>()).contains(keyOf(uid))) {
                mutual.add(key.substring(4));
            }
        }
        int page = Math.max(1, Store.intParam(call, "page", 1));
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mutual.size(), page * PAGE_SIZE); i++) {
            Store.Account account = Store.account(Long.parseLong(mutual.get(i)));
            JsonObject person = new JsonObject();
            person.addProperty("uid", mutual.get(i));
            person.addProperty("userKey", keyOf(mutual.get(i)));
            person.addProperty("nim_account_id", "nim" + mutual.get(i));
            person.addProperty("nick", account.nick());
            person.addProperty("avatar", account.avatar());
            person.addProperty("status", 3);
            content.add(person);
        }
        JsonObject data = new JsonObject();
        data.addProperty("has_next", mutual.size() > page * PAGE_SIZE);
        data.add("content", content);
        return AppServer.ok(data);
    }

    /**
     * The hot words and topics page (HotWordTopicResultBean): the ten words searched most (no url, so
     * a tap searches the word); no chat room is ranked here, so chat_rooms is empty.
     */
    private static JsonElement hotWords(AppServer.Call call) {
        List<Map.Entry<String, long[]>> searched;
        synchronized (PublishingEndpoints.class) {
            searched = new ArrayList<>(PublishingEndpoints.keywords.entrySet());
        }
        searched.sort((a, b) -> Long.compare(b.getValue()[1], a.getValue()[1]));
        JsonArray words = new JsonArray();
        for (Map.Entry<String, long[]> entry : searched.subList(0, Math.min(10, searched.size()))) {
            JsonObject word = new JsonObject();
            word.addProperty("word", entry.getKey());
            word.addProperty("url", "");
            word.addProperty("type", 0);
            words.add(word);
        }
        JsonObject data = new JsonObject();
        data.add("words", words);
        data.add("chat_rooms", new JsonArray());
        return AppServer.ok(data);
    }

    /**
     * A special subject (/subjects/{id}/items): the posts published under the label of that id, newest
     * first and a page at a time, as news items (Life_ItemBean: layout 101 with three or more images,
     * else 114), the label's name as the subject's detail.
     */
    private static synchronized JsonElement subject(AppServer.Call call) {
        String[] parts = call.path.split("/");
        String labelId = parts[parts.length - 2];
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : FeedPostEndpoints.publishedPosts()) {
            JsonObject label = post.getAsJsonObject("item").getAsJsonObject("base").getAsJsonObject("label");
            if (label != null && label.get("id").getAsString().equals(labelId)) {
                posts.add(0, post);
            }
        }
        int page = Math.max(1, Store.intParam(call, "page", 1));
        JsonArray relations = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(posts.size(), page * PAGE_SIZE); i++) {
            JsonObject json = headlineItem(posts.get(i), call.param("uid", ""));
            json.addProperty("layout", json.getAsJsonArray("imgs").size() >= 3 ? 101 : 114);
            relations.add(json);
        }
        JsonObject data = new JsonObject();
        if (!posts.isEmpty()) {
            JsonObject detail = new JsonObject();
            detail.addProperty("item_id", Long.parseLong(labelId));
            detail.addProperty("title", posts.get(0).getAsJsonObject("item").getAsJsonObject("base")
                    .getAsJsonObject("label").get("name").getAsString());
            data.add("detail", detail);
        }
        data.add("list", new JsonArray());
        data.add("relations", relations);
        data.addProperty("hasMore", posts.size() > page * PAGE_SIZE ? 1 : 0);
        return AppServer.ok(data);
    }

    /** The posts published into a group (their "groups" name its id), newest first. */
    private static List<JsonObject> groupPosts(String groupId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : FeedPostEndpoints.publishedPosts()) {
            JsonElement groups = post.get("groups");
            if (groups != null && groups.isJsonObject() && groups.getAsJsonObject().has("groupIds")) {
                for (JsonElement id : groups.getAsJsonObject().getAsJsonArray("groupIds")) {
                    if (id.getAsString().equals(groupId)) {
                        found.add(0, post);
                    }
                }
            }
        }
        return found;
    }

    /** A group's posts for its captain to review (CommunityFeedResultBean), a page at a time. */
    private static synchronized JsonElement verifyFeeds(AppServer.Call call) {
        return postPage(groupPosts(call.param("group_id", "")), call, post -> {
            JsonObject copy = post.deepCopy();
            copy.remove("groups");
            return copy;
        });
    }

    /** The call's page of the posts as the feed hands them out (CommunityFeedResultBean), each as shown makes it. */
    static JsonObject postPage(List<JsonObject> posts, AppServer.Call call, Function<JsonObject, JsonObject> shown) {
        int page = Math.max(1, Store.intParam(call, "page", 1));
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(posts.size(), page * PAGE_SIZE); i++) {
            content.add(shown.apply(posts.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("content", content);
        data.addProperty("has_next", posts.size() > page * PAGE_SIZE);
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return AppServer.ok(data);
    }

    /** A captain recommends (status 1) or turns down (status 0, with a refuse_code) a post of the group. */
    private static synchronized JsonElement verifyPost(AppServer.Call call) {
        JsonObject body = call.json();
        if (!body.has("group_id") || !body.has("post_id") || !body.has("status")) {
            return AppServer.fail(400, "缺少群、内容或状态");
        }
        VERDICTS.put(body.get("group_id").getAsString() + ":" + body.get("post_id").getAsString(), body.get("status").getAsInt());
        return AppServer.ok(null);
    }

    /** A captain's verdict on the post in any group: 1 recommended, 0 turned down, null while none reviewed it. */
    static synchronized Integer verdict(String postId) {
        for (Map.Entry<String, Integer> entry : VERDICTS.entrySet()) {
            if (entry.getKey().endsWith(":" + postId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The review counts of a group (VerifyIncome): its posts and how many of them were recommended. */
    private static synchronized JsonElement verifySchema(AppServer.Call call) {
        String groupId = call.param("group_id", "");
        List<JsonObject> posts = groupPosts(groupId);
        int recommended = 0;
        for (JsonObject post : posts) {
            String postId = post.getAsJsonObject("item").get("post_id").getAsString();
            recommended += VERDICTS.getOrDefault(groupId + ":" + postId, 0);
        }
        JsonObject data = new JsonObject();
        data.addProperty("today_post_num", String.valueOf(posts.size()));
        data.addProperty("today_recommend_num", String.valueOf(recommended));
        return AppServer.ok(data);
    }

    /** A user's profile (LifePersonalInfoResponseBean): the one named by userKey or user_ssy_uid, else the caller. */
    private static synchronized JsonElement userInfo(AppServer.Call call) {
        String viewer = call.param("uid", "");
        String target = viewer;
        String userKey = call.param("userKey", "");
        if (userKey.startsWith("user")) {
            target = userKey.substring(4);
        } else if (!call.param("user_ssy_uid", "").isEmpty()) {
            target = call.param("user_ssy_uid", "");
        }
        String key = keyOf(target);
        JsonObject data = new JsonObject();
        data.addProperty("nick_name", key);
        data.addProperty("uid", target);
        data.addProperty("userKey", key);
        data.addProperty("isSelf", !viewer.isEmpty() && viewer.equals(target));
        data.add("stats", stats(target));
        return AppServer.ok(data);
    }

    /** A user's stored counts (AttentionStatsBean): whom they follow, their fans and their published posts. */
    static synchronized JsonObject stats(String uid) {
        int fans = 0;
        for (Set<String> followed : FOLLOWS.values()) {
            if (followed.contains(keyOf(uid))) {
                fans++;
            }
        }
        int posts = 0;
        for (JsonObject post : FeedPostEndpoints.publishedPosts()) {
            if (post.getAsJsonObject("item").getAsJsonObject("user").get("uid").getAsString().equals(uid)) {
                posts++;
            }
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("attentionCount", FOLLOWS.getOrDefault(uid, new LinkedHashSet<>()).size());
        stats.addProperty("fansCount", fans);
        stats.addProperty("postCount", posts);
        return stats;
    }

    private static synchronized JsonElement reply(AppServer.Call call) {
        String content = call.param("content", "");
        if (content.trim().isEmpty()) {
            return AppServer.fail(4000, "请输入内容");
        }
        int baseId = number(call.param("base_comment_id"));
        int replyToId = number(call.param("comment_id"));
        Comment base = COMMENTS.get(baseId);
        int postId = number(call.param("post_id"));
        if (base != null) {
            postId = base.postId;
        } else {
            // A reply names its comment; anything else is a new comment of the post.
            baseId = 0;
            replyToId = 0;
        }
        int id = IDS.getAndIncrement();
        Comment comment = new Comment(id, postId, baseId, replyToId, call.param("uid", ""), content,
                call.param("imgs", ""), call.param("display_address", ""));
        COMMENTS.put(id, comment);
        JsonObject data = new JsonObject();
        data.addProperty("comment_id", String.valueOf(id));
        data.addProperty("create_time", comment.createTime);
        data.addProperty("comment_count", countOf(postId));
        return AppServer.ok(data);
    }

    private static int countOf(int postId) {
        int count = 0;
        for (Comment c : COMMENTS.values()) {
            if (c.postId == postId && c.baseId == 0) {
                count++;
            }
        }
        return count;
    }

    private static List<Comment> repliesOf(int commentId) {
        List<Comment> replies = new ArrayList<>();
        for (Comment c : COMMENTS.values()) {
            if (c.baseId == commentId) {
                replies.add(c);
            }
        }
        return replies;
    }

    /** A comment as CommentBean.fromJson reads it, seen by the user viewer. */
    private static JsonObject toJson(Comment c, String viewer, boolean withReplies) {
        JsonObject json = new JsonObject();
        json.addProperty("id", c.id);
        json.addProperty("post_id", c.postId);
        json.addProperty("content", c.content);
        json.addProperty("create_time", c.createTime);
        json.addProperty("own", c.uid.equals(viewer) && !viewer.isEmpty() ? 1 : 0);
        json.addProperty("has_praised", c.praisers.contains(viewer) ? 1 : 0);
        json.addProperty("praise_num", c.praisers.size());
        json.addProperty("display_address", c.displayAddress);
        JsonObject user = new JsonObject();
        user.addProperty("nick", "用户" + c.uid);
        user.addProperty("avatar", "");
        user.addProperty("userKey", c.uid);
        json.add("user", user);
        JsonArray imgs = new JsonArray();
        for (String img : c.imgs.split(",")) {
            if (!img.trim().isEmpty()) {
                imgs.add(img.trim());
            }
        }
        json.add("imgs", imgs);
        Comment target = COMMENTS.get(c.replyToId);
        if (target != null) {
            JsonObject replyTo = new JsonObject();
            replyTo.addProperty("reply2comments_nick", "用户" + target.uid);
            replyTo.addProperty("reply2comments_id", target.id);
            json.add("reply_to", replyTo);
        }
        if (withReplies) {
            List<Comment> replies = repliesOf(c.id);
            JsonArray subList = new JsonArray();
            for (Comment reply : replies) {
                subList.add(toJson(reply, viewer, false));
            }
            json.add("subList", subList);
            json.addProperty("subListCount", replies.size());
        }
        return json;
    }

    private static synchronized JsonElement list(AppServer.Call call) {
        String viewer = call.param("uid", "");
        int commentId = number(call.param("comment_id"));
        List<Comment> found = new ArrayList<>();
        if (commentId > 0) {
            found.addAll(repliesOf(commentId));
        } else {
            int postId = number(call.param("post_id"));
            for (Comment c : COMMENTS.values()) {
                if (c.postId == postId && c.baseId == 0) {
                    found.add(0, c);
                }
            }
        }
        int page = Math.max(1, number(call.param("page", "1")));
        int pages = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            data.add(toJson(found.get(i), viewer, commentId == 0));
        }
        JsonObject answer = AppServer.ok(data);
        answer.addProperty("page", page);
        answer.addProperty("total", pages);
        return answer;
    }

    /**
     * The caller's own comments (NoteCommunityApi.parseComments), newest first and a page at a time, each
     * with the post it was left on: the post's text and its first picture.
     */
    private static synchronized JsonElement myComments(AppServer.Call call) {
        String uid = call.param("uid", "");
        List<Comment> mine = new ArrayList<>();
        for (Comment c : COMMENTS.values()) {
            if (!uid.isEmpty() && c.uid.equals(uid)) {
                mine.add(0, c);
            }
        }
        int page = Math.max(1, number(call.param("page", "1")));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
            Comment c = mine.get(i);
            JsonObject msg = new JsonObject();
            msg.addProperty("uid", c.uid);
            msg.addProperty("nick", "用户" + c.uid);
            msg.addProperty("postId", c.postId);
            msg.addProperty("commentId", c.id);
            msg.addProperty("comment", c.content);
            for (JsonObject post : FeedPostEndpoints.publishedPosts()) {
                JsonObject base = post.getAsJsonObject("item").getAsJsonObject("base");
                if (post.getAsJsonObject("item").get("post_id").getAsString().equals(String.valueOf(c.postId))) {
                    JsonArray images = base.getAsJsonArray("images");
                    msg.addProperty("postSummary", base.get("content").getAsString());
                    msg.addProperty("coverUrl", images.size() == 0 ? "" : images.get(0).isJsonObject()
                            ? images.get(0).getAsJsonObject().get("url").getAsString() : images.get(0).getAsString());
                }
            }
            JsonObject message = new JsonObject();
            message.addProperty("id", c.id);
            message.addProperty("create_time", c.createTime * 1000);
            message.add("msg", msg);
            data.add(message);
        }
        JsonObject answer = AppServer.ok(data);
        answer.addProperty("page", page);
        answer.addProperty("total", Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return answer;
    }

    private static synchronized JsonElement praiseComment(AppServer.Call call, boolean praise) {
        Comment c = COMMENTS.get(number(call.param("comments_id")));
        if (c == null) {
            return AppServer.fail(4004, "评论不存在");
        }
        if (praise) {
            c.praisers.add(call.param("uid", ""));
        } else {
            c.praisers.remove(call.param("uid", ""));
        }
        return AppServer.ok(null);
    }

    private static synchronized JsonElement deleteComment(AppServer.Call call) {
        Comment c = COMMENTS.get(number(call.param("comments_id")));
        if (c == null || !c.uid.equals(call.param("uid", ""))) {
            return AppServer.fail(4003, "只能删除自己的评论");
        }
        COMMENTS.remove(c.id);
        COMMENTS.values().removeIf(reply -> reply.baseId == c.id);
        return AppServer.ok(null);
    }

    private static synchronized JsonElement mark(Map<String, Set<String>> marks, AppServer.Call call, boolean on) {
        Set<String> users = marks.computeIfAbsent(call.param("post_id", ""), key -> new LinkedHashSet<>());
        String praise = call.param("post_id", "") + ":" + call.param("uid", "");
        if (on) {
            users.add(call.param("uid", ""));
            if (marks == POST_PRAISES) {
                PRAISE_TIMES.put(praise, System.currentTimeMillis());
            }
        } else {
            users.remove(call.param("uid", ""));
            if (marks == POST_PRAISES) {
                PRAISE_TIMES.remove(praise);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", users.size());
        return AppServer.ok(data);
    }

    private static JsonElement report(AppServer.Call call) {
        JsonObject answer = AppServer.ok(null);
        answer.addProperty("desc", "举报成功");
        return answer;
    }
}
