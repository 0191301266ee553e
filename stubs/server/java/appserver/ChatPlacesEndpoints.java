package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The chat's red packets: a member sends a lucky red packet into its group (the coins come out of
 * the sender's gold, which ToolsEndpoints keeps); the packets sent, in the order sent. The crews a
 * captain owns (ChatEndpoints keeps the crews), with the red packets sent in each. Tips given to a
 * message in a chat room (gold from the tipper to the one who wrote it), and the tips one has got.
 * Tips given to a post (a gift's gold from the tipper to the post's author), from the gifts the operators
 * set (setTipGifts), and each post's tips.
 * The shops to pick from (those FeedActiveEndpoints lists) and their kinds. The quick replies offered
 * in each kind of chat and the chat secretary's questions, which the server's operators set (no call of
 * the app makes them): setQuickReplies, setRobotQuestions. Whether the red-packet tab shows: while a
 * group the caller is in holds a lucky red packet. The volunteer tools offered to a group's owner and
 * admins, which the operators set (setVolunteerTools), with the warm-up red packet a volunteer has the
 * platform send into the group once (a lucky red packet of the size the operators set). The red
 * packet a member sends into a family group from its chat's red packet button, once.
 */
public final class ChatPlacesEndpoints {
    private static final String GROUP = "/task/api/coin/auth/group/";
    private static final AtomicLong IDS = new AtomicLong(900);
    /** Every lucky red packet ({id, group_id, uid, amount, count, greeting, chat_type}), in the order sent */
    private static final List<JsonObject> LUCKY_PACKETS = new ArrayList<>();
    /** Every red packet sent from a family group's red packet button ({group_id, uid}), in the order sent */
    private static final List<JsonObject> FAMILY_PACKETS = new ArrayList<>();
    /** Every tip (NoticeTipBean, with the one tipped in "to" and the message in "msg_id"), in the order given */
    private static final List<JsonObject> TIPS = new ArrayList<>();
    /** The quick replies ({hint, qucik_reply}) by the chat's scene: 0 a private chat, 1 a group, 2 a chat room */
    private static final java.util.Map<Integer, JsonObject> QUICK_REPLIES = new java.util.HashMap<>();
    /** The chat secretary's question lists (InitRobotBean) by their name in InitRobotData */
    private static final JsonObject ROBOT = new JsonObject();
    /** The volunteer tools (TeamVolunteerTool list), the warm-up red packet's coins and count */
    private static JsonArray volunteerTools = new JsonArray();
    private static int warmAmount, warmCount;
    /** The gifts one can tip a post with (InitInfoBean.AppreciateGift rows), which the operators set */
    private static JsonArray tipGifts = new JsonArray();
    /** The status of a tip the tipper's gold can't pay. */
    static final int STATUS_NO_GOLD = 8603;

    private ChatPlacesEndpoints() {
    }

    static void register() {
        AppServer.route(GROUP + "red_packet/luck/send", ChatPlacesEndpoints::sendLucky);
        AppServer.route("/app/api/coin/auth/volunteer/group/ownGroupList", ChatPlacesEndpoints::ownCrews);
        AppServer.route("/app/api/coin/auth/volunteer/group/ownGroupStatistics", ChatPlacesEndpoints::ownCrews);
        AppServer.route("/wltask/api/coin/auth/tip/news", ChatPlacesEndpoints::tip);
        AppServer.route("/task/api/coin/auth/shops/around", ChatPlacesEndpoints::shopsAround);
        AppServer.route("/task/api/coin/auth/shops/types", ChatPlacesEndpoints::shopTypes);
        AppServer.route("/app/api/coin/auth/notice/tip/list", ChatPlacesEndpoints::tipList);
        AppServer.route("/wltask/api/coin/auth/tip/post/*", ChatPlacesEndpoints::tipPost);
        AppServer.route("/wltask/api/coin/common/tip/post/*", ChatPlacesEndpoints::postTipList);
        AppServer.route("/task/api/coin/auth/communicate/quick/reply", ChatPlacesEndpoints::quickReplies);
        AppServer.route("/wltask/api/coin/auth/group/redPacketTab", ChatPlacesEndpoints::redPacketTab);
        AppServer.route("/wltask/api/coin/init/robot/secretary", ChatPlacesEndpoints::robotSecretary);
        AppServer.route("/task/api/coin/auth/volunteer/tools", ChatPlacesEndpoints::volunteerTools);
        AppServer.route(GROUP + "red_packet/warm", ChatPlacesEndpoints::warm);
        AppServer.route(GROUP + "red_packet/info", ChatPlacesEndpoints::familyPacketInfo);
        AppServer.route(GROUP + "red_packet/send", ChatPlacesEndpoints::sendFamilyPacket);
    }

