package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The coin and tools part: friend QR codes and the red packets of their scans, the address book
 * upload with its invite list, daily check-in, the share records, coins and money (withdrawals and
 * the game's coin packs), the feed and video channels, the place search, collections and the novel
 * shelf. Each user is the "uid" the app sends with every call.
 */
final class ToolsEndpoints {
    static final String QR_PREFIX = "https://coin-task.example/qr/friend?code=";
    static final int STATUS_OWN_CODE = 8408;
    static final int STATUS_UNKNOWN_CODE = 9041;
    static final int STATUS_CHECKED_ALREADY = 8107;
    static final int STATUS_NO_BALANCE = 8301;
    /** Gold turns into money at this many coins a cent. */
    static final int GOLD_PER_CENT = 10;
    /** The withdraw amounts on offer, in cents. */
    static final int[] WITHDRAW_CENTS = {100, 500, 1000, 3000};

    /** code -> uid that the friend code was made for */
    static final Map<String, String> friendCodes = new ConcurrentHashMap<>();
    /** uid -> its address book, as uploaded */
    static final Map<String, JsonArray> addressBooks = new ConcurrentHashMap<>();
    /** phone numbers of the app's users */
    static final Set<String> userPhones = ConcurrentHashMap.newKeySet();
    /** uid -> the days (yyyyMMdd) it checked in, oldest first */
    static final Map<String, List<String>> checkIns = new ConcurrentHashMap<>();
    static final List<AppServer.Call> shares = new ArrayList<>();

    private ToolsEndpoints() {
    }

    static void register() {
        AppServer.route("/wltask/api/coin/auth/qr/friend", ToolsEndpoints::friendCode);
        AppServer.route("/wltask/api/coin/auth/qr/friend/parse", ToolsEndpoints::parseFriendCode);
        AppServer.route("/wltask/api/coin/auth/contact", ToolsEndpoints::contacts);
        AppServer.route("/svc/api/coin/auth/checkin/check", ToolsEndpoints::checkIn);
        AppServer.route("/svc/api/coin/auth/checkin/status", call -> AppServer.ok(schedule(call.param("uid", ""))));
        AppServer.route("/api/stats/share", ToolsEndpoints::share);
        AppServer.route("/points/api/checkin", ToolsEndpoints::pointsCheckIn);
        AppServer.route("/points/api/upTask", ToolsEndpoints::upTask);
        AppServer.route("/points/api/credit/task", ToolsEndpoints::taskTable);
        AppServer.route("/points/api/credit/history", ToolsEndpoints::creditHistory);
        AppServer.route("/wltask/api/coin/auth/money/brief", call -> AppServer.ok(brief(call.param("uid", ""))));
        AppServer.route("/wltask/api/coin/auth/gold/flows", call -> flows(call, false));
        AppServer.route("/wltask/api/coin/auth/money/flows", call -> flows(call, true));
        AppServer.route("/task/api/coin/auth/withdraw/products", ToolsEndpoints::withdrawProducts);
        AppServer.route("/wltask/api/coin/auth/withdraw/check", call -> balanceCents(call.param("uid", "")) > 0
                ? AppServer.ok(null) : AppServer.fail(STATUS_NO_BALANCE, "余额不足"));
        AppServer.route("/wltask/api/coin/auth/withdraw/order", ToolsEndpoints::withdrawOrder);
        AppServer.route("weather.service.example/api/city", ToolsEndpoints::cities);
        AppServer.route("pc.service.example/peacock/api/zhwnl/v3.1/tabs", call -> AppServer.ok(tabs(call.param("uid", ""))));
        for (String[] tab : TABS) {
            AppServer.route("pc.service.example/peacock/api/zhwnl/v3/tabs/" + tab[0] + "/add", call -> followTab(call, tab[0], true));
            AppServer.route("pc.service.example/peacock/api/zhwnl/v3/tabs/" + tab[0] + "/cancel", call -> followTab(call, tab[0], false));
        }
        AppServer.route("pc.service.example/peacock/api/zhwnl/v3/tabs_setting", ToolsEndpoints::orderTabs);
        AppServer.route("game-charge.example/charge/goodslist", call -> AppServer.ok(gameGoods()));
        AppServer.route("game-charge.example/charge/orderid", ToolsEndpoints::gameOrder);
        AppServer.route("/wltask/api/coin/auth/pay", ToolsEndpoints::payGameOrder);
        // The withdraw page's extra tab and notices: none.
        AppServer.route("/task/api/coin/ads/tab/show", call -> AppServer.ok(new JsonObject()));
        AppServer.route("/api/poi/around", ToolsEndpoints::places);
        AppServer.route("/peacock/api/zhwnl/v1/user/*", ToolsEndpoints::shelf);
        AppServer.route("/peacock/api/zhwnl/v1/colls", ToolsEndpoints::collections);
        AppServer.route("/peacock/api/zhwnl/v1/colls/cancel", call -> uncollect(call.param("uid", ""), call.json().has("value")
                ? java.util.Collections.singletonList(call.json().get("value").getAsString()) : List.of()));
        AppServer.route("/peacock/api/zhwnl/v1/colls/*", call -> uncollect(call.param("uid", ""),
                java.util.Arrays.asList(call.path.substring(call.path.lastIndexOf('/') + 1).split(","))));
        AppServer.route("/peacock/api/zhwnl/v1/lwcolls", ToolsEndpoints::collectionKeys);
        AppServer.route("/wltask/api/coin/auth/qr/red", ToolsEndpoints::redPackets);
        AppServer.route("/wltask/api/coin/auth/qr/red/activity/open", call -> AppServer.ok(redActivity()));
        AppServer.route("/peacock/api/zhwnl/v1/v_tabs", ToolsEndpoints::videoTabs);
        AppServer.route("/peacock/api/zhwnl/v1/v_tabs/*", ToolsEndpoints::followVideoTab);
    }

    static JsonElement friendCode(AppServer.Call call) {
        String uid = call.param("uid", "");
        String code = null;
        for (Map.Entry<String, String> entry : friendCodes.entrySet()) {
            if (entry.getValue().equals(uid)) code = entry.getKey();
        }
        if (code == null) {
            code = UUID.randomUUID().toString().replace("-", "");
            friendCodes.put(code, uid);
        }
        JsonObject data = new JsonObject();
        data.addProperty("qr_friend_info", QR_PREFIX + code);
        data.addProperty("avatar", "");
        data.addProperty("nick_name", "用户" + uid);
        data.addProperty("copywriter", "扫码加我为好友 " + QR_PREFIX + code);
        data.addProperty("expire_time", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        return AppServer.ok(data);
    }

    /** uid -> who scanned its friend code; uid -> its red packets not opened yet */
    static final Map<String, Set<String>> scanners = new ConcurrentHashMap<>();
    static final Map<String, Integer> redPackets = new ConcurrentHashMap<>();
    static final int RED_PACKET_GOLD = 50;

    /** The coin red packet activity (RedPacketActivityBean): none runs. */
    static JsonObject redActivity() {
        JsonObject activity = new JsonObject();
        activity.addProperty("is_active", 0);
        activity.add("coin_red_reward_list", new JsonArray());
        return activity;
    }

    /** POST: the face-to-face QR page (the friend code, scans, packets); GET opens one packet. */
    static synchronized JsonElement redPackets(AppServer.Call call) {
        String uid = call.param("uid", "");
        int left = redPackets.getOrDefault(uid, 0);
        if (!"POST".equals(call.method)) {
            if (left <= 0) return AppServer.fail(8612, "没有可领的红包");
            redPackets.put(uid, left - 1);
            addGold(uid, RED_PACKET_GOLD, "扫码红包");
            JsonObject opened = new JsonObject();
            opened.addProperty("left_num", left - 1);
            // the page that shows what the packet held
            opened.addProperty("pop_url", "https://coin-task.example/qr/red/opened?coin=" + RED_PACKET_GOLD);
            return AppServer.ok(opened);
        }
        JsonObject code = friendCode(call).getAsJsonObject().getAsJsonObject("data");
        JsonObject data = new JsonObject();
        data.addProperty("qr_info", code.get("qr_friend_info").getAsString());
        data.addProperty("expire_time", code.get("expire_time").getAsLong());
        data.add("qr_activity", redActivity());
        data.addProperty("red_num", left);
        data.addProperty("invite_num", String.valueOf(scanners.getOrDefault(uid, Set.of()).size()));
        data.addProperty("invite_amount", RED_PACKET_GOLD + "金币");
        return AppServer.ok(data);
    }

    /** A friend code of another user gives the app's link to a chat with that user; others are refused. */
    static JsonElement parseFriendCode(AppServer.Call call) {
        String url = call.param("url", "");
        String owner = url.startsWith(QR_PREFIX) ? friendCodes.get(url.substring(QR_PREFIX.length())) : null;
        if (owner == null) {
            return AppServer.fail(STATUS_UNKNOWN_CODE, "暂不支持该二维码");
        }
        if (owner.equals(call.param("uid", ""))) {
            return AppServer.fail(STATUS_OWN_CODE, "不能添加自己为好友");
        }
        // The first scan of each friend earns the code's owner a red packet.
        if (scanners.computeIfAbsent(owner, k -> ConcurrentHashMap.newKeySet()).add(call.param("uid", ""))) {
            redPackets.merge(owner, 1, Integer::sum);
        }
        JsonObject answer = AppServer.ok(null);
        answer.addProperty("data", "wl://chat?uid=" + owner + "&relation=1");
        return answer;
    }

    /**
     * POST keeps the address book ([{"nick", "phones"}]) and the sender's own number ("phone");
     * both methods answer who of the kept book uses the app and whom to invite.
     */
    static JsonElement contacts(AppServer.Call call) {
        String uid = call.param("uid", "");
        if ("POST".equals(call.method) && call.body.trim().startsWith("[")) {
            addressBooks.put(uid, JsonParser.parseString(call.body).getAsJsonArray());
        }
        if (!call.param("phone", "").isEmpty()) {
            userPhones.add(call.param("phone"));
        }
        JsonArray registered = new JsonArray();
        JsonArray unregistered = new JsonArray();
        JsonArray book = addressBooks.getOrDefault(uid, new JsonArray());
        String link = "https://h5.invite.example/app/invite_friend.html?uid=" + uid;
        for (JsonElement element : book) {
            JsonObject contact = element.getAsJsonObject().deepCopy();
            boolean uses = false;
            for (JsonElement phone : contact.getAsJsonArray("phones")) {
                uses |= userPhones.contains(phone.getAsString());
            }
            contact.addProperty("invite_text", contact.get("nick").getAsString() + "，来和我一起用吧 " + link);
            (uses ? registered : unregistered).add(contact);
        }
        JsonObject data = new JsonObject();
        data.add("registered", registered);
        data.add("un_registered", unregistered);
        data.addProperty("invite_link", link);
        data.addProperty("reward_tips", "通讯录里有" + unregistered.size() + "位好友可以邀请");
        data.addProperty("invite_multi_text", "来和我一起用吧 " + link);
        return AppServer.ok(data);
    }

    /** Once a day; the reward grows by 5 for each day in a row, up to the seventh. */
    static JsonElement checkIn(AppServer.Call call) {
        String uid = call.param("uid", "");
        List<String> days = checkIns.computeIfAbsent(uid, k -> new ArrayList<>());
        String today = day(0);
        synchronized (days) {
            if (days.contains(today)) {
                return AppServer.fail(STATUS_CHECKED_ALREADY, "今天已经签到过了");
            }
            days.add(today);
        }
        JsonObject data = schedule(uid);
        addGold(uid, data.getAsJsonObject("today").get("amount").getAsInt(), "签到");
        return AppServer.ok(data);
    }

    static JsonObject schedule(String uid) {
        List<String> days = checkIns.getOrDefault(uid, new ArrayList<>());
        int inRow = 0;
        for (int back = days.contains(day(0)) ? 0 : 1; days.contains(day(-back)); back++) {
            inRow++;
        }
        JsonArray week = new JsonArray();
        JsonObject today = null;
        for (int i = 0; i < 7; i++) {
            JsonObject item = new JsonObject();
            boolean checkedToday = days.contains(day(0));
            int offset = i - (checkedToday ? inRow - 1 : inRow) % 7;
            item.addProperty("date", Integer.parseInt(day(offset)));
            item.addProperty("checked", days.contains(day(offset)) ? 1 : 0);
            item.addProperty("amount", amount(i + 1));
            item.addProperty("continue_days", i + 1);
            item.addProperty("tomorrow_amount", amount(i + 2));
            item.addProperty("title", "第" + (i + 1) + "天");
            week.add(item);
            if (offset == 0) today = item;
        }
        JsonObject data = new JsonObject();
        data.add("days", week);
        data.add("today", today);
        return data;
    }

    static int amount(int dayInRow) {
        return 10 + 5 * (Math.min(dayInRow, 7) - 1);
    }

    static String day(int offset) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** The points tasks: key, name, credits a time, times a day. */
    static final String[][] POINT_TASKS = {
            {"ZHWNL_CHECKIN", "每日签到", "5", "1"}, {"ZHWNL_SHARE", "分享内容", "5", "3"},
            {"ZHWNL_READ", "阅读文章", "2", "10"}, {"ZHWNL_COMMENT", "发表评论", "3", "5"},
            {"ZHWNL_POST", "发布动态", "5", "3"}, {"ZHWNL_INVITE", "邀请好友", "20", "0"}};
    /** uid -> its credit records, oldest first */
    static final Map<String, List<JsonObject>> credits = new ConcurrentHashMap<>();

    static String[] pointTask(String key) {
        for (String[] task : POINT_TASKS) {
            if (task[0].equals(key)) return task;
        }
        return null;
    }

    static int timesToday(String uid, String key) {
        int times = 0;
        for (JsonObject record : credits.getOrDefault(uid, new ArrayList<>())) {
            if (record.get("rule_key").getAsString().equals(key)
                    && day(0).equals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(record.get("create_time").getAsLong())))) {
                times++;
            }
        }
        return times;
    }

    static int total(String uid) {
        int sum = 0;
        for (JsonObject record : credits.getOrDefault(uid, new ArrayList<>())) sum += record.get("credits").getAsInt();
        return sum;
    }

    /** Books the task's credits unless it was done as often as it may be today; null then. */
    static synchronized JsonObject book(String uid, String key, int amount) {
        String[] task = pointTask(key);
        int limit = Integer.parseInt(task[3]);
        if (limit > 0 && timesToday(uid, key) >= limit) return null;
        JsonObject record = new JsonObject();
        record.addProperty("uid", uid);
        record.addProperty("rule_key", key);
        record.addProperty("rule_name", task[1]);
        record.addProperty("credits", amount);
        record.addProperty("create_time", System.currentTimeMillis());
        credits.computeIfAbsent(uid, k -> new ArrayList<>()).add(record);
        return record;
    }

    /** Check-in for points: 5 more a day in a row, up to 35; once a day. */
    static JsonElement pointsCheckIn(AppServer.Call call) {
        String uid = call.param("uid", "");
        int inRow = 0;
        for (int back = 1; ; back++) {
            String d = day(-back);
            boolean found = false;
            for (JsonObject record : credits.getOrDefault(uid, new ArrayList<>())) {
                found |= "ZHWNL_CHECKIN".equals(record.get("rule_key").getAsString())
                        && d.equals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(record.get("create_time").getAsLong())));
            }
            if (!found) break;
            inRow++;
        }
        JsonObject record = book(uid, "ZHWNL_CHECKIN", 5 * Math.min(inRow + 1, 7));
        JsonObject data = new JsonObject();
        data.addProperty("continuousCheckinTimes", inRow + 1);
        data.addProperty("total_credits", total(uid));
        data.addProperty("credits", record == null ? 0 : record.get("credits").getAsInt());
        data.addProperty("checkin_credits_next_time", 5 * Math.min(inRow + 2, 7));
        data.addProperty("loginUrl", "");
        JsonObject answer = record == null ? AppServer.fail(1001, "今天已经签到过了") : AppServer.ok(null);
        answer.add("data", data);
        return answer;
    }

    static JsonElement upTask(AppServer.Call call) {
        String uid = call.param("uid", "");
        String key = call.param("task", "");
        String[] task = pointTask(key);
        if (task == null) return AppServer.fail(1002, "没有这个任务");
        JsonObject record = book(uid, key, Integer.parseInt(task[2]));
        if (record == null) return AppServer.fail(1003, "今天的次数已用完");
        JsonObject data = new JsonObject();
        data.addProperty("credits", record.get("credits").getAsInt());
        data.addProperty("task_name", task[1]);
        return AppServer.ok(data);
    }

    static JsonElement taskTable(AppServer.Call call) {
        String uid = call.param("uid", "");
        JsonArray table = new JsonArray();
        int today = 0;
        for (String[] task : POINT_TASKS) {
            int times = timesToday(uid, task[0]);
            today += times * Integer.parseInt(task[2]);
            JsonObject row = new JsonObject();
            row.addProperty("rule_key", task[0]);
            row.addProperty("rule_name", task[1]);
            row.addProperty("count", times);
            row.addProperty("credits", Integer.parseInt(task[2]));
            row.addProperty("award_limit", Integer.parseInt(task[3]));
            row.addProperty("rule_desc", task[1] + "得" + task[2] + "积分");
            table.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("today", today);
        data.add("table", table);
        return AppServer.ok(data);
    }

    /** 20 records a page, newest first, older than "timestamp" when it is given. */
    static JsonElement creditHistory(AppServer.Call call) {
        String uid = call.param("uid", "");
        long before = Long.parseLong(call.param("timestamp", "0"));
        List<JsonObject> records = new ArrayList<>(credits.getOrDefault(uid, new ArrayList<>()));
        JsonArray page = new JsonArray();
        for (int i = records.size() - 1; i >= 0 && page.size() < 20; i--) {
            if (before == 0 || records.get(i).get("create_time").getAsLong() < before) page.add(records.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("credits", total(uid));
        data.add("data", page);
        return AppServer.ok(data);
    }

    /** uid -> its gold records ({opt 1 in or 2 out, amount, title, create_time}), oldest first */
    static final Map<String, List<JsonObject>> gold = new ConcurrentHashMap<>();
    /** uid -> its withdrawals ({product_id, cents, create_time}), oldest first */
    static final Map<String, List<JsonObject>> withdrawals = new ConcurrentHashMap<>();

    static void addGold(String uid, int amount, String title) {
        JsonObject record = new JsonObject();
        record.addProperty("opt", amount < 0 ? 2 : 1);
        record.addProperty("amount", Math.abs(amount));
        record.addProperty("title", title);
        record.addProperty("create_time", System.currentTimeMillis());
        gold.computeIfAbsent(uid, k -> new ArrayList<>()).add(record);
    }

    static long goldOn(String uid, String yyyyMMdd) {
        long sum = 0;
        for (JsonObject record : gold.getOrDefault(uid, new ArrayList<>())) {
            if (yyyyMMdd == null || yyyyMMdd.equals(new SimpleDateFormat("yyyyMMdd", Locale.US)
                    .format(new Date(record.get("create_time").getAsLong())))) {
                sum += (record.get("opt").getAsInt() == 2 ? -1 : 1) * record.get("amount").getAsInt();
            }
        }
        return sum;
    }

    static long balanceCents(String uid) {
        long out = 0;
        for (JsonObject w : withdrawals.getOrDefault(uid, new ArrayList<>())) out += w.get("cents").getAsLong();
        return goldOn(uid, null) / GOLD_PER_CENT - out;
    }

    static String yuan(long cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    static JsonObject brief(String uid) {
        JsonObject brief = new JsonObject();
        long total = goldOn(uid, null);
        brief.addProperty("total_gold", total);
        brief.addProperty("today_gold", goldOn(uid, day(0)));
        brief.addProperty("yesterday_gold", goldOn(uid, day(-1)));
        brief.addProperty("money_balance", yuan(balanceCents(uid)));
        // The cash header puts these numbers under its own labels, yesterday's with its own "+".
        brief.addProperty("money_balance_desc", yuan(balanceCents(uid)));
        brief.addProperty("total_money_income", yuan(total / GOLD_PER_CENT));
        brief.addProperty("yesterday_money_desc", yuan(goldOn(uid, day(-1)) / GOLD_PER_CENT));
        brief.addProperty("rate_desc", (GOLD_PER_CENT * 100) + "金币=1元");
        return brief;
    }

    /** Newest first, "page" (from 1) of "page_size"; money flows are the gold turned money and the withdrawals. */
    static JsonElement flows(AppServer.Call call, boolean money) {
        String uid = call.param("uid", "");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject record : gold.getOrDefault(uid, new ArrayList<>())) {
            if (!money) {
                all.add(record);
                continue;
            }
            JsonObject item = record.deepCopy();
            item.addProperty("amount", yuan(record.get("amount").getAsInt() / GOLD_PER_CENT));
            all.add(item);
        }
        if (money) {
            for (JsonObject w : withdrawals.getOrDefault(uid, new ArrayList<>())) {
                JsonObject item = new JsonObject();
                item.addProperty("opt", 2);
                item.addProperty("amount", yuan(w.get("cents").getAsLong()));
                item.addProperty("title", w.has("title") ? w.get("title").getAsString() : "提现");
                item.addProperty("create_time", w.get("create_time").getAsLong());
                all.add(item);
            }
        }
        all.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        int page = Math.max(1, Integer.parseInt(call.param("page", "1")));
        int size = Math.max(1, Integer.parseInt(call.param("page_size", "20")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
        JsonObject data = new JsonObject();
        data.add("brief", brief(uid));
        data.add("flows", list);
        return AppServer.ok(data);
    }

    static JsonElement withdrawProducts(AppServer.Call call) {
        long balance = balanceCents(call.param("uid", ""));
        JsonArray products = new JsonArray();
        for (int i = 0; i < WITHDRAW_CENTS.length; i++) {
            JsonObject product = new JsonObject();
            product.addProperty("id", i + 1);
            product.addProperty("name", WITHDRAW_CENTS[i] / 100 + "元");
            product.addProperty("type", call.param("type", "wxpay"));
            product.addProperty("face_price", WITHDRAW_CENTS[i]);
            product.addProperty("actual_price", WITHDRAW_CENTS[i]);
            product.addProperty("can_buy", balance >= WITHDRAW_CENTS[i]);
            product.addProperty("can_not_buy_msg", "余额不足");
            products.add(product);
        }
        JsonObject answer = AppServer.ok(null);
        answer.add("data", products);
        return answer;
    }

    /** Body {"product_id"}: booked when the balance covers it. */
    static synchronized JsonElement withdrawOrder(AppServer.Call call) {
        String uid = call.param("uid", "");
        int id = call.json().has("product_id") ? call.json().get("product_id").getAsInt() : 0;
        if (id < 1 || id > WITHDRAW_CENTS.length) return AppServer.fail(8302, "没有这个提现金额");
        int cents = WITHDRAW_CENTS[id - 1];
        if (balanceCents(uid) < cents) return AppServer.fail(STATUS_NO_BALANCE, "余额不足");
        JsonObject w = new JsonObject();
        w.addProperty("product_id", id);
        w.addProperty("cents", cents);
        w.addProperty("create_time", System.currentTimeMillis());
        withdrawals.computeIfAbsent(uid, k -> new ArrayList<>()).add(w);
        return AppServer.ok(null);
    }

    /** uid -> what it collected ({type, value}), oldest first */
    static final Map<String, List<String[]>> collected = new ConcurrentHashMap<>();

    /** The published post of that id, as the feed keeps it; null when there is none. */
    static JsonObject post(String id) {
        for (JsonObject post : FeedPostEndpoints.publishedPosts()) {
            if (post.getAsJsonObject("item").get("post_id").getAsString().equals(id)) return post;
        }
        return null;
    }

    /** A body {"type", "value"} collects that; else one "page" of "size" of the collected posts, newest first. */
    static synchronized JsonElement collections(AppServer.Call call) {
        List<String[]> mine = collected.computeIfAbsent(call.param("uid", ""), k -> new ArrayList<>());
        if (call.json().has("value")) {
            String value = call.json().get("value").getAsString();
            mine.removeIf(entry -> entry[1].equals(value));
            mine.add(new String[]{call.json().has("type") ? call.json().get("type").getAsString() : "post", value});
            return AppServer.ok(null);
        }
        List<JsonObject> items = new ArrayList<>();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject post = post(mine.get(i)[1]);
            if (post == null) continue;
            JsonObject base = post.getAsJsonObject("item").getAsJsonObject("base");
            JsonObject item = new JsonObject();
            item.addProperty("item_id", Long.parseLong(mine.get(i)[1]));
            item.addProperty("post_id", Long.parseLong(mine.get(i)[1]));
            item.addProperty("layout", 101);
            item.addProperty("action_type", mine.get(i)[0]);
            item.addProperty("title", base.get("content").getAsString());
            item.addProperty("pic_url", base.getAsJsonObject("cover").get("url").getAsString());
            item.addProperty("click_url", "zhwnl://post_detail?post_id=" + mine.get(i)[1]);
            items.add(item);
        }
        int page = Math.max(1, (int) parse(call.param("page", "1"), 1)), size = Math.max(1, (int) parse(call.param("size", "20"), 20));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) list.add(items.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("hasMore", page * size < items.size() ? 1 : 0);
        return AppServer.ok(data);
    }

    static synchronized JsonElement uncollect(String uid, List<String> values) {
        collected.computeIfAbsent(uid, k -> new ArrayList<>()).removeIf(entry -> values.contains(entry[1]));
        return AppServer.ok(null);
    }

    /** What the user collected, as the local collect table keeps it: type, value, title. */
    static synchronized JsonElement collectionKeys(AppServer.Call call) {
        JsonArray keys = new JsonArray();
        for (String[] entry : collected.getOrDefault(call.param("uid", ""), List.of())) {
            JsonObject key = new JsonObject();
            key.addProperty("type", entry[0]);
            key.addProperty("value", entry[1]);
            JsonObject post = post(entry[1]);
            key.addProperty("title", post == null ? "" : post.getAsJsonObject("item").getAsJsonObject("base").get("content").getAsString());
            keys.add(key);
        }
        return AppServer.ok(keys);
    }

    /** The novels of the reading centre: id, title, author. */
    static final String[][] NOVELS = {{"3001", "西湖梦寻", "张岱"}, {"3002", "浮生六记", "沈复"}, {"3003", "陶庵梦忆", "张岱"}};
    /** uid -> the ids of the novels on its shelf, oldest first; uid -> the novels it read, oldest first */
    static final Map<String, List<String>> shelves = new ConcurrentHashMap<>();
    static final Map<String, List<String>> readNovels = new ConcurrentHashMap<>();

    /**
     * .../user/UID/novels: POST "nid" puts a novel on the shelf, GET lists the shelf ("page" of "size");
     * .../novels/NID: DELETE takes it off; .../collect/novels/NID: whether it is on the shelf;
     * .../histories (and DELETE .../histories/NID): the novels read, as the shelf.
     */
    static synchronized JsonElement shelf(AppServer.Call call) {
        String[] parts = call.path.substring("/peacock/api/zhwnl/v1/user/".length()).split("/");
        if (parts.length < 2) return AppServer.fail(404, "没有这个接口");
        String uid = parts[0];
        boolean history = parts[1].equals("histories");
        List<String> mine = (history ? readNovels : shelves).computeIfAbsent(uid, k -> new ArrayList<>());
        if (parts[1].equals("collect") && parts.length == 4) {
            JsonObject status = new JsonObject();
            status.addProperty("has_collect", shelves.getOrDefault(uid, List.of()).contains(parts[3]) ? 1 : 0);
            return AppServer.ok(status);
        }
        if (parts.length == 3 && "DELETE".equals(call.method)) {
            mine.remove(parts[2]);
            return AppServer.ok(null);
        }
        if ("POST".equals(call.method) && !call.param("nid", "").isEmpty()) {
            if (novel(call.param("nid")) == null) return AppServer.fail(404, "没有这本书");
            mine.remove(call.param("nid"));
            mine.add(call.param("nid"));
            return AppServer.ok(null);
        }
        int page = Math.max(1, (int) parse(call.param("page", "1"), 1)), size = Math.max(1, (int) parse(call.param("size", "10"), 10));
        JsonArray list = new JsonArray();
        for (int i = mine.size() - 1 - (page - 1) * size; i >= 0 && i > mine.size() - 1 - page * size; i--) {
            String[] novel = novel(mine.get(i));
            JsonObject item = new JsonObject();
            item.addProperty("item_id", Long.parseLong(novel[0]));
            item.addProperty("layout", 101);
            item.addProperty("action_type", "webview");
            item.addProperty("title", novel[1]);
            item.addProperty("sub_title", novel[2]);
            item.addProperty("click_url", "https://pc.weilitoutiao.net/novel/" + novel[0]);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("hasMore", page * size < mine.size() ? 1 : 0);
        return AppServer.ok(data);
    }

    static String[] novel(String id) {
        for (String[] novel : NOVELS) {
            if (novel[0].equals(id)) return novel;
        }
        return null;
    }

    /** The places the address search knows: name, type, address, lat, lon. */
    static final String[][] PLACES = {
            {"西湖", "风景名胜", "浙江省杭州市西湖区龙井路1号", "30.2430", "120.1500"},
            {"西湖文化广场", "广场", "浙江省杭州市拱墅区中山北路", "30.2780", "120.1640"},
            {"杭州东站", "火车站", "浙江省杭州市上城区天城路1号", "30.2910", "120.2130"},
            {"天安门广场", "广场", "北京市东城区东长安街", "39.9030", "116.3980"},
            {"北京西站", "火车站", "北京市丰台区莲花池东路118号", "39.8950", "116.3220"},
            {"外滩", "风景名胜", "上海市黄浦区中山东一路", "31.2400", "121.4900"}};
    static final int PLACES_A_PAGE = 10;
    /** How far from lat/lon a place counts as near, in metres. */
    static final int PLACES_NEAR_METRES = 50000;

    /**
     * The places whose name or address holds "keywords" (with no keywords, those near lat/lon), nearest
     * to lat/lon first, "page" from 1.
     */
    static JsonElement places(AppServer.Call call) {
        String words = call.param("keywords", "").trim();
        double lat = parse(call.param("lat", ""), 0), lon = parse(call.param("lon", ""), 0);
        List<JsonObject> found = new ArrayList<>();
        for (String[] place : PLACES) {
            double pLat = Double.parseDouble(place[3]), pLon = Double.parseDouble(place[4]);
            if (words.isEmpty() ? lat == 0 && lon == 0 || Store.metres(lat, lon, pLat, pLon) > PLACES_NEAR_METRES
                    : !place[0].contains(words) && !place[2].contains(words)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("name", place[0]);
            item.addProperty("type", place[1]);
            item.addProperty("address", place[2]);
            item.addProperty("lat", pLat);
            item.addProperty("lon", pLon);
            item.addProperty("distance", lat == 0 && lon == 0 ? 0 : Store.metres(lat, lon, pLat, pLon));
            found.add(item);
        }
        found.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        int page = Math.max(1, (int) parse(call.param("page", "1"), 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PLACES_A_PAGE; i < Math.min(found.size(), page * PLACES_A_PAGE); i++) list.add(found.get(i));
        JsonObject data = new JsonObject();
        data.addProperty("page_count", (found.size() + PLACES_A_PAGE - 1) / PLACES_A_PAGE);
        data.add("list", list);
        return AppServer.ok(data);
    }

    static double parse(String number, double otherwise) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The game's coin packs (stand-in of the game's charge service): id, name, price in cents. */
    static final String[][] GAME_GOODS = {{"g1", "100游戏币", "100"}, {"g2", "600游戏币", "500"}, {"g3", "1300游戏币", "1000"}};
    /** order id -> {uid, goods index, ticket} of the game orders not paid yet */
    static final Map<String, String[]> gameOrders = new ConcurrentHashMap<>();

    static JsonArray gameGoods() {
        JsonArray goods = new JsonArray();
        for (String[] item : GAME_GOODS) {
            JsonObject one = new JsonObject();
            one.addProperty("goods_id", item[0]);
            one.addProperty("goods_name", item[1]);
            one.addProperty("exchange_type", 1);
            one.addProperty("pocket_money", Integer.parseInt(item[2]) / 100.0);
            goods.add(one);
        }
        return goods;
    }

    static JsonElement gameOrder(AppServer.Call call) {
        for (int i = 0; i < GAME_GOODS.length; i++) {
            if (GAME_GOODS[i][0].equals(call.param("goods_id", ""))) {
                String id = java.util.UUID.randomUUID().toString();
                String ticket = java.util.UUID.randomUUID().toString();
                gameOrders.put(id, new String[]{call.param("uid", ""), String.valueOf(i), ticket});
                JsonObject order = new JsonObject();
                order.addProperty("order_id", id);
                order.addProperty("ticket", ticket);
                return AppServer.ok(order);
            }
        }
        return AppServer.fail(8302, "没有这个商品");
    }

    /** Body {"pay_order_id", "ticket"}: the caller's money pays the game order, once. */
    static synchronized JsonElement payGameOrder(AppServer.Call call) {
        String uid = call.param("uid", "");
        String id = call.json().has("pay_order_id") ? call.json().get("pay_order_id").getAsString() : "";
        String[] order = gameOrders.get(id);
        if (order == null || !order[0].equals(uid) || !call.json().has("ticket")
                || !order[2].equals(call.json().get("ticket").getAsString())) {
            return AppServer.fail(8303, "订单无效");
        }
        int cents = Integer.parseInt(GAME_GOODS[Integer.parseInt(order[1])][2]);
        if (balanceCents(uid) < cents) return AppServer.fail(STATUS_NO_BALANCE, "余额不足");
        gameOrders.remove(id);
        JsonObject w = new JsonObject();
        w.addProperty("cents", cents);
        w.addProperty("title", "兑换" + GAME_GOODS[Integer.parseInt(order[1])][1]);
        w.addProperty("create_time", System.currentTimeMillis());
        withdrawals.computeIfAbsent(uid, k -> new ArrayList<>()).add(w);
        JsonObject paid = new JsonObject();
        paid.addProperty("order_id", id);
        paid.addProperty("balance", yuan(balanceCents(uid)));
        return AppServer.ok(paid);
    }

    /** The cities the weather service knows: name, key, province or country, hot or not. */
    static final String[][] CITIES = {
            {"北京", "101010100", "北京", "中国", "hot"}, {"上海", "101020100", "上海", "中国", "hot"},
            {"广州", "101280101", "广东", "中国", "hot"}, {"深圳", "101280601", "广东", "中国", "hot"},
            {"杭州", "101210101", "浙江", "中国", "hot"}, {"成都", "101270101", "四川", "中国", "hot"},
            {"宁波", "101210401", "浙江", "中国", ""}, {"东京", "101010000", "", "日本", "hot"},
            {"纽约", "102010000", "", "美国", "hot"}};

    /** type "hotV2": the hot cities at home and abroad; else the cities whose name holds "keyword". */
    static JsonElement cities(AppServer.Call call) {
        JsonArray national = new JsonArray();
        JsonArray international = new JsonArray();
        JsonArray found = new JsonArray();
        String keyword = call.param("keyword", "");
        for (String[] city : CITIES) {
            JsonObject item = new JsonObject();
            item.addProperty("name", city[0]);
            item.addProperty("cityid", city[1]);
            item.addProperty("prov", city[2]);
            item.addProperty("country", city[3]);
            if (!keyword.isEmpty() && city[0].contains(keyword)) found.add(item);
            if (!"hot".equals(city[4])) continue;
            ("中国".equals(city[3]) ? national : international).add(item);
        }
        if (!"hotV2".equals(call.param("type", ""))) {
            JsonObject answer = AppServer.ok(null);
            answer.add("data", found);
            return answer;
        }
        JsonObject data = new JsonObject();
        data.add("hot_national", national);
        data.add("hot_international", international);
        return AppServer.ok(data);
    }

    /** The feed's channels: id and name; the first three are followed until the user changes it. */
    static final String[][] TABS = {{"1", "推荐"}, {"2", "视频"}, {"3", "本地"}, {"4", "娱乐"}, {"5", "体育"},
            {"6", "科技"}, {"7", "财经"}, {"57", "问答"}};
    /** uid -> the ids of its followed channels, in its order */
    static final Map<String, List<String>> followedTabs = new ConcurrentHashMap<>();

    /** The video page's channels, and uid -> the ids of its followed ones, in its order. */
    static final String[][] VIDEO_TABS = {{"101", "推荐"}, {"102", "搞笑"}, {"103", "影视"}, {"104", "音乐"},
            {"105", "美食"}, {"106", "游戏"}};
    static final Map<String, List<String>> followedVideoTabs = new ConcurrentHashMap<>();

    static List<String> followed(String uid) {
        return followedTabs.computeIfAbsent(uid, k -> new ArrayList<>(java.util.Arrays.asList("1", "2", "3")));
    }

    static List<String> followedVideo(String uid) {
        return followedVideoTabs.computeIfAbsent(uid, k -> new ArrayList<>(java.util.Arrays.asList("101", "102", "103")));
    }

    static JsonObject tab(String id) {
        return tab(TABS, id);
    }

    static JsonObject tab(String[][] table, String id) {
        JsonObject item = new JsonObject();
        for (String[] tab : table) {
            if (tab[0].equals(id)) {
                item.addProperty("id", Integer.parseInt(tab[0]));
                item.addProperty("name", tab[1]);
            }
        }
        return item;
    }

    static synchronized JsonObject tabs(String uid) {
        return tabs(TABS, followed(uid));
    }

    static synchronized JsonObject tabs(String[][] table, List<String> follow) {
        JsonArray followTabs = new JsonArray();
        JsonArray unFollowTabs = new JsonArray();
        for (String id : follow) followTabs.add(tab(table, id));
        for (String[] tab : table) {
            if (!follow.contains(tab[0])) unFollowTabs.add(tab(table, tab[0]));
        }
        JsonObject data = new JsonObject();
        data.add("follow_tabs", followTabs);
        data.add("un_follow_tabs", unFollowTabs);
        return data;
    }

    static synchronized JsonElement followTab(AppServer.Call call, String id, boolean follow) {
        List<String> list = followed(call.param("uid", ""));
        list.remove(id);
        if (follow) list.add(id);
        return AppServer.ok(null);
    }

    /** Body {"tabs": "5,7,32"}: the followed channels in this order; unknown ids are left out. */
    static synchronized JsonElement orderTabs(AppServer.Call call) {
        String ids = call.json().has("tabs") ? call.json().get("tabs").getAsString() : "";
        List<String> list = followed(call.param("uid", ""));
        list.clear();
        for (String id : ids.split(",")) {
            if (tab(id.trim()).has("id")) list.add(id.trim());
        }
        return AppServer.ok(null);
    }

    /** The video channels: GET lists them; a body {"tabs": "101,105"} sets the followed ones in this order. */
    static synchronized JsonElement videoTabs(AppServer.Call call) {
        List<String> list = followedVideo(call.param("uid", ""));
        if (!call.json().has("tabs")) return AppServer.ok(tabs(VIDEO_TABS, list));
        list.clear();
        for (String id : call.json().get("tabs").getAsString().split(",")) {
            if (tab(VIDEO_TABS, id.trim()).has("id") && !list.contains(id.trim())) list.add(id.trim());
        }
        return AppServer.ok(null);
    }

    /** .../v_tabs/ID: DELETE stops following the video channel, any other call follows it. */
    static synchronized JsonElement followVideoTab(AppServer.Call call) {
        String id = call.path.substring(call.path.lastIndexOf('/') + 1);
        if (!tab(VIDEO_TABS, id).has("id")) return AppServer.fail(404, "没有这个频道");
        List<String> list = followedVideo(call.param("uid", ""));
        list.remove(id);
        if (!"DELETE".equals(call.method)) list.add(id);
        return AppServer.ok(null);
    }

    /** Keeps each reported share. */
    static JsonElement share(AppServer.Call call) {
        synchronized (shares) {
            shares.add(call);
        }
        return AppServer.ok(null);
    }
}
