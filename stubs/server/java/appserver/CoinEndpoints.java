package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongPredicate;

/**
 * The coin tasks: the task list with the user's progress and coin account, and a task's completion
 * (tasks/{key}/doing), which books its reward through ToolsEndpoints' gold. Daily tasks can be done a
 * number of times a day; the reading and video tasks run in two steps, a start that hands out a task
 * id and the time to read, and an end that names that id; the new user's tasks pay once, when what
 * they ask for is done (a phone bound, a first post). Beside them, the treasure box, which pays
 * once every few hours, the sign-in page's cards of the same tasks, and invite codes: a user who
 * enters a friend's code becomes the friend's apprentice, once, and is paid for it; the new user's
 * welfare, paid once a day on each of the account's first seven days.
 */
final class CoinEndpoints {
    static final int STATUS_TASK_DONE = 8301, STATUS_TASK_UNFINISHED = 8302, STATUS_NO_TASK = 8303;
    static final int TODO = 0, TO_CLAIM = 10, CLAIMED = 20;
    /** The time a reading or video task asks for, in ms. */
    static final int READ_TIME_MS = 30_000;

    /** A task of the catalog; a new user's task has a condition instead of a daily limit. */
    private static final class Task {
        final long id;
        final String key, name, desc;
        final int reward, timesADay;
        final boolean timed;
        final LongPredicate condition;

        Task(long id, String key, String name, String desc, int reward, int timesADay, boolean timed, LongPredicate condition) {
            this.id = id;
            this.key = key;
            this.name = name;
            this.desc = desc;
            this.reward = reward;
            this.timesADay = timesADay;
            this.timed = timed;
            this.condition = condition;
        }
    }

    private static final List<Task> TASKS = List.of(
            new Task(1, "read_consult", "阅读资讯", "认真阅读资讯30秒", 10, 10, true, null),
            new Task(2, "watch_video", "看视频赚金币", "观看视频30秒", 10, 10, true, null),
            new Task(3, "read_push_article", "阅读推送文章", "阅读一篇推送文章", 20, 3, false, null),
            new Task(4, "play_games_win_coins", "玩小游戏", "玩一局小游戏", 50, 1, false, null),
            new Task(6, "click_shared_consult", "分享赚金币", "分享资讯给好友", 20, 3, false, null),
            new Task(101, "bind_phone", "绑定手机号", "绑定手机号领金币", 200, 0, false,
                    uid -> !Store.account(uid).phone.isEmpty()),
            new Task(102, "first_post", "首次发帖", "在社区发布第一条动态", 100, 0, false,
                    uid -> FeedPostEndpoints.publishedPosts().stream().anyMatch(post -> post.getAsJsonObject("item")
                            .getAsJsonObject("user").get("uid").getAsLong() == uid)));

    /** The keys that the app completes itself without the list (share sign-on, daily login). */
    private static final List<Task> HIDDEN = List.of(
            new Task(201, "share_sign_on", "分享签到", "分享签到卡片", 20, 1, false, null),
            new Task(202, "user_login", "每日登录", "每天登录一次", 10, 1, false, null));

    /** "uid:key" -> the days (yyyyMMdd) it was done, one entry a time */
    private static final Map<String, List<String>> DONE = new ConcurrentHashMap<>();
    /** uid:key -> the task id and start time of the reading under way */
    private static final Map<String, long[]> STARTED = new ConcurrentHashMap<>();
    private static final AtomicLong RUNS = new AtomicLong(1);
    /**
     * The treasure box opens once every this many seconds, for this many coins: under 100 minutes, as the app
     * shows the wait in four digit views, minutes and seconds.
     */
    static final int BOX_SECONDS = 3600, BOX_COINS = 30;
    /** uid -> when it last opened the box (ms) */
    private static final Map<Long, Long> BOX_OPENED = new ConcurrentHashMap<>();
    /** What entering a friend's invite code pays. */
    static final int INVITE_COINS = 100;
    /** apprentice uid -> the uid whose invite code it entered, 0 for the answer "-1" (no code) */
    private static final Map<Long, Long> MASTERS = new ConcurrentHashMap<>();
    /** The new user's welfare on each of the first days. */
    static final int[] WELFARE_COINS = {300, 200, 200, 200, 200, 200, 500};
    /** "uid:day" of each welfare paid */
    private static final java.util.Set<String> WELFARE_PAID = ConcurrentHashMap.newKeySet();

    private CoinEndpoints() {
    }

