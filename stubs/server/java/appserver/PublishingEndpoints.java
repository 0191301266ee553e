package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The publishing part: questions with their answers, votes, adoptions and reports, the reward
 * levels a question can offer and the ranking of those who answer; the search with its daily
 * search task; the news that users publish ("broke news") with their useful and useless votes and
 * reposts. Each user is the "uid" the app sends with every call; a question's or an answer's
 * author sees it as its own.
 */
public final class PublishingEndpoints {
    static final int STATUS_NOT_FOUND = 9404;
    static final int STATUS_NOT_ALLOWED = 9403;
    static final int STATUS_EMPTY = 9400;
    /** The reward levels: level -> coins; level 0 is free. */
    static final int[] REWARD_COINS = {0, 100, 500, 1000};

    /** question id -> question (in QuesDetailBean's fields), in the order they were published */
    static final Map<String, JsonObject> questions = new LinkedHashMap<>();
    /** question id -> its answers (in QuesAnswerBean's fields, the author's uid in "uid") */
    static final Map<String, List<JsonObject>> answers = new ConcurrentHashMap<>();
    /** answer id -> uid -> opinion (1 agree, 2 against) */
    static final Map<String, Map<String, Integer>> opinions = new ConcurrentHashMap<>();
    static final List<JsonObject> reports = new ArrayList<>();
    static final AtomicLong ids = new AtomicLong(1000);
    /** The search task: searches a day -> coins for them. */
    static final int[][] SEARCH_REWARDS = {{1, 10}, {3, 30}, {5, 50}};
    static final String SEARCH_PAGE = "https://h5.app.example/search?word=";
    /** keyword -> its id and how often it was searched */
    static final Map<String, long[]> keywords = new LinkedHashMap<>();
    /** uid -> keywords searched and not yet confirmed */
    static final Map<String, List<String>> pendingSearches = new ConcurrentHashMap<>();
    /** uid + day -> searches confirmed that day; uid + day + count -> reward taken */
    static final Map<String, Integer> searchCounts = new ConcurrentHashMap<>();
    /** The tags a piece of news can carry. */
    static final String[][] NEWS_TAGS = {{"1", "路况", "#F5A623"}, {"2", "天气", "#4A90E2"}, {"3", "民生", "#7ED321"}};
    /** news id -> news (in BrokeNewsDetail's fields) */
    static final Map<Long, JsonObject> news = new LinkedHashMap<>();
    /** news id -> uid -> vote (0 useful, 1 useless); news id -> uids that reposted it */
    static final Map<Long, Map<String, Integer>> newsVotes = new ConcurrentHashMap<>();
    static final Map<Long, List<String>> reposts = new ConcurrentHashMap<>();

    private PublishingEndpoints() {
    }

    static void register() {
        AppServer.route("/task/api/coin/auth/qa/question/publish", call -> saveQuestion(call, false));
        AppServer.route("/task/api/coin/auth/qa/question/edit", call -> saveQuestion(call, true));
        AppServer.route("/task/api/coin/auth/qa/question/reward/info", PublishingEndpoints::rewardInfo);
        AppServer.route("/task/api/coin/common/qa/question/home/list", call -> questionList(call, null));
        AppServer.route("/task/api/coin/common/qa/question/user/list", call -> questionList(call, call.param("to_uid", "")));
        AppServer.route("/task/api/coin/auth/qa/detail", PublishingEndpoints::detail);
        AppServer.route("/task/api/coin/auth/qa/answer", PublishingEndpoints::answer);
        AppServer.route("/task/api/coin/auth/qa/answer/opinion", PublishingEndpoints::opinion);
        AppServer.route("/task/api/coin/auth/qa/answer/delete", PublishingEndpoints::deleteAnswer);
        AppServer.route("/task/api/coin/auth/qa/answer/adopt", PublishingEndpoints::adopt);
        AppServer.route("/task/api/coin/auth/qa/feedback", PublishingEndpoints::feedback);
        AppServer.route("/task/api/coin/qa/ranking/list", PublishingEndpoints::ranking);
        AppServer.route("/wltask/api/coin/search/v2", PublishingEndpoints::search);
        AppServer.route("/wltask/api/coin/auth/search/confirm", PublishingEndpoints::confirmSearch);
        AppServer.route("/wltask/api/coin/search/task/v2", PublishingEndpoints::searchTask);
        AppServer.route("/wltask/api/coin/auth/search/task/receive_reward", PublishingEndpoints::searchReward);
        AppServer.route("/wltask/api/coin/search/dark/keyword", PublishingEndpoints::hintKeywords);
        AppServer.route("api.example/app/api/posts/groups", PublishingEndpoints::publishOptions);
        AppServer.route("api.example/app/api/auth/posts", PublishingEndpoints::publishNews);
        AppServer.route("news.example/app/api/posts", PublishingEndpoints::newsDetail);
        AppServer.route("news.example/app/api/posts/users", PublishingEndpoints::newsUsers);
        AppServer.route("news.example/app/api/auth/posts", PublishingEndpoints::newsVote);
        AppServer.route("news.example/app/api/auth/posts/forward/groups", call -> publishOptions(call));
        AppServer.route("news.example/app/api/auth/posts/forward", PublishingEndpoints::repost);
        AppServer.route("api.service.example/api/auth/posts/stats", PublishingEndpoints::newsStats);
        AppServer.route("api.service.example/api/auth/posts/stats/detail", PublishingEndpoints::newsStatsList);
    }