    /**
     * Sets one of the secretary's question lists ("secretary_question_list" greets in its chat,
     * "secretary_convenient_list" is offered in a group's panel, "group_question_list" when one
     * mentions it in a group): its title, description and questions, which carry no link.
     */
    public static synchronized void setRobotQuestions(String list, String title, String desc, String... questions) {
        JsonObject bean = new JsonObject();
        bean.addProperty("title", title);
        bean.addProperty("desc", desc);
        bean.addProperty("img", "");
        JsonArray templates = new JsonArray();
        for (String question : questions) {
            JsonObject template = new JsonObject();
            template.addProperty("id", IDS.incrementAndGet());
            template.addProperty("title", question);
            template.addProperty("link", "");
            templates.add(template);
        }
        bean.add("template_list", templates);
        ROBOT.add(list, bean);
    }

    /** The secretary's question lists set so far (InitRobotWrapper). */
    private static synchronized JsonElement robotSecretary(AppServer.Call call) {
        return AppServer.ok(ROBOT.deepCopy());
    }

    /** Sets the input hint and the quick replies offered in the chats of a scene (0 private, 1 group, 2 chat room). */
    public static synchronized void setQuickReplies(int scene, String hint, String... replies) {
        JsonObject set = new JsonObject();
        set.addProperty("hint", hint);
        JsonArray list = new JsonArray();
        for (String reply : replies) {
            list.add(reply);
        }
        set.add("qucik_reply", list);
        QUICK_REPLIES.put(scene, set);
    }

    /** The quick replies of the scene "type" (TeamQuickReplyWrapper); available while there are any. */
    private static synchronized JsonElement quickReplies(AppServer.Call call) {
        JsonObject set = QUICK_REPLIES.get(Store.intParam(call, "type", 0));
        JsonObject data = set == null ? new JsonObject() : set.deepCopy();
        data.addProperty("available", set != null && set.getAsJsonArray("qucik_reply").size() > 0);
        return AppServer.ok(data);
    }