    static void register() {
        AppServer.route("/svc/api/coin/auth/tasks", CoinEndpoints::taskList);
        AppServer.route("/wltask/api/coin/auth/tasks/read_consult/logs", CoinEndpoints::readingLogs);
        AppServer.route("/wltask/api/coin/auth/tasks/v2", CoinEndpoints::signTasks);
        AppServer.route("/wltask/api/coin/auth/box", call -> Store.caller(call) == null ? Store.relogin()
                : AppServer.ok(box(Store.caller(call).uid)));
        AppServer.route("/wltask/api/coin/auth/box/open", CoinEndpoints::openBox);
        AppServer.route("/wltask/api/coin/invite_code/lead", CoinEndpoints::inviteLead);
        AppServer.route("/wltask/api/coin/apprentices", CoinEndpoints::enterInviteCode);
        AppServer.route("/wltask/api/coin/init/info", CoinEndpoints::initInfo);
        AppServer.route("/task/api/coin/auth/tasks/newcomer", CoinEndpoints::newcomerTasks);
        AppServer.route("/wltask/api/coin/auth/newUserWelfare/todayWelfare", CoinEndpoints::todayWelfare);
        AppServer.route("/wltask/api/coin/auth/newUserWelfare/saveReward", CoinEndpoints::saveWelfare);
        AppServer.route("/wltask/api/coin/auth/newUserWelfare/remind", call -> Store.caller(call) == null ? Store.relogin() : AppServer.ok(null));
        List<Task> all = new ArrayList<>(TASKS);
        all.addAll(HIDDEN);
        for (Task task : all) {
            String path = "/wltask/api/coin/auth/tasks/" + task.key + "/doing";
            AppServer.route(path, call -> doing(call, task, false));
            AppServer.route(path + "/", call -> doing(call, task, false));
            // This host's callers read the coins alone as "data".
            AppServer.route("coin-task.example" + path, call -> doing(call, task, true));
        }
    }

    private static int timesToday(long uid, Task task) {
        int times = 0;
        for (String day : DONE.getOrDefault(uid + ":" + task.key, List.of())) {
            times += day.equals(ToolsEndpoints.day(0)) ? 1 : 0;
        }
        return times;
    }

    private static boolean claimed(long uid, Task task) {
        return !DONE.getOrDefault(uid + ":" + task.key, List.of()).isEmpty();
    }

    private static int status(long uid, Task task) {
        if (task.condition != null) {
            return claimed(uid, task) ? CLAIMED : task.condition.test(uid) ? TO_CLAIM : TODO;
        }
        return timesToday(uid, task) >= task.timesADay ? CLAIMED : TODO;
    }

    /** A task as GoldTaskManagerResultBean.TaskBean reads it. */
    private static JsonObject taskJson(long uid, Task task) {
        JsonObject json = new JsonObject();
        int status = uid > 0 ? status(uid, task) : TODO;
        json.addProperty("task_id", task.id);
        json.addProperty("task_key", task.key);
        json.addProperty("name", task.name);
        json.addProperty("desc", task.desc);
        json.addProperty("reward", task.reward);
        json.addProperty("status", status);
        json.addProperty("type", task.condition != null ? 1 : 2);
        json.addProperty("coin_status", 1);
        json.addProperty("button_title", status == CLAIMED ? "已完成" : status == TO_CLAIM ? "领取" : "去完成");
        int done = task.condition != null ? (claimed(uid, task) ? 1 : 0) : timesToday(uid, task);
        int total = task.condition != null ? 1 : task.timesADay;
        json.addProperty("accomplish_count", done);
        json.addProperty("total_count", total);
        json.addProperty("progressing", done);
        json.addProperty("total_progress", total);
        json.addProperty("got_reward", done * task.reward);
        return json;
    }

    private static synchronized JsonElement taskList(AppServer.Call call) {
        Store.Account account = Store.caller(call);
        long uid = account == null ? 0 : account.uid;
        JsonArray daily = new JsonArray(), newcomer = new JsonArray();
        for (Task task : TASKS) {
            (task.condition != null ? newcomer : daily).add(taskJson(uid, task));
        }
        JsonObject data = new JsonObject();
        data.add("daily_task_list", daily);
        data.add("new_person_task_list", newcomer);
        if (account == null) {
            // A caller who isn't signed in gets the tasks alone, with no account's progress.
            return AppServer.ok(data);
        }
        String key = String.valueOf(uid);
        JsonObject brief = ToolsEndpoints.brief(key);
        JsonObject goldAccount = new JsonObject();
        for (String field : new String[]{"today_gold", "total_gold", "money_balance", "total_money_income"}) {
            goldAccount.add(field, brief.get(field));
        }
        JsonObject schedule = ToolsEndpoints.schedule(key);
        JsonObject invite = new JsonObject();
        invite.addProperty("invite_code", account.profile.get("invite_code").getAsString());
        invite.addProperty("friend_num", apprentices(uid));
        invite.addProperty("today_profit", 0);
        invite.add("notices", new JsonArray());
        data.add("box", box(uid));
        data.add("gold_account", goldAccount);
        data.add("sign_in_schedule", schedule);
        data.add("invite_info", invite);
        data.add("user_withdraw_list", new JsonArray());
        data.addProperty("income_tip", "累计收入" + brief.get("total_money_income").getAsString() + "元");
        return AppServer.ok(data);
    }