    /** Where a piece of news may go (the user has no groups here) and the tags it may carry. */
    static JsonElement publishOptions(AppServer.Call call) {
        JsonArray tags = new JsonArray();
        for (int i = 0; i < NEWS_TAGS.length; i++) {
            JsonObject tag = new JsonObject();
            tag.addProperty("id", NEWS_TAGS[i][0]);
            tag.addProperty("name", NEWS_TAGS[i][1]);
            tag.addProperty("color", NEWS_TAGS[i][2]);
            tag.addProperty("priority", i);
            tag.addProperty("status", 1);
            tags.add(tag);
        }
        JsonObject data = new JsonObject();
        data.add("groups", new JsonArray());
        data.add("tags", tags);
        return AppServer.ok(data);
    }

    /** The news that a user has published, in the order they came. */
    public static synchronized List<JsonObject> newsOf(long uid) {
        List<JsonObject> own = new ArrayList<>();
        news.values().forEach(item -> {
            if (item.get("uid").getAsLong() == uid) own.add(item);
        });
        return own;
    }

    /** The body is the post (PublishParams): text, pictures or a video, and its tag. */
    static synchronized JsonElement publishNews(AppServer.Call call) {
        JsonObject post = call.json();
        if (string(post, "content").trim().isEmpty()) {
            return AppServer.fail(STATUS_EMPTY, "内容不能为空");
        }
        long id = ids.incrementAndGet();
        String uid = call.param("uid", string(post, "uid"));
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("uid", longOf(uid));
        item.addProperty("author", string(post, "user_name").isEmpty() ? "用户" + uid : string(post, "user_name"));
        item.addProperty("avatar", "");
        item.addProperty("title", string(post, "title"));
        item.addProperty("content", string(post, "content"));
        item.addProperty("type", post.has("type") ? post.get("type").getAsInt() : 1);
        item.addProperty("create_time", System.currentTimeMillis());
        item.addProperty("status", 1);
        item.addProperty("share_url", "https://h5.app.example/news.html?id=" + id);
        JsonArray images = new JsonArray();
        if (post.has("images") && post.get("images").isJsonArray()) {
            for (JsonElement media : post.getAsJsonArray("images")) {
                images.add(mediaOf(media.getAsJsonObject()));
            }
        }
        item.add("images", images);
        if (post.has("video") && post.get("video").isJsonObject()) {
            JsonObject video = mediaOf(post.getAsJsonObject("video"));
            video.addProperty("duration", post.getAsJsonObject("video").has("time") ? post.getAsJsonObject("video").get("time").getAsInt() : 0);
            item.add("video", video);
        }
        if (post.has("tag") && post.get("tag").isJsonObject()) {
            JsonObject tag = post.getAsJsonObject("tag").deepCopy();
            tag.addProperty("id", longOf(string(tag, "id")));
            item.add("tag", tag);
        }
        news.put(id, item);
        newsVotes.put(id, new ConcurrentHashMap<>());
        reposts.put(id, new ArrayList<>());
        JsonObject data = new JsonObject();
        data.addProperty("status", 1);
        data.addProperty("desc", "发布成功");
        return AppServer.ok(data);
    }