    /** The lucky red packets sent into a group, oldest first. */
    public static synchronized List<JsonObject> luckyPackets(String groupId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject packet : LUCKY_PACKETS) {
            if (packet.get("group_id").getAsString().equals(groupId)) {
                found.add(packet.deepCopy());
            }
        }
        return found;
    }

    /** The caller's place in the group (my_type of its home, as ChatEndpoints shows it to the caller), "" outside it. */
    private static String myType(AppServer.Call call) {
        JsonObject home = AppServer.forward(GROUP + "management/home", call).getAsJsonObject();
        return home.has("data") ? home.getAsJsonObject("data").get("my_type").getAsString() : "";
    }

    /** Whether the caller is in the group. */
    private static boolean inGroup(AppServer.Call call) {
        return !myType(call).isEmpty();
    }

    /** Whether the caller is a volunteer of the group: its owner or one of its admins. */
    private static boolean volunteer(AppServer.Call call) {
        String type = myType(call);
        return type.equals(ChatEndpoints.OWNER) || type.equals(ChatEndpoints.ADMIN);
    }

    /** Sets the volunteer tools (TeamVolunteerTool rows) and the coins and count of the warm-up red packet. */
    public static synchronized void setVolunteerTools(int amount, int count, JsonArray tools) {
        warmAmount = amount;
        warmCount = count;
        volunteerTools = tools.deepCopy();
    }

    private static synchronized boolean warmed(String groupId) {
        for (JsonObject packet : luckyPackets(groupId)) {
            if (packet.has("warm")) {
                return true;
            }
        }
        return false;
    }

    /** The tools offered to a volunteer of the group "group_id" (TeamVolunteerUtilsData), and whether it is warmed up. */
    private static synchronized JsonElement volunteerTools(AppServer.Call call) {
        if (volunteerTools.size() == 0 || !volunteer(call)) {
            return AppServer.fail(ChatEndpoints.STATUS_NOT_ALLOWED, "不是志愿者");
        }
        JsonObject data = new JsonObject();
        data.add("tools_list", volunteerTools.deepCopy());
        data.addProperty("has_warm_field", warmed(call.param("group_id", "")) ? 1 : 0);
        return AppServer.ok(data);
    }

    /** A volunteer warms up the group "group_id": the warm-up red packet goes in once, sent in the volunteer's name. */
    private static synchronized JsonElement warm(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String groupId = call.param("group_id", "");
        if (!volunteer(call)) {
            return AppServer.fail(ChatEndpoints.STATUS_NOT_ALLOWED, "不是志愿者");
        }
        if (warmed(groupId)) {
            return AppServer.fail(ChatEndpoints.STATUS_ALREADY, "已暖场");
        }
        JsonObject packet = new JsonObject();
        packet.addProperty("id", String.valueOf(IDS.incrementAndGet()));
        packet.addProperty("group_id", groupId);
        packet.addProperty("uid", account.uid);
        packet.addProperty("amount", warmAmount);
        packet.addProperty("count", warmCount);
        packet.addProperty("greeting", "暖场红包");
        packet.addProperty("chat_type", "");
        packet.addProperty("warm", true);
        LUCKY_PACKETS.add(packet);
        return AppServer.ok(null);
    }

    /** The red packets sent into a group from its red packet button, oldest first. */
    public static synchronized List<JsonObject> familyPackets(String groupId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject packet : FAMILY_PACKETS) {
            if (packet.get("group_id").getAsString().equals(groupId)) {
                found.add(packet.deepCopy());
            }
        }
        return found;
    }

    /** Whether the uid has sent the red packet of the group. */
    private static boolean sentFamilyPacket(String groupId, long uid) {
        for (JsonObject packet : familyPackets(groupId)) {
            if (packet.get("uid").getAsLong() == uid) {
                return true;
            }
        }
        return false;
    }

    /** The red packet button of a group (ReceiveTeamRedPData): "send" while the caller is in it and has sent none into it. */
    private static synchronized JsonElement familyPacketInfo(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonObject data = new JsonObject();
        data.addProperty("uid", account.uid);
        data.addProperty("send", inGroup(call) && !sentFamilyPacket(call.param("group_id", ""), account.uid));
        return AppServer.ok(data);
    }

    /** A member sends the red packet of the group, once. */
    private static synchronized JsonElement sendFamilyPacket(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        if (!inGroup(call)) {
            return AppServer.fail(ChatEndpoints.STATUS_NOT_ALLOWED, "你不在该群中");
        }
        if (sentFamilyPacket(call.param("group_id", ""), account.uid)) {
            return AppServer.fail(ChatEndpoints.STATUS_ALREADY, "红包已发过");
        }
        JsonObject packet = new JsonObject();
        packet.addProperty("group_id", call.param("group_id", ""));
        packet.addProperty("uid", account.uid);
        FAMILY_PACKETS.add(packet);
        return AppServer.ok(packet);
    }

    /** "amount" coins split into "count" packets of one coin at least, taken from the sender's gold. */
    private static synchronized JsonElement sendLucky(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        if (!inGroup(call)) {
            return AppServer.fail(ChatEndpoints.STATUS_NOT_ALLOWED, "你不在该群中");
        }
        int amount = Store.intParam(call, "amount", 0), count = Store.intParam(call, "count", 0);
        if (amount <= 0 || count <= 0 || count > amount) {
            return AppServer.fail(ChatEndpoints.STATUS_BAD, "红包金币数不正确");
        }
        String uid = String.valueOf(account.uid);
        synchronized (ToolsEndpoints.class) {
            if (ToolsEndpoints.goldOn(uid, null) < amount) {
                return AppServer.fail(ChatEndpoints.STATUS_NOT_ALLOWED, "金币不足");
            }
            ToolsEndpoints.addGold(uid, -amount, "发红包");
        }
        JsonObject packet = new JsonObject();
        packet.addProperty("id", String.valueOf(IDS.incrementAndGet()));
        packet.addProperty("group_id", call.param("group_id", ""));
        packet.addProperty("uid", account.uid);
        packet.addProperty("amount", amount);
        packet.addProperty("count", count);
        packet.addProperty("greeting", call.param("greeting", ""));
        packet.addProperty("chat_type", call.param("chat_type", ""));
        LUCKY_PACKETS.add(packet);
        return AppServer.ok(packet);
    }

    /**
     * The place crews the caller owns (MyPoiTeamBean), from its groups as ChatEndpoints lists them,
     * with the lucky red packets sent in each and by how many members. Every crew the stand-in
     * holds was made since it started, so each is a new crew: the figures of the new crews ("type"
     * 1) hold them all, those of the old ones (0) none.
     */
    private static synchronized JsonElement ownCrews(AppServer.Call call) {
        long uid = Store.uid(call);
        JsonArray crews = new JsonArray();
        if (call.path.endsWith("Statistics") && !"1".equals(call.param("type"))) {
            JsonObject answer = AppServer.ok(null);
            answer.add("data", crews);
            return answer;
        }
        for (JsonObject group : groupsOf(call)) {
            if (!group.get("group_type").getAsString().equals("POI_GROUP") || group.get("owner_uid").getAsLong() != uid) {
                continue;
            }
            List<JsonObject> packets = luckyPackets(group.get("id").getAsString());
            java.util.Set<Long> senders = new java.util.HashSet<>();
            for (JsonObject packet : packets) {
                senders.add(packet.get("uid").getAsLong());
            }
            JsonObject crew = new JsonObject();
            crew.add("id", group.get("id"));
            crew.add("im_group_id", group.get("im_group_id"));
            crew.add("group_name", group.get("group_name"));
            crew.add("avatar", group.get("group_avatar"));
            crew.add("staff_num", group.get("group_member_num"));
            crew.addProperty("red_packets", packets.size());
            crew.addProperty("red_packet_sender_num", senders.size());
            crew.addProperty("new_crew", true);
            crews.add(crew);
        }
        JsonObject answer = AppServer.ok(null);
        answer.add("data", crews);
        return answer;
    }

    /** The groups the caller is in, as ChatEndpoints lists them page by page. */
    private static List<JsonObject> groupsOf(AppServer.Call call) {
        List<JsonObject> groups = new ArrayList<>();
        boolean more = true;
        for (int page = 1; more; page++) {
            AppServer.Call paged = new AppServer.Call(call.method, call.host, GROUP + "management/groups", call.body);
            paged.params.putAll(call.params);
            paged.params.put("page", String.valueOf(page));
            JsonObject data = AppServer.forward(paged.path, paged).getAsJsonObject().getAsJsonObject("data");
            for (JsonElement row : data.getAsJsonArray("content")) {
                groups.add(row.getAsJsonObject());
            }
            more = data.get("has_next").getAsBoolean();
        }
        return groups;
    }

    /** Whether the red-packet tab shows (ReadPacketAnimatorWrapper): 1 while a group of the caller's holds a lucky red packet. */
    private static JsonElement redPacketTab(AppServer.Call call) {
        int show = 0;
        for (JsonObject group : groupsOf(call)) {
            if (!luckyPackets(group.get("id").getAsString()).isEmpty()) {
                show = 1;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("show_red_packet_tab", show);
        return AppServer.ok(data);
    }

    /**
     * A tip of "gold" coins to the writer ("earn_uid") of a message in a chat room (the body); the
     * message's tips so far come back (AppreciateMsgData).
     */
    private static synchronized JsonElement tip(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonObject body = call.json();
        long to = body.has("earn_uid") ? Store.uidOfKey(body.get("earn_uid").getAsString()) : 0;
        int gold = body.has("gold") ? body.get("gold").getAsInt() : 0;
        if (to <= 0 || to == account.uid || gold <= 0) {
            return AppServer.fail(ChatEndpoints.STATUS_BAD, "不能赞赏");
        }
        String msg = body.has("msg") ? body.get("msg").getAsString() : "";
        JsonObject tip = give(account, to, gold, body.has("msg_id") ? body.get("msg_id").getAsString() : "", msg, msg, "",
                body.has("item_id") ? Store.uidOfKey(body.get("item_id").getAsString()) : 0,
                body.has("post_id") ? Store.uidOfKey(body.get("post_id").getAsString()) : 0);
        if (tip == null) {
            return AppServer.fail(STATUS_NO_GOLD, "金币不足");
        }
        java.util.Set<Long> tippers = new java.util.HashSet<>();
        long golds = 0;
        for (JsonObject given : TIPS) {
            if (given.get("msg_id").getAsString().equals(tip.get("msg_id").getAsString())) {
                tippers.add(given.get("uid").getAsLong());
                golds += given.get("gold").getAsLong();
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_users", tippers.size());
        data.addProperty("total_golds", golds);
        data.addProperty("user_money", false);
        return AppServer.ok(data);
    }

    /**
     * Moves "gold" from the tipper to "to" and keeps the tip (NoticeTipBean's fields); null when the
     * tipper's gold can't pay.
     */
    private static JsonObject give(Store.Account account, long to, int gold, String msgId, String msg, String title,
            String cover, long itemId, long postId) {
        synchronized (ToolsEndpoints.class) {
            if (ToolsEndpoints.goldOn(String.valueOf(account.uid), null) < gold) {
                return null;
            }
            ToolsEndpoints.addGold(String.valueOf(account.uid), -gold, "赞赏");
            ToolsEndpoints.addGold(String.valueOf(to), gold, "获得赞赏");
        }
        JsonObject tip = new JsonObject();
        tip.addProperty("id", IDS.incrementAndGet());
        tip.addProperty("to", to);
        tip.addProperty("msg_id", msgId);
        tip.addProperty("uid", account.uid);
        tip.addProperty("nick", account.nick());
        tip.addProperty("avatar", account.avatar());
        tip.addProperty("gold", gold);
        tip.addProperty("msg", msg);
        tip.addProperty("title", title);
        tip.addProperty("type", "Post");
        tip.addProperty("cover", cover);
        tip.addProperty("item_id", itemId);
        tip.addProperty("post_id", postId);
        tip.addProperty("create_time", System.currentTimeMillis());
        TIPS.add(tip);
        return tip;
    }

    /** The newest tip the user has got as a message-centre row (NoticeCombineBean), or null when there is none. */
    static synchronized JsonObject newestTip(long uid) {
        for (int i = TIPS.size() - 1; i >= 0; i--) {
            JsonObject tip = TIPS.get(i);
            if (tip.get("to").getAsLong() == uid) {
                JsonObject row = new JsonObject();
                row.addProperty("notice_type", "TIP");
                row.add("uid", tip.get("uid"));
                row.add("name", tip.get("nick"));
                row.add("avatar", tip.get("avatar"));
                row.addProperty("title", "赞赏");
                row.addProperty("content", tip.get("nick").getAsString() + "赞赏了你" + tip.get("gold").getAsInt() + "金币");
                row.add("notice_time", tip.get("create_time"));
                return row;
            }
        }
        return null;
    }

    /** The tips the caller has got, newest first ("page" from 1 of "size"). */
    private static synchronized JsonElement tipList(AppServer.Call call) {
        long uid = Store.uid(call);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject tip : TIPS) {
            if (tip.get("to").getAsLong() == uid) {
                JsonObject copy = tip.deepCopy();
                copy.remove("to");
                copy.remove("msg_id");
                mine.add(0, copy);
            }
        }
        int page = Math.max(1, Store.intParam(call, "page", 1)), size = Math.max(1, Store.intParam(call, "size", 20));
        JsonObject data = new JsonObject();
        data.add("content", Store.page(mine, page, size));
        data.addProperty("has_next", mine.size() > page * size);
        return AppServer.ok(data);
    }

    /** Sets the gifts one can tip a post with (InitInfoBean.AppreciateGift rows: id, name, gold, ...). */
    public static synchronized void setTipGifts(JsonArray gifts) {
        tipGifts = gifts.deepCopy();
    }

    /** The gifts one can tip a post with, as the coin configuration hands them out. */
    static synchronized JsonArray tipGifts() {
        return tipGifts.deepCopy();
    }

    /** The tips given to a post (a tip of a message carries the message in "msg_id"), newest first. */
    static synchronized List<JsonObject> postTips(String postId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject tip : TIPS) {
            if (tip.get("msg_id").getAsString().isEmpty() && tip.get("post_id").getAsString().equals(postId)) {
                found.add(0, tip);
            }
        }
        return found;
    }

    /**
     * A tip of the post in the path with the gift "g_id": its gold goes from the tipper to the post's
     * author (AppreciateResultData comes back: the post's tips, all its gold, the gifts). "money" 1 lets
     * the tipper's money pay what the gold can't; that money is the gold turned money (ToolsEndpoints),
     * so a tip the gold can't pay is refused either way.
     */
    private static synchronized JsonElement tipPost(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String postId = call.path.substring(call.path.lastIndexOf('/') + 1);
        JsonObject post = FeedEndpoints.findPost(postId);
        if (post == null) {
            return AppServer.fail(FeedEndpoints.STATUS_POST_DELETED, "帖子已删除");
        }
        JsonObject gift = null;
        for (JsonElement offered : tipGifts) {
            if (offered.getAsJsonObject().get("id").getAsString().equals(call.param("g_id", ""))) {
                gift = offered.getAsJsonObject();
            }
        }
        JsonObject base = post.getAsJsonObject("item").getAsJsonObject("base");
        long to = FeedEndpoints.author(post);
        if (gift == null || to == account.uid) {
            return AppServer.fail(ChatEndpoints.STATUS_BAD, "不能赞赏");
        }
        if (give(account, to, gift.get("gold").getAsInt(), "", "", base.get("content").getAsString(),
                base.getAsJsonObject("cover").get("url").getAsString(), Long.parseLong(postId), Long.parseLong(postId)) == null) {
            return AppServer.fail(STATUS_NO_GOLD, "金币不足");
        }
        List<JsonObject> tips = postTips(postId);
        int earned = 0;
        for (JsonObject given : tips) {
            earned += given.get("gold").getAsInt();
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", tips.size());
        data.addProperty("post_earn", earned);
        data.addProperty("use_money", false);
        data.add("tip_gifts", tipGifts());
        return AppServer.ok(data);
    }

    /** The tips of the post in the path, newest first ("p_index" from 1 of "p_size"; AppreciateListData). */
    private static synchronized JsonElement postTipList(AppServer.Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject tip : postTips(call.path.substring(call.path.lastIndexOf('/') + 1))) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"uid", "nick", "avatar", "gold", "create_time"}) {
                row.add(key, tip.get(key));
            }
            rows.add(row);
        }
        int page = Math.max(1, Store.intParam(call, "p_index", 1)), size = Math.max(1, Store.intParam(call, "p_size", 20));
        JsonObject data = new JsonObject();
        data.add("content", Store.page(rows, page, size));
        data.addProperty("has_next", rows.size() > page * size);
        return AppServer.ok(data);
    }

    /**
     * The shops of the kinds named ("types", comma-separated; all when empty) whose name, address or
     * kind holds "keywords", "page" from 1 of "pageSize" (SearchShopWrapper). The app sends no place
     * with it: each shop carries its distance in metres from where the app last located the caller's
     * device (Store.place), nearest first; in the order listed, with no distance, while it hasn't.
     */
    private static JsonElement shopsAround(AppServer.Call call) {
        List<String> types = java.util.Arrays.asList(call.param("types", "").split(","));
        String keyword = call.param("keywords", "").trim();
        double[] here = Store.place(call);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject shop : FeedActiveEndpoints.shops()) {
            String type = shop.get("type").getAsString();
            boolean named = keyword.isEmpty() || shop.get("name").getAsString().contains(keyword)
                    || shop.get("address").getAsString().contains(keyword) || type.contains(keyword);
            if (named && (call.param("types", "").isEmpty() || types.contains(type))) {
                JsonArray loc = shop.getAsJsonArray("loc");
                if (here != null) {
                    shop.addProperty("distance", String.valueOf(Store.metres(here[0], here[1],
                            loc.get(1).getAsDouble(), loc.get(0).getAsDouble())));
                }
                found.add(shop);
            }
        }
        found.sort(java.util.Comparator.comparingLong(shop -> shop.has("distance") ? shop.get("distance").getAsLong() : 0));
        int page = Math.max(1, Store.intParam(call, "page", 1)), size = Math.max(1, Store.intParam(call, "pageSize", 20));
        JsonObject data = new JsonObject();
        data.add("content", Store.page(found, page, size));
        data.addProperty("has_next", found.size() > page * size);
        return AppServer.ok(data);
    }

    /** The kinds of the shops listed, each once (ShopTypeWrapper). */
    private static JsonElement shopTypes(AppServer.Call call) {
        JsonArray types = new JsonArray();
        java.util.Set<String> seen = new java.util.LinkedHashSet<>();
        for (JsonObject shop : FeedActiveEndpoints.shops()) {
            String type = shop.get("type").getAsString();
            if (seen.add(type)) {
                JsonObject kind = new JsonObject();
                kind.addProperty("code", type);
                kind.addProperty("name", type);
                kind.addProperty("sort_num", seen.size());
                types.add(kind);
            }
        }
        JsonObject answer = AppServer.ok(null);
        answer.add("data", types);
        return answer;
    }
}