    /** The start of a reading: its task id, start time and the time to read (in seconds). */
    private static JsonObject start(long uid, Task task) {
        long[] run = {RUNS.getAndIncrement(), System.currentTimeMillis()};
        STARTED.put(uid + ":" + task.key, run);
        JsonObject next = new JsonObject();
        next.addProperty("task_id", run[0]);
        next.addProperty("timestamp", run[1]);
        next.addProperty("time_len", READ_TIME_MS / 1000);
        next.addProperty("is_poi_staff", true);
        return next;
    }

    private static synchronized JsonElement doing(AppServer.Call call, Task task, boolean coinsOnly) {
        Store.Account account = Store.signedIn(call);
        long uid = account.uid;
        String key = uid + ":" + task.key;
        long taskId = Store.longParam(call, "task_id", 0);
        if (task.condition != null) {
            if (claimed(uid, task)) {
                return AppServer.fail(STATUS_TASK_DONE, "任务已完成");
            }
            if (!task.condition.test(uid)) {
                return AppServer.fail(STATUS_TASK_UNFINISHED, "请先完成任务");
            }
        } else if (timesToday(uid, task) >= task.timesADay) {
            return AppServer.fail(STATUS_TASK_DONE, "今日任务已完成");
        }
        if (task.timed && taskId <= 0) {
            return AppServer.ok(start(uid, task));
        }
        if (task.timed) {
            long[] run = STARTED.get(key);
            if (run == null || run[0] != taskId || run[1] != Store.longParam(call, "timestamp", 0)) {
                return AppServer.fail(STATUS_NO_TASK, "任务已失效");
            }
            STARTED.remove(key);
        }
        DONE.computeIfAbsent(key, k -> new ArrayList<>()).add(ToolsEndpoints.day(0));
        ToolsEndpoints.addGold(String.valueOf(uid), task.reward, task.name);
        if (coinsOnly) {
            JsonObject answer = AppServer.ok(null);
            answer.addProperty("data", task.reward);
            return answer;
        }
        int times = task.condition != null ? 1 : timesToday(uid, task);
        JsonObject data = new JsonObject();
        data.addProperty("coins", task.reward);
        data.addProperty("task_id", taskId > 0 ? taskId : task.id);
        data.addProperty("timestamp", System.currentTimeMillis());
        data.addProperty("times", times);
        JsonObject award = new JsonObject();
        award.addProperty("coins", task.reward);
        award.addProperty("desc", task.name + " +" + task.reward + "金币");
        award.addProperty("next_desc", task.condition != null ? "" : "今日还可完成" + (task.timesADay - times) + "次");
        data.add("award", award);
        if (task.timed && times < task.timesADay) {
            JsonObject next = start(uid, task);
            // the round of the day that the next reading is
            next.addProperty("loop_num", times + 1);
            data.add("next_task", next);
        }
        return AppServer.ok(data);
    }

    /** The box as TreasureBoxResultBean's data reads it, with the day's check-in beside it. */
    private static JsonObject box(long uid) {
        long wait = BOX_OPENED.getOrDefault(uid, 0L) + BOX_SECONDS * 1000L - System.currentTimeMillis();
        JsonObject today = ToolsEndpoints.schedule(String.valueOf(uid)).getAsJsonObject("today");
        boolean checked = today != null && today.get("checked").getAsInt() == 1;
        JsonObject box = new JsonObject();
        box.addProperty("can_open_box", wait <= 0);
        box.addProperty("next_box_seconds", Math.max(0, (int) ((wait + 999) / 1000)));
        box.addProperty("reward_coin", BOX_COINS);
        box.addProperty("has_checkin", checked);
        box.addProperty("checkin_days", checked ? today.get("continue_days").getAsInt() : 0);
        return box;
    }