    /** The news as its reader sees it: each open counts, and the reader's own votes are marked. */
    static synchronized JsonElement newsDetail(AppServer.Call call) {
        JsonObject item = news.get(longOf(call.param("info_id", "")));
        if (item == null) {
            return AppServer.fail(STATUS_NOT_FOUND, "内容不存在");
        }
        item.addProperty("click_times", item.has("click_times") ? item.get("click_times").getAsLong() + 1 : 1);
        JsonObject copy = item.deepCopy();
        Map<String, Integer> votes = newsVotes.get(item.get("id").getAsLong());
        Integer vote = votes.get(call.param("uid", ""));
        copy.addProperty("has_useful", vote != null && vote == 0 ? 1 : 0);
        copy.addProperty("has_useless", vote != null && vote == 1 ? 1 : 0);
        countNewsVotes(copy, votes, reposts.get(item.get("id").getAsLong()));
        return AppServer.ok(copy);
    }

    /** Type 0: who found it useful; type 3: who reposted it; 20 a page from 1. */
    static synchronized JsonElement newsUsers(AppServer.Call call) {
        long id = longOf(call.param("info_id", ""));
        if (!news.containsKey(id)) {
            return AppServer.fail(STATUS_NOT_FOUND, "内容不存在");
        }
        List<String> uids = new ArrayList<>();
        if ("3".equals(call.param("type", "0"))) {
            uids.addAll(reposts.get(id));
        } else {
            newsVotes.get(id).forEach((uid, vote) -> {
                if (vote == 0) uids.add(uid);
            });
        }
        int page = Math.max(1, intParam(call, "page", 1));
        int size = Math.max(1, intParam(call, "size", 20));
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(uids.size(), page * size); i++) {
            content.add(newsUser(uids.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page_index", page);
        data.addProperty("page_size", size);
        data.addProperty("total", uids.size());
        data.addProperty("total_page", (uids.size() + size - 1) / size);
        data.add("content", content);
        return AppServer.ok(data);
    }

    /** Type 0 votes useful, 1 useless; one vote a user, the last one counts. */
    static synchronized JsonElement newsVote(AppServer.Call call) {
        JsonObject action = call.json();
        long id = action.has("info_id") ? action.get("info_id").getAsLong() : longOf(call.param("info_id", ""));
        JsonObject item = news.get(id);
        if (item == null) {
            return AppServer.fail(STATUS_NOT_FOUND, "内容不存在");
        }
        String uid = call.param("uid", "");
        int type = action.has("type") ? action.get("type").getAsInt() : intParam(call, "type", 0);
        Map<String, Integer> votes = newsVotes.get(id);
        votes.put(uid, type == 1 ? 1 : 0);
        JsonObject data = new JsonObject();
        countNewsVotes(data, votes, reposts.get(id));
        data.addProperty("has_useful", type != 1);
        data.addProperty("has_useless", type == 1);
        JsonArray users = new JsonArray();
        votes.forEach((who, vote) -> {
            if (vote == 0) users.add(newsUser(who));
        });
        data.add("users", users);
        return AppServer.ok(data);
    }

    static synchronized JsonElement repost(AppServer.Call call) {
        long id = longOf(call.param("info_id", string(call.json(), "info_id")));
        if (!news.containsKey(id)) {
            return AppServer.fail(STATUS_NOT_FOUND, "内容不存在");
        }
        reposts.get(id).add(call.param("uid", ""));
        return AppServer.ok(null);
    }

    /** The author's own posts, newest first, 20 a page from 1, with their counts. */
    static synchronized JsonElement newsStatsList(AppServer.Call call) {
        String uid = call.param("uid", "");
        List<JsonObject> own = new ArrayList<>();
        news.values().forEach(item -> {
            if (String.valueOf(item.get("uid").getAsLong()).equals(uid)) own.add(0, item);
        });
        int page = Math.max(1, intParam(call, "page", 1));
        int size = Math.max(1, intParam(call, "size", 20));
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(own.size(), page * size); i++) {
            JsonObject item = own.get(i);
            long id = item.get("id").getAsLong();
            JsonObject counts = new JsonObject();
            countNewsVotes(counts, newsVotes.get(id), reposts.get(id));
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("origin", 1);
            row.addProperty("title", string(item, "title").isEmpty() ? string(item, "content") : string(item, "title"));
            row.addProperty("time", item.get("create_time").getAsLong());
            row.addProperty("status", item.get("status").getAsInt());
            row.addProperty("type", item.get("type").getAsInt());
            row.addProperty("gold_amount", 0);
            JsonArray info = new JsonArray();
            String[][] names = {{"阅读", "click_times"}, {"有用", "useful_times"}, {"转发", "forward_times"}, {"没用", "useless_times"}, {"举报", "report_times"}};
            for (String[] name : names) {
                JsonObject one = new JsonObject();
                one.addProperty("title", name[0]);
                JsonObject from = item.has(name[1]) ? item : counts;
                one.addProperty("number", from.has(name[1]) ? from.get(name[1]).getAsInt() : 0);
                info.add(one);
            }
            row.add("info", info);
            content.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("page_index", page);
        data.addProperty("page_size", size);
        data.addProperty("total", own.size());
        data.addProperty("total_page", (own.size() + size - 1) / size);
        data.add("content", content);
        return AppServer.ok(data);
    }

    /** The author's totals and yesterday's (posts made yesterday and their useful votes; no coins are paid here). */
    static synchronized JsonElement newsStats(AppServer.Call call) {
        String uid = call.param("uid", "");
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        int posts = 0, useful = 0, yesterdayPosts = 0, yesterdayUseful = 0;
        for (JsonObject item : news.values()) {
            if (String.valueOf(item.get("uid").getAsLong()).equals(uid)) {
                int votes = (int) newsVotes.get(item.get("id").getAsLong()).values().stream().filter(v -> v == 0).count();
                posts++;
                useful += votes;
                long created = item.get("create_time").getAsLong();
                if (created >= today - 86_400_000L && created < today) {
                    yesterdayPosts++;
                    yesterdayUseful += votes;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("amount", newsAmount(posts, useful));
        data.add("yesterday", newsAmount(yesterdayPosts, yesterdayUseful));
        return AppServer.ok(data);
    }

    private static JsonObject newsAmount(int posts, int useful) {
        JsonObject amount = new JsonObject();
        amount.addProperty("post_num", posts);
        amount.addProperty("usefull", useful);
        amount.addProperty("gold", 0);
        return amount;
    }

    private static void countNewsVotes(JsonObject into, Map<String, Integer> votes, List<String> reposted) {
        long useful = votes.values().stream().filter(v -> v == 0).count();
        into.addProperty("useful_times", useful);
        into.addProperty("useless_times", votes.size() - useful);
        into.addProperty("report_times", reposted.size());
        into.addProperty("forward_times", reposted.size());
    }

    private static JsonObject newsUser(String uid) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", longOf(uid));
        user.addProperty("nick_name", "用户" + uid);
        user.addProperty("avatar", "");
        return user;
    }

    /** The app sends the sizes of a picture or video as text. */
    private static JsonObject mediaOf(JsonObject media) {
        JsonObject out = new JsonObject();
        out.addProperty("url", string(media, "url"));
        out.addProperty("width", intOf(string(media, "width")));
        out.addProperty("height", intOf(string(media, "height")));
        return out;
    }

    /** Counts the keyword and answers the address of its result page. */
    static synchronized JsonElement search(AppServer.Call call) {
        String keyword = string(call.json(), "keyword").trim();
        if (keyword.isEmpty()) {
            return AppServer.fail(STATUS_EMPTY, "请输入搜索内容");
        }
        long[] entry = keywords.computeIfAbsent(keyword, k -> new long[]{ids.incrementAndGet(), 0});
        entry[1]++;
        pendingSearches.computeIfAbsent(call.param("uid", ""), k -> new ArrayList<>()).add(keyword);
        JsonObject data = new JsonObject();
        data.addProperty("url", SEARCH_PAGE + java.net.URLEncoder.encode(keyword, java.nio.charset.StandardCharsets.UTF_8));
        return AppServer.ok(data);
    }

    /** A search that the user stayed on counts once for today's search task. */
    static synchronized JsonElement confirmSearch(AppServer.Call call) {
        String uid = call.param("uid", "");
        List<String> pending = pendingSearches.getOrDefault(uid, new ArrayList<>());
        boolean valid = pending.remove(string(call.json(), "keyword").trim());
        if (valid) {
            searchCounts.merge(uid + "/" + today(), 1, Integer::sum);
        }
        JsonObject data = new JsonObject();
        data.addProperty("valid", valid);
        return AppServer.ok(data);
    }

    /** Today's count, the rewards it has reached, and the most searched keywords. */
    static synchronized JsonElement searchTask(AppServer.Call call) {
        String key = call.param("uid", "") + "/" + today();
        int count = searchCounts.getOrDefault(key, 0);
        JsonArray rewards = new JsonArray();
        for (int[] reward : SEARCH_REWARDS) {
            boolean taken = searchCounts.containsKey(key + "/" + reward[0]);
            JsonObject item = new JsonObject();
            item.addProperty("search_num", reward[0]);
            item.addProperty("reward_coin", reward[1]);
            item.addProperty("had_receive", taken);
            item.addProperty("can_receive", !taken && count >= reward[0]);
            rewards.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("today_search_num", count);
        data.add("search_task_rewards", rewards);
        data.add("hot_keywords", hotKeywords(10));
        return AppServer.ok(data);
    }

    /** 8010 when the reward is not (or no longer) there to take, so the app asks for the task again. */
    static synchronized JsonElement searchReward(AppServer.Call call) {
        String key = call.param("uid", "") + "/" + today();
        int searchNum = call.json().has("search_num") ? call.json().get("search_num").getAsInt() : 0;
        for (int[] reward : SEARCH_REWARDS) {
            if (reward[0] == searchNum && searchCounts.getOrDefault(key, 0) >= searchNum
                    && searchCounts.putIfAbsent(key + "/" + searchNum, 1) == null) {
                JsonObject data = new JsonObject();
                data.addProperty("reward_coin", reward[1]);
                data.addProperty("toast", "+" + reward[1] + "金币");
                return AppServer.ok(data);
            }
        }
        return AppServer.fail(8010, "奖励不可领取");
    }

    /** The hints of the search box: the most searched keywords. */
    static synchronized JsonElement hintKeywords(AppServer.Call call) {
        JsonObject data = new JsonObject();
        data.add("keywords", hotKeywords(5));
        return AppServer.ok(data);
    }

    private static JsonArray hotKeywords(int max) {
        List<Map.Entry<String, long[]>> all = new ArrayList<>(keywords.entrySet());
        all.sort(Comparator.comparingLong(e -> -e.getValue()[1]));
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(max, all.size()); i++) {
            JsonObject keyword = new JsonObject();
            keyword.addProperty("keyword", all.get(i).getKey());
            keyword.addProperty("id", String.valueOf(all.get(i).getValue()[0]));
            list.add(keyword);
        }
        return list;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /** The body is the question (QuestionContent); the answer's data is {"id": ...} as text. */
    static synchronized JsonElement saveQuestion(AppServer.Call call, boolean edit) {
        String uid = call.param("uid", "");
        JsonObject content = call.json();
        String title = string(content, "title");
        if (title.trim().isEmpty()) {
            return AppServer.fail(STATUS_EMPTY, "问题不能为空");
        }
        JsonObject question;
        if (edit) {
            question = questions.get(string(content, "id"));
            if (question == null) {
                return AppServer.fail(STATUS_NOT_FOUND, "问题不存在");
            }
            if (!uid.equals(string(question, "uid"))) {
                return AppServer.fail(STATUS_NOT_ALLOWED, "只能编辑自己的问题");
            }
        } else {
            question = new JsonObject();
            String id = String.valueOf(ids.incrementAndGet());
            long now = System.currentTimeMillis();
            question.addProperty("id", id);
            question.addProperty("uid", uid);
            question.addProperty("nick", "用户" + uid);
            question.addProperty("publish_time", now);
            question.addProperty("publish_time_desc", new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(now)));
            question.addProperty("status", 0);
            question.addProperty("answer_num", 0);
            question.addProperty("chat_room_status", 0);
            question.addProperty("edit_status", 1);
            question.addProperty("share_link", "https://h5.app.example/qa/question.html?id=" + id);
            int level = content.has("reward_level") ? content.get("reward_level").getAsInt() : 0;
            level = Math.max(0, Math.min(REWARD_COINS.length - 1, level));
            question.addProperty("reward_level", level);
            question.addProperty("reward_money", REWARD_COINS[level]);
            questions.put(id, question);
            answers.put(id, new ArrayList<>());
        }
        question.addProperty("title", title);
        question.add("images", imageArray(string(content, "images")));
        for (String key : new String[]{"city_key", "lat", "lon", "address"}) {
            question.addProperty(key, string(content, key));
        }
        question.addProperty("hide_status", content.has("hide") ? content.get("hide").getAsInt() : 0);
        JsonObject id = new JsonObject();
        id.addProperty("id", string(question, "id"));
        JsonObject answer = AppServer.ok(null);
        answer.addProperty("data", id.toString());
        return answer;
    }

    /** Every user may ask for free; the paid levels need coins that a new user doesn't have. */
    static JsonElement rewardInfo(AppServer.Call call) {
        JsonArray list = new JsonArray();
        for (int level = 0; level < REWARD_COINS.length; level++) {
            JsonObject reward = new JsonObject();
            reward.addProperty("reward_level", level);
            reward.addProperty("reward_money", REWARD_COINS[level]);
            reward.addProperty("free", level == 0 ? 1 : 0);
            reward.addProperty("can_use", level == 0 ? 1 : 0);
            reward.addProperty("select", level == 0 ? 1 : 0);
            reward.addProperty("top_desc", level == 0 ? "免费" : REWARD_COINS[level] + "金币");
            reward.addProperty("bottom_desc", level == 0 ? "" : "悬赏");
            list.add(reward);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_money", 0);
        data.addProperty("total_money_balance", 0);
        data.addProperty("desc", "悬赏金币在采纳回答后发给回答者");
        data.add("list", list);
        return AppServer.ok(data);
    }

    /** The newest first ("TIME") or the most answered first ("HOT"), a page at a time from 1. */
    static synchronized JsonElement questionList(AppServer.Call call, String owner) {
        String uid = call.param("uid", "");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject question : questions.values()) {
            if (owner == null || owner.equals(string(question, "uid"))) {
                all.add(question);
            }
        }
        Comparator<JsonObject> newest = Comparator.comparingLong(q -> -q.get("publish_time").getAsLong());
        if ("HOT".equals(call.param("sort", "TIME"))) {
            all.sort(Comparator.<JsonObject>comparingInt(q -> -q.get("answer_num").getAsInt()).thenComparing(newest));
        } else {
            all.sort(newest);
        }
        int page = Math.max(1, intParam(call, "page", 1));
        int size = Math.max(1, intParam(call, "size", 20));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(forViewer(all.get(i), uid));
        }
        JsonObject data = new JsonObject();
        data.addProperty("my_qa_scheme_url", "https://h5.app.example/qa/question_record.html");
        data.addProperty("timestamp", System.currentTimeMillis());
        data.addProperty("has_next", all.size() > page * size);
        data.add("list", list);
        return AppServer.ok(data);
    }

    /** The question with one page (from 1) of its answers, adopted first, then by agreement. */
    static synchronized JsonElement detail(AppServer.Call call) {
        String uid = call.param("uid", "");
        JsonObject question = questions.get(call.param("question_id", ""));
        if (question == null) {
            return AppServer.fail(STATUS_NOT_FOUND, "问题不存在");
        }
        List<JsonObject> all = new ArrayList<>(answers.get(string(question, "id")));
        all.sort(Comparator.<JsonObject>comparingInt(a -> -a.get("adopt_status").getAsInt())
                .thenComparingInt(a -> -a.get("agree_count").getAsInt()));
        int page = Math.max(1, intParam(call, "page_index", 1));
        int size = Math.max(1, intParam(call, "page_size", 20));
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            content.add(answerForViewer(all.get(i), uid));
        }
        JsonObject list = new JsonObject();
        list.addProperty("page_size", size);
        list.addProperty("page_index", page);
        list.addProperty("total", all.size());
        list.addProperty("total_page", (all.size() + size - 1) / size);
        list.addProperty("has_next", all.size() > page * size);
        list.add("content", content);
        JsonObject data = new JsonObject();
        data.add("question", forViewer(question, uid));
        data.add("answers", list);
        return AppServer.ok(data);
    }

    /** The body holds question_id, content, is_anonymous and the images as a JSON string. */
    static synchronized JsonElement answer(AppServer.Call call) {
        String uid = call.param("uid", "");
        JsonObject body = call.json();
        JsonObject question = questions.get(string(body, "question_id"));
        if (question == null) {
            return AppServer.fail(STATUS_NOT_FOUND, "问题不存在");
        }
        if (string(body, "content").trim().isEmpty()) {
            return AppServer.fail(STATUS_EMPTY, "回答不能为空");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", String.valueOf(ids.incrementAndGet()));
        answer.addProperty("question_id", string(question, "id"));
        answer.addProperty("uid", uid);
        answer.addProperty("create_time", System.currentTimeMillis());
        answer.addProperty("is_anonymous", intOf(string(body, "is_anonymous")));
        answer.addProperty("content", string(body, "content"));
        answer.addProperty("adopt_status", 0);
        answer.addProperty("agree_count", 0);
        answer.addProperty("against_count", 0);
        answer.add("images", imageArray(string(body, "images")));
        answers.get(string(question, "id")).add(answer);
        question.addProperty("answer_num", question.get("answer_num").getAsInt() + 1);
        question.addProperty("exist_new_reply", 1);
        return AppServer.ok(null);
    }

    /** 1 agrees, 2 is against, 0 takes the user's vote back; the answer's counts come back. */
    static synchronized JsonElement opinion(AppServer.Call call) {
        JsonObject answer = findAnswer(call.param("answer_id", ""));
        if (answer == null) {
            return AppServer.fail(STATUS_NOT_FOUND, "回答不存在");
        }
        Map<String, Integer> votes = opinions.computeIfAbsent(string(answer, "id"), k -> new ConcurrentHashMap<>());
        int opinion = intParam(call, "opinion", 0);
        if (opinion == 1 || opinion == 2) {
            votes.put(call.param("uid", ""), opinion);
        } else {
            votes.remove(call.param("uid", ""));
        }
        countVotes(answer);
        JsonObject data = new JsonObject();
        data.addProperty("agree_count", answer.get("agree_count").getAsInt());
        data.addProperty("against_count", answer.get("against_count").getAsInt());
        return AppServer.ok(data);
    }

    static synchronized JsonElement deleteAnswer(AppServer.Call call) {
        JsonObject answer = findAnswer(call.param("answer_id", ""));
        if (answer == null) {
            return AppServer.fail(STATUS_NOT_FOUND, "回答不存在");
        }
        if (!call.param("uid", "").equals(string(answer, "uid"))) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "只能删除自己的回答");
        }
        JsonObject question = questions.get(string(answer, "question_id"));
        answers.get(string(question, "id")).remove(answer);
        question.addProperty("answer_num", question.get("answer_num").getAsInt() - 1);
        return AppServer.ok(null);
    }

    /** Only the asker adopts, one answer a question; the question is then solved. */
    static synchronized JsonElement adopt(AppServer.Call call) {
        JsonObject answer = findAnswer(call.param("answer_id", ""));
        if (answer == null) {
            return AppServer.fail(STATUS_NOT_FOUND, "回答不存在");
        }
        JsonObject question = questions.get(string(answer, "question_id"));
        if (!call.param("uid", "").equals(string(question, "uid"))) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "只有提问者可以采纳");
        }
        if (question.get("status").getAsInt() == 2) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "已采纳过回答");
        }
        answer.addProperty("adopt_status", 1);
        question.addProperty("status", 2);
        return AppServer.ok(null);
    }

    /** The report (type, reason, note, addition.id) is kept; nothing is hidden by it at once. */
    static synchronized JsonElement feedback(AppServer.Call call) {
        JsonObject report = call.json();
        report.addProperty("uid", call.param("uid", ""));
        reports.add(report);
        JsonObject data = new JsonObject();
        data.addProperty("hide", false);
        return AppServer.ok(data);
    }

    /** Those who answer, by adopted answers, then agreements, then answers. */
    static synchronized JsonElement ranking(AppServer.Call call) {
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (List<JsonObject> list : answers.values()) {
            for (JsonObject answer : list) {
                int[] c = counts.computeIfAbsent(string(answer, "uid"), k -> new int[3]);
                c[0] += answer.get("adopt_status").getAsInt();
                c[1] += answer.get("agree_count").getAsInt();
                c[2]++;
            }
        }
        List<Map.Entry<String, int[]>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort(Comparator.<Map.Entry<String, int[]>>comparingInt(e -> -e.getValue()[0])
                .thenComparingInt(e -> -e.getValue()[1]).thenComparingInt(e -> -e.getValue()[2]));
        String uid = call.param("uid", "");
        JsonArray list = new JsonArray();
        JsonObject mine = new JsonObject();
        mine.addProperty("avatar", "");
        mine.addProperty("ranking", 0);
        for (int i = 0; i < ranked.size(); i++) {
            String who = ranked.get(i).getKey();
            int[] c = ranked.get(i).getValue();
            if (i < 10) {
                JsonObject user = new JsonObject();
                user.addProperty("uid", who);
                user.addProperty("nickname", "用户" + who);
                user.addProperty("avatar", "");
                user.addProperty("ranking", i + 1);
                list.add(user);
            }
            if (who.equals(uid)) {
                mine.addProperty("ranking", i + 1);
                mine.addProperty("adopt_count", c[0]);
                mine.addProperty("agree_count", c[1]);
                mine.addProperty("answer_count", c[2]);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", "答题达人榜");
        data.addProperty("period", new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date()));
        data.addProperty("update_tip", "按被采纳、获赞和回答数排名");
        data.add("my_ranking", mine);
        data.add("ranking_list", list);
        return AppServer.ok(data);
    }

    private static JsonObject forViewer(JsonObject question, String uid) {
        JsonObject copy = question.deepCopy();
        boolean mine = uid.equals(string(question, "uid"));
        copy.addProperty("my_question", mine ? 1 : 0);
        int accepted = 0;
        for (JsonObject answer : answers.get(string(question, "id"))) {
            if (uid.equals(string(answer, "uid")) && answer.get("adopt_status").getAsInt() == 1) {
                accepted = 1;
            }
        }
        copy.addProperty("my_answer_accept_status", accepted);
        if (copy.get("hide_status").getAsInt() == 1 && !mine) {
            copy.addProperty("nick", "匿名用户");
            copy.addProperty("avatar", "");
        }
        return copy;
    }

    private static JsonObject answerForViewer(JsonObject answer, String uid) {
        JsonObject copy = answer.deepCopy();
        String author = string(answer, "uid");
        JsonObject user = new JsonObject();
        boolean anonymous = answer.get("is_anonymous").getAsInt() == 1;
        user.addProperty("uid", anonymous ? 0 : longOf(author));
        user.addProperty("nickname", anonymous ? "匿名用户" : "用户" + author);
        user.addProperty("avatar", "");
        user.addProperty("is_me", uid.equals(author) ? 1 : 0);
        copy.add("user_info", user);
        Integer opinion = opinions.getOrDefault(string(answer, "id"), Map.of()).get(uid);
        copy.addProperty("opinion", opinion == null ? 0 : opinion);
        copy.remove("uid");
        return copy;
    }

    private static JsonObject findAnswer(String id) {
        for (List<JsonObject> list : answers.values()) {
            for (JsonObject answer : list) {
                if (string(answer, "id").equals(id)) {
                    return answer;
                }
            }
        }
        return null;
    }

    private static void countVotes(JsonObject answer) {
        int agree = 0, against = 0;
        for (int opinion : opinions.getOrDefault(string(answer, "id"), Map.of()).values()) {
            if (opinion == 1) agree++;
            else against++;
        }
        answer.addProperty("agree_count", agree);
        answer.addProperty("against_count", against);
    }

    /** The app sends the pictures as a JSON string of [{url, width, height}]. */
    private static JsonArray imageArray(String json) {
        if (json == null || !json.trim().startsWith("[")) {
            return new JsonArray();
        }
        return JsonParser.parseString(json).getAsJsonArray();
    }

    static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static int intParam(AppServer.Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int intOf(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long longOf(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