    private static synchronized JsonElement openBox(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        if (!box(account.uid).get("can_open_box").getAsBoolean()) {
            return AppServer.fail(STATUS_TASK_DONE, "宝箱还未到开启时间");
        }
        BOX_OPENED.put(account.uid, System.currentTimeMillis());
        ToolsEndpoints.addGold(String.valueOf(account.uid), BOX_COINS, "开宝箱");
        JsonObject data = box(account.uid);
        data.addProperty("open_box_toast", "恭喜获得" + BOX_COINS + "金币");
        return AppServer.ok(data);
    }

    /** The sign-in page (MySignTaskResponseBean): the box, the week's check-ins and a card a task. */
    private static synchronized JsonElement signTasks(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        long uid = account.uid;
        JsonObject period = ToolsEndpoints.schedule(String.valueOf(uid));
        for (JsonElement day : period.getAsJsonArray("days")) {
            day.getAsJsonObject().addProperty("today", day.getAsJsonObject().get("date").getAsString().equals(ToolsEndpoints.day(0)));
        }
        JsonArray cards = new JsonArray();
        for (Task task : TASKS) {
            int status = status(uid, task);
            JsonObject card = new JsonObject();
            card.addProperty("id", task.id);
            card.addProperty("type", task.condition != null ? 0 : 1);
            card.addProperty("title", task.name);
            card.addProperty("desc", task.desc);
            JsonArray label = new JsonArray();
            label.add("+" + task.reward + "金币");
            card.add("label", label);
            card.addProperty("btn_text", status == CLAIMED ? "已完成" : status == TO_CLAIM ? "领取" : "去完成");
            card.addProperty("btn_disable", status == CLAIMED);
            cards.add(card);
        }
        JsonObject data = new JsonObject();
        data.add("box_task", box(uid));
        data.add("check_in_period", period);
        // The share card and the dialog of a check-in (SignOnPop).
        JsonObject pop = new JsonObject();
        pop.addProperty("date", Integer.parseInt(ToolsEndpoints.day(0)));
        pop.addProperty("title", "今日已签到");
        pop.addProperty("img_text", "每天签到领金币");
        pop.addProperty("share_text", "和我一起签到领金币");
        pop.addProperty("guide_text", "扫码下载，一起签到");
        pop.addProperty("guide_url", "https://coin-task.example/invite?uid=" + uid);
        pop.addProperty("btn_text", "看视频再领金币");
        data.add("sign_on_pop", pop);
        data.add("chat_rooms", new JsonArray());
        data.add("task_cards", cards);
        return AppServer.ok(data);
    }

    /** What entering a friend's invite code pays (InviteCodeStatusRespBean). */
    private static JsonElement inviteLead(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        if (MASTERS.containsKey(account.uid)) {
            return AppServer.fail(1020, "你已填写过邀请码"); // the status InviteCodeDialog reads as already entered
        }
        JsonObject data = new JsonObject();
        data.addProperty("coin", INVITE_COINS);
        data.addProperty("content", "填写好友的邀请码，立得" + INVITE_COINS + "金币");
        return AppServer.ok(data);
    }

    /** The caller becomes the apprentice of the owner of the code, or answers "-1" (no code, no master), once, and is paid for it. */
    private static synchronized JsonElement enterInviteCode(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String code = call.param("invite_code", "").trim();
        Store.Account master = null;
        for (Store.Account other : Store.ACCOUNTS.values()) {
            if (other.profile.get("invite_code").getAsString().equalsIgnoreCase(code)) {
                master = other;
            }
        }
        if (master == null && !"-1".equals(code)) {
            return AppServer.fail(STATUS_NO_TASK, "邀请码不存在");
        }
        if (master == account) {
            return AppServer.fail(STATUS_NO_TASK, "不能填写自己的邀请码");
        }
        if (MASTERS.putIfAbsent(account.uid, master == null ? 0L : master.uid) != null) {
            return AppServer.fail(STATUS_TASK_DONE, "你已填写过邀请码");
        }
        ToolsEndpoints.addGold(String.valueOf(account.uid), INVITE_COINS, "填写邀请码");
        JsonObject data = new JsonObject();
        data.addProperty("has_group", false);
        data.addProperty("bottom", "");
        data.addProperty("url", "");
        return AppServer.ok(data);
    }

    private static int apprentices(long uid) {
        int count = 0;
        for (long master : MASTERS.values()) {
            count += master == uid ? 1 : 0;
        }
        return count;
    }

    /** The start-up settings (InitInfoBean): the caller's invite code, the gifts to tip a post with; every switch keeps the app's default. */
    private static JsonElement initInfo(AppServer.Call call) {
        long uid = Store.uid(call);
        JsonObject data = new JsonObject();
        data.addProperty("invite_code", uid > 0 ? Store.account(uid).profile.get("invite_code").getAsString() : "");
        data.add("tm_illustrate", AccountEndpoints.teenagerRuleList());
        data.add("tip_gifts", ChatPlacesEndpoints.tipGifts());
        // The feed ads' settings: how many to load at once, how often one is shown.
        JsonObject dsp = new JsonObject();
        dsp.addProperty("load_num", 5);
        dsp.addProperty("show_times", 2);
        data.add("dsp_setting", dsp);
        return AppServer.ok(data);
    }

    /** The new user's tasks as the community's newcomer card reads them (0 to do, 1 done, 2 paid). */
    private static synchronized JsonElement newcomerTasks(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonArray list = new JsonArray();
        for (Task task : TASKS) {
            if (task.condition != null) {
                int status = status(account.uid, task);
                JsonObject json = new JsonObject();
                json.addProperty("name", task.name);
                json.addProperty("desc", task.desc);
                json.addProperty("reward", task.reward);
                json.addProperty("task_key", task.key);
                json.addProperty("status", status == CLAIMED ? 2 : status == TO_CLAIM ? 1 : 0);
                json.addProperty("button_title", status == CLAIMED ? "已完成" : status == TO_CLAIM ? "领取" : "去完成");
                list.add(json);
            }
        }
        JsonObject data = new JsonObject();
        data.add("new_person_task_list", list);
        return AppServer.ok(data);
    }

    /** The new user's welfare of the day (TodayWelfareBean): day 1 to 7 from the account's first day. */
    private static JsonObject welfare(Store.Account account) {
        int day = (int) ((System.currentTimeMillis() - account.created) / 86_400_000L) + 1;
        JsonObject data = new JsonObject();
        data.addProperty("reward_day", Math.min(day, WELFARE_COINS.length));
        data.addProperty("golds", day <= WELFARE_COINS.length ? WELFARE_COINS[day - 1] : 0);
        data.addProperty("bus_status", day > WELFARE_COINS.length || WELFARE_PAID.contains(account.uid + ":" + day) ? 1 : 0);
        data.addProperty("last_day", day >= WELFARE_COINS.length);
        data.addProperty("next_show_time", (int) ((86_400_000L - (System.currentTimeMillis() - account.created) % 86_400_000L) / 1000));
        return data;
    }

    private static synchronized JsonElement todayWelfare(AppServer.Call call) {
        Store.Account account = Store.caller(call);
        return account == null ? Store.relogin() : AppServer.ok(welfare(account));
    }

    /** Pays the day's welfare once; what the app says it should be ("golds") doesn't set the amount. */
    private static synchronized JsonElement saveWelfare(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonObject today = welfare(account);
        if (today.get("bus_status").getAsInt() == 1) {
            return AppServer.fail(STATUS_TASK_DONE, "今日福利已领取");
        }
        WELFARE_PAID.add(account.uid + ":" + today.get("reward_day").getAsInt());
        ToolsEndpoints.addGold(String.valueOf(account.uid), today.get("golds").getAsInt(), "新手福利");
        return AppServer.ok(welfare(account));
    }

    /** The reading and video rewards of the last days, a row a day and task (ReadAwardInfo's logs). */
    private static synchronized JsonElement readingLogs(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonArray logs = new JsonArray();
        for (int back = 0; back < 7; back++) {
            String day = ToolsEndpoints.day(-back);
            for (Task task : TASKS) {
                if (!task.timed) {
                    continue;
                }
                int times = 0;
                for (String done : DONE.getOrDefault(account.uid + ":" + task.key, List.of())) {
                    times += done.equals(day) ? 1 : 0;
                }
                if (times > 0) {
                    JsonObject log = new JsonObject();
                    log.addProperty("day", day);
                    log.addProperty("task_key", task.key);
                    log.addProperty("desc", task.name + times + "次");
                    log.addProperty("total_time", times * READ_TIME_MS / 1000);
                    log.addProperty("total_coins", times * task.reward);
                    logs.add(log);
                }
            }
        }
        JsonArray descs = new JsonArray();
        for (Task task : TASKS) {
            if (task.timed) {
                descs.add(task.desc + "得" + task.reward + "金币，每天" + task.timesADay + "次");
            }
        }
        JsonObject data = new JsonObject();
        data.add("read_award_desc", descs);
        data.addProperty("read_award_warning", "");
        data.addProperty("read_additional_award_desc", "");
        data.add("logs", logs);
        return AppServer.ok(data);
    }
}
