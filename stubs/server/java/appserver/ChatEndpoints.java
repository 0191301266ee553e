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

/**
 * The chat groups: creating one (its creator owns it, the friends picked join it), its home (GroupInfo,
 * with the caller's place in it), its members a page at a time, joining (at once, or by a request that
 * the owner agrees to or refuses), groups to join, local groups by label with their settings, notice,
 * card and figures, the crews of a place (the near ones, joining one or making one at one's poi),
 * being added by a member,
 * leaving, being removed by the owner or an admin, admins, muting, dissolving, its invite code,
 * renaming, and the list of the caller's groups; greetings between users (two who have greeted each
 * other become friends), blocking, and the chat list of one's friends and groups; the chat room of a
 * post or a question (joining, leaving, the rooms one has joined, naming members with @, whose
 * notices reach them);
 * another user's card with the groups they are in. Each group's chat is the IM team "team" + its id;
 * each member's IM account is "nim" + uid (as the profile hands it out).
 */
final class ChatEndpoints {
    static final int STATUS_NO_GROUP = 7404, STATUS_NOT_ALLOWED = 7403, STATUS_BAD = 7400, STATUS_ALREADY = 7409;
    /** A crew is at that poi already; the caller is in another crew. */
    static final int STATUS_CREW_THERE = 8505, STATUS_IN_CREW = 8510;
    static final String OWNER = "OWNER", ADMIN = "ADMIN", MEMBER = "MEMBER";
    /** How many groups a user may own. */
    static final int MAX_OWNED = 5;
    /** How far a crew counts as near, in metres. */
    static final int NEAR_METRES = 5000;
    private static final String BASE = "/task/api/coin/auth/";

    private static final class Group {
        final long id, owner;
        final String type;
        volatile String name;
        /** A local group's label ids (comma-separated) and place; null labels for the other groups. */
        volatile String labels, address = "", intro = "", notice = "", noticeDate = "";
        volatile boolean recommend = true;
        /** A crew's place ("lon,lat" read) and poi id. */
        volatile double[] place;
        volatile String poiId = "";
        /** A square's or crew's area (ad_code), and a square's city and district. */
        volatile String adCode = "", city = "", district = "";
        /** uid -> when it joined, in the order joined */
        final Map<Long, Long> members = new LinkedHashMap<>();
        final java.util.Set<Long> admins = new java.util.HashSet<>(), muted = new java.util.HashSet<>();

        Group(long id, long owner, String name, String type) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.type = type;
            members.put(owner, System.currentTimeMillis());
        }
    }

    private static final Map<Long, Group> GROUPS = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100);
    /** The requests to join a group, in the order asked (GroupMsgHelperData) */
    private static final List<JsonObject> APPLICATIONS = new ArrayList<>();
    /** Every @ in a chat room (NoticeAtBean, the one named in "to"), in the order sent */
    private static final List<JsonObject> MENTIONS = new ArrayList<>();
    /** Reports of users and messages, and appeals of mutes, as sent (every parameter but the common ones) */
    static final List<Map<String, String>> REPORTS = new ArrayList<>();
    /** Every greeting ({msg_id, from, to, type, content, time, read}), in the order sent */
    private static final List<JsonObject> GREETS = new ArrayList<>();
    /** "smaller uid:larger uid" of each two friends -> since when */
    private static final Map<String, Long> FRIENDS = new LinkedHashMap<>();
    /** "uid>blocked uid" */
    private static final java.util.Set<String> BLACK = new java.util.HashSet<>();

    private ChatEndpoints() {
    }

    static void register() {
        com.netease.nimlib.impl.LocalIm.serverTeams = ChatEndpoints::teamMembers;
        AppServer.route(BASE + "group/create/verify", ChatEndpoints::verifyCreate);
        AppServer.route(BASE + "group/create", ChatEndpoints::create);
        AppServer.route(BASE + "group/create/friends", ChatEndpoints::createFriends);
        AppServer.route(BASE + "group/create/invite/friends", ChatEndpoints::inviteFriends);
        AppServer.route(BASE + "group/management/home", ChatEndpoints::home);
        AppServer.route(BASE + "group/management/home/v2", ChatEndpoints::home);
        AppServer.route(BASE + "group/management/group_home", ChatEndpoints::home);
        AppServer.route(BASE + "group/management/members", ChatEndpoints::members);
        AppServer.route(BASE + "gis/group/management/home/v2", ChatEndpoints::home);
        AppServer.route(BASE + "gis/group/management/remind", ChatEndpoints::squareOfPlace);
        AppServer.route(BASE + "gis/group/change", ChatEndpoints::changeSquare);
        AppServer.route(BASE + "gis/group/management/combine", ChatEndpoints::squareCrews);
        AppServer.route(BASE + "group/management/members/v2", ChatEndpoints::members);
        AppServer.route(BASE + "group/management/join", ChatEndpoints::applyToJoin);
        AppServer.route("/wltask/api/coin/auth/group/verify", ChatEndpoints::joinRequests);
        AppServer.route("/wltask/api/coin/auth/group/verify/*", ChatEndpoints::verifyJoin);
        AppServer.route("/wltask/api/coin/auth/group/recommend/group", ChatEndpoints::recommendGroups);
        AppServer.route("/api/coin/auth/local/group/check", ChatEndpoints::checkLocalGroup);
        AppServer.route("/api/coin/auth/local/group/create", ChatEndpoints::createLocalGroup);
        AppServer.route("/api/coin/auth/local/group/groupList", ChatEndpoints::localGroups);
        AppServer.route(BASE + "local/group/setting/page", ChatEndpoints::localSettings);
        AppServer.route(BASE + "poicrew/near", ChatEndpoints::nearCrews);
        AppServer.route(BASE + "poicrew", ChatEndpoints::confirmCrew);
        AppServer.route(BASE + "poicrew/dist", ChatEndpoints::distCrews);
        AppServer.route(BASE + "poicrew/near/people", ChatEndpoints::nearPeople);
        AppServer.route(BASE + "poicrew/invite/poi", ChatEndpoints::inviteToCrew);
        AppServer.route(BASE + "poicrew/*", ChatEndpoints::joinCrew);
        for (String path : new String[]{BASE + "group/report", BASE + "group/appeal", BASE + "recruitInfo/complaintsUser",
                "/task/api/coin/common/unregistered/complaintsUser"}) {
            AppServer.route(path, ChatEndpoints::report);
        }
        AppServer.route(BASE + "local/group/update", ChatEndpoints::updateLocalGroup);
        AppServer.route(BASE + "local/group/publish/bulletin", ChatEndpoints::publishNotice);
        AppServer.route(BASE + "local/group/cardInfo", ChatEndpoints::groupCard);
        AppServer.route(BASE + "local/group/statistics/info", ChatEndpoints::groupStatistics);
        AppServer.route(BASE + "group/join", ChatEndpoints::join);
        AppServer.route(BASE + "group/invite/join", ChatEndpoints::add);
        AppServer.route(BASE + "group/management/leave", ChatEndpoints::leave);
        AppServer.route(BASE + "group/management/kick", ChatEndpoints::kick);
        AppServer.route(BASE + "group/management/remove", ChatEndpoints::removeGroup);
        AppServer.route("/api/coin/auth/group/management/add_manager", call -> manager(call, true));
        AppServer.route("/api/coin/auth/group/management/remove_manager", call -> manager(call, false));
        AppServer.route(BASE + "group/management/mute", ChatEndpoints::mute);
        AppServer.route(BASE + "group/share/code", ChatEndpoints::shareCode);
        AppServer.route(BASE + "group/management/update_nick", ChatEndpoints::rename);
        AppServer.route(BASE + "group/management/groups", ChatEndpoints::groups);
        AppServer.route(BASE + "friends/check", ChatEndpoints::checkGreet);
        AppServer.route(BASE + "friends/greet", ChatEndpoints::greet);
        AppServer.route(BASE + "friends/greet/history", ChatEndpoints::greetHistory);
        AppServer.route(BASE + "friends/greet/list", ChatEndpoints::greetList);
        AppServer.route(BASE + "friends/greet/read", ChatEndpoints::readGreets);
        AppServer.route(BASE + "friends/relation", ChatEndpoints::relation);
        AppServer.route("/task/api/coin/common/visitor/friend/relation", ChatEndpoints::relation);
        AppServer.route(BASE + "friends/black", call -> black(call, true));
        AppServer.route(BASE + "friends/black/cancel", call -> black(call, false));
        AppServer.route("/api/coin/auth/friends/v2", ChatEndpoints::contacts);
        AppServer.route("/api/coin/common/visitor/friend", ChatEndpoints::contacts);
        AppServer.route("/app/api/coin/auth/chatroom/join", call -> joinRoom(call, false));
        AppServer.route("/app/api/coin/common/chatroom/join", call -> joinRoom(call, true));
        AppServer.route("/app/api/coin/auth/chatroom/leave", ChatEndpoints::leaveRoom);
        AppServer.route("/app/api/coin/auth/chatroom/remove", ChatEndpoints::removeRoom);
        AppServer.route("/app/api/coin/auth/chatroom/history/v2", ChatEndpoints::roomHistory);
        AppServer.route("/app/api/coin/auth/chatroom/schema", ChatEndpoints::roomSchema);
        AppServer.route("/app/api/coin/common/chatroom/schema", ChatEndpoints::roomSchema);
        AppServer.route("/app/api/coin/auth/chatroom/at", ChatEndpoints::mention);
        AppServer.route("/app/api/coin/auth/qa/chatroom/join", ChatEndpoints::joinQuestionRoom);
        AppServer.route("/app/api/coin/auth/qa/chatroom/at", ChatEndpoints::mention);
        AppServer.route("/app/api/coin/auth/notice/at/list", ChatEndpoints::mentionList);
        AppServer.route("/app/api/coin/auth/notice/red/point", ChatEndpoints::noticeRedPoint);
        AppServer.route("/app/api/coin/auth/notice/combine/list", ChatEndpoints::noticeRows);
        AppServer.route("/app/api/coin/auth/friends/greet/summary", ChatEndpoints::greetSummary);
        AppServer.route("/wltask/api/coin/user/profile", ChatEndpoints::userCard);
        AppServer.route("/task/api/coin/user/profile/group", call -> {
            synchronized (ChatEndpoints.class) {
                return AppServer.ok(groupsOf(Store.longParam(call, "h_uid", 0), Store.intParam(call, "g_off", 0)));
            }
        });
    }

    private static int owned(long uid) {
        int count = 0;
        for (Group group : GROUPS.values()) {
            count += group.owner == uid ? 1 : 0;
        }
        return count;
    }

    /** The IM accounts of the members of the group whose team is teamId ("team" + id); null when there is none. */
    private static synchronized List<String> teamMembers(String teamId) {
        Group group = teamId.matches("team\\d{1,18}") ? GROUPS.get(Long.parseLong(teamId.substring(4))) : null;
        if (group == null) {
            return null;
        }
        List<String> accounts = new ArrayList<>();
        for (long uid : group.members.keySet()) {
            accounts.add("nim" + uid);
        }
        return accounts;
    }

    /** The group that "group_id" names; the call is refused when there is none. */
    private static Group group(AppServer.Call call) {
        Group group = GROUPS.get(Store.longParam(call, "group_id", 0));
        if (group == null) {
            throw new AppServer.Refusal(AppServer.fail(STATUS_NO_GROUP, "群不存在"));
        }
        return group;
    }

    /** A page of the rows ("page" from 1, "size" 20 unless named) and whether more follow. */
    private static JsonObject paged(AppServer.Call call, List<JsonObject> rows) {
        int page = Math.max(1, Store.intParam(call, "page", 1)), size = Math.max(1, Store.intParam(call, "size", 20));
        JsonObject data = new JsonObject();
        data.add("content", Store.page(rows, page, size));
        data.addProperty("has_next", rows.size() > page * size);
        return data;
    }

    private static synchronized JsonElement verifyCreate(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        boolean may = owned(account.uid) < MAX_OWNED;
        JsonObject data = new JsonObject();
        data.addProperty("has_next_group", may);
        data.addProperty("failure_desc", may ? "" : "每人最多创建" + MAX_OWNED + "个群");
        JsonObject strategy = new JsonObject();
        strategy.addProperty("title", "建群须知");
        strategy.addProperty("desc", "每人最多创建" + MAX_OWNED + "个群");
        data.add("group_strategy", strategy);
        return AppServer.ok(data);
    }

    /** "group" is {group_name, uid_list}; the new group's home comes back. */
    private static synchronized JsonElement create(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonObject request;
        try {
            request = JsonParser.parseString(call.param("group", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            return AppServer.fail(STATUS_BAD, "群信息不正确");
        }
        String name = request.has("group_name") ? request.get("group_name").getAsString().trim() : "";
        if (name.isEmpty()) {
            return AppServer.fail(STATUS_BAD, "请输入群名");
        }
        if (owned(account.uid) >= MAX_OWNED) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "每人最多创建" + MAX_OWNED + "个群");
        }
        Group group = new Group(IDS.incrementAndGet(), account.uid, name, "FAMILY_GROUP");
        if (request.has("uid_list")) {
            for (JsonElement uid : request.getAsJsonArray("uid_list")) {
                if (uid.getAsLong() > 0) {
                    group.members.putIfAbsent(uid.getAsLong(), System.currentTimeMillis());
                }
            }
        }
        GROUPS.put(group.id, group);
        JsonObject data = new JsonObject();
        data.add("group_info", info(group, account.uid));
        data.addProperty("has_next_group", false);
        return AppServer.ok(data);
    }

    /** A member as GroupMember reads one. */
    private static JsonObject member(Group group, long uid, long viewer) {
        Store.Account account = Store.account(uid);
        JsonObject member = new JsonObject();
        member.addProperty("member_uid", uid);
        member.addProperty("member_name", account.nick());
        member.addProperty("member_avatar", account.avatar());
        member.addProperty("member_type", uid == group.owner ? OWNER : group.admins.contains(uid) ? ADMIN : MEMBER);
        member.addProperty("sex", account.profile.get("sex").getAsInt());
        member.addProperty("nim_account_id", "nim" + uid);
        member.addProperty("user_key", "user" + uid);
        member.addProperty("last_active_time", group.members.get(uid));
        member.addProperty("can_kick", canManage(group, viewer, uid));
        member.addProperty("mute", group.muted.contains(uid) ? 1 : 0);
        return member;
    }

    /** The owner manages everyone else; an admin manages the plain members. */
    private static boolean canManage(Group group, long manager, long member) {
        return member != group.owner && member != manager
                && (manager == group.owner || group.admins.contains(manager) && !group.admins.contains(member));
    }

    /** The group as GroupInfo and GroupHomeInfo read it, seen by the viewer (my_type is "" for one outside it). */
    private static JsonObject info(Group group, long viewer) {
        JsonObject info = new JsonObject();
        info.addProperty("group_id", group.id);
        info.addProperty("group_name", group.name);
        info.addProperty("group_avatar", "");
        info.addProperty("im_group_id", "team" + group.id);
        info.addProperty("group_type", group.type);
        info.addProperty("communicate_type", group.labels != null ? "LOCAL" : "");
        info.addProperty("address", group.address);
        info.addProperty("my_type", group.owner == viewer ? OWNER : group.admins.contains(viewer) ? ADMIN
                : group.members.containsKey(viewer) ? MEMBER : "");
        info.addProperty("group_member_num", group.members.size());
        info.addProperty("group_member", group.members.containsKey(viewer));
        JsonArray members = new JsonArray();
        for (long uid : group.members.keySet()) {
            if (members.size() < 10) {
                members.add(member(group, uid, viewer));
            }
        }
        info.add("members", members);
        Store.Account owner = Store.account(group.owner);
        info.addProperty("owner_name", owner.nick());
        JsonObject notice = new JsonObject();
        notice.addProperty("owner_name", owner.nick());
        notice.addProperty("owner_avatar", owner.avatar());
        notice.addProperty("uid", group.owner);
        notice.addProperty("owner", group.owner == viewer);
        notice.addProperty("notice_text", group.notice);
        notice.addProperty("publish_date", group.noticeDate);
        notice.addProperty("identity", group.owner == viewer ? "owner" : "");
        info.add("group_notice", notice);
        return info;
    }

    private static synchronized JsonElement home(AppServer.Call call) {
        Group group = group(call);
        return AppServer.ok(info(group, Store.uid(call)));
    }

    /** The caller is in its area's square already. */
    static final int STATUS_IN_SQUARE = 9010;

    /**
     * The square (GIS_GROUP) of the caller's area (the body: ad_code, district, form_address, ...),
     * made when the area has none, with the square the caller is in now as the old one
     * (GroupRemindData).
     */
    private static synchronized JsonElement squareOfPlace(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonObject body = call.json();
        String adCode = body.has("ad_code") ? body.get("ad_code").getAsString() : "";
        String district = body.has("district") ? body.get("district").getAsString() : "";
        if (adCode.isEmpty()) {
            return AppServer.fail(STATUS_BAD, "未能定位");
        }
        Group square = null, old = null;
        for (Group group : GROUPS.values()) {
            if (group.type.equals("GIS_GROUP")) {
                square = adCode.equals(group.adCode) ? group : square;
                old = group.members.containsKey(account.uid) ? group : old;
            }
        }
        if (square != null && square == old) {
            return AppServer.fail(STATUS_IN_SQUARE, "你已在" + square.name + "中");
        }
        if (square == null) {
            square = new Group(IDS.incrementAndGet(), 0, district + "广场", "GIS_GROUP");
            square.members.clear();
            square.adCode = adCode;
            square.district = district;
            square.city = body.has("city_name") ? body.get("city_name").getAsString() : "";
            square.address = body.has("form_address") ? body.get("form_address").getAsString() : district;
            GROUPS.put(square.id, square);
        }
        JsonObject data = new JsonObject();
        data.addProperty("new_group_id", square.id);
        data.addProperty("new_group_name", square.name);
        data.addProperty("old_group_id", old == null ? 0 : old.id);
        data.addProperty("old_group_name", old == null ? "" : old.name);
        data.addProperty("now_position", district);
        data.addProperty("tip", old == null ? "" : "切换后将退出" + old.name);
        return AppServer.ok(data);
    }

    /** The caller moves to the square named, out of the square it was in. */
    private static synchronized JsonElement changeSquare(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Group square = group(call);
        if (!square.type.equals("GIS_GROUP")) {
            return AppServer.fail(STATUS_BAD, "不是广场群");
        }
        for (Group group : GROUPS.values()) {
            if (group.type.equals("GIS_GROUP")) {
                group.members.remove(account.uid);
            }
        }
        square.members.put(account.uid, System.currentTimeMillis());
        return AppServer.ok(null);
    }

    /** "page" from 1, "size" a page; the owner first, then by the time they joined. */
    private static synchronized JsonElement members(AppServer.Call call) {
        Group group = group(call);
        long viewer = Store.uid(call);
        List<JsonObject> all = new ArrayList<>();
        for (long uid : group.members.keySet()) {
            all.add(member(group, uid, viewer));
        }
        JsonObject data = paged(call, all);
        return AppServer.ok(data);
    }

    private static synchronized JsonElement join(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Group group = group(call);
        if (group.members.containsKey(account.uid)) {
            return AppServer.fail(STATUS_ALREADY, "你已在群中");
        }
        group.members.put(account.uid, System.currentTimeMillis());
        return AppServer.ok(null);
    }

    /** A member adds a friend; the body is {group_id, friend_uid}. */
    private static synchronized JsonElement add(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonObject body = call.json();
        Group group = body.has("group_id") ? GROUPS.get(body.get("group_id").getAsLong()) : null;
        if (group == null) {
            return AppServer.fail(STATUS_NO_GROUP, "群不存在");
        }
        if (!group.members.containsKey(account.uid)) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "你不在该群中");
        }
        long friend = body.has("friend_uid") ? body.get("friend_uid").getAsLong() : 0;
        if (friend <= 0) {
            return AppServer.fail(STATUS_BAD, "请选择好友");
        }
        if (group.members.containsKey(friend)) {
            return AppServer.fail(STATUS_ALREADY, "好友已在群中");
        }
        group.members.put(friend, System.currentTimeMillis());
        return AppServer.ok(null);
    }

    /** A member leaves; when the owner leaves, the group is dissolved. */
    private static synchronized JsonElement leave(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Group group = GROUPS.get(Store.longParam(call, "group_id", 0));
        if (group == null || !group.members.containsKey(account.uid)) {
            return AppServer.fail(STATUS_NO_GROUP, "你不在该群中");
        }
        if (group.owner == account.uid) {
            GROUPS.remove(group.id);
        } else {
            group.members.remove(account.uid);
        }
        return AppServer.ok(null);
    }

    private static synchronized JsonElement kick(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Group group = group(call);
        long member = Store.longParam(call, "member_uid", 0);
        if (!canManage(group, account.uid, member)) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "没有权限移出该成员");
        }
        if (group.members.remove(member) == null) {
            return AppServer.fail(STATUS_BAD, "该用户不在群中");
        }
        group.admins.remove(member);
        return AppServer.ok(null);
    }

    private static synchronized JsonElement rename(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Group group = group(call);
        String name = call.param("group_name", "").trim();
        if (group.owner != account.uid) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "只有群主可以修改群名");
        }
        if (name.isEmpty()) {
            return AppServer.fail(STATUS_BAD, "请输入群名");
        }
        group.name = name;
        return AppServer.ok(null);
    }

    /** The caller's groups, newest first, 20 a page (GroupListBean). */
    private static synchronized JsonElement groups(AppServer.Call call) {
        long uid = Store.uid(call);
        List<JsonObject> mine = new ArrayList<>();
        for (Group group : GROUPS.values()) {
            if (group.members.containsKey(uid)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", group.id);
                item.addProperty("im_group_id", "team" + group.id);
                item.addProperty("group_name", group.name);
                item.addProperty("group_type", group.type);
                item.addProperty("group_avatar", "");
                item.addProperty("owner_uid", group.owner);
                item.addProperty("owner_name", Store.account(group.owner).nick());
                item.addProperty("group_member_num", group.members.size());
                mine.add(0, item);
            }
        }
        int page = Math.max(1, Store.intParam(call, "page", 1));
        JsonObject data = new JsonObject();
        data.add("content", Store.page(mine, page, 20));
        data.addProperty("has_next", mine.size() > page * 20);
        return AppServer.ok(data);
    }

    /** A user named by an IM account ("nim" + uid) or a uid; 0 for a visitor or nobody. */
    static long uidOf(String account) {
        return Store.uidOfKey(account == null ? "" : account.replaceFirst("^nim", ""));
    }

    private static String pair(long a, long b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    private static boolean friends(long a, long b) {
        return FRIENDS.containsKey(pair(a, b));
    }

    /** Whether the user has greeted the other and had no greeting back yet. */
    private static boolean waiting(long from, long to) {
        boolean greeted = false;
        for (JsonObject greet : GREETS) {
            long sender = greet.get("from").getAsLong(), receiver = greet.get("to").getAsLong();
            if (sender == from && receiver == to) {
                greeted = true;
            } else if (sender == to && receiver == from) {
                greeted = false;
            }
        }
        return greeted;
    }

    private static boolean canGreet(long from, long to) {
        return to > 0 && to != from && !friends(from, to) && !waiting(from, to) && !BLACK.contains(to + ">" + from);
    }

    /** Whether the caller may greet the user (GreetCheckWrapper). */
    private static synchronized JsonElement checkGreet(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        long to = uidOf(call.param("to_uid"));
        if (to <= 0) {
            return AppServer.fail(STATUS_BAD, "用户不存在");
        }
        Store.Account other = Store.account(to);
        JsonObject data = new JsonObject();
        data.addProperty("from_acc_id", "nim" + account.uid);
        data.addProperty("from_name", account.nick());
        data.addProperty("to_acc_id", "nim" + to);
        data.addProperty("to_name", other.nick());
        data.addProperty("to_user_key", "user" + to);
        data.addProperty("to_avatar", other.avatar());
        data.addProperty("build_relation", friends(account.uid, to));
        data.addProperty("can_greet", canGreet(account.uid, to));
        return AppServer.ok(data);
    }

    /** A greeting; two users who have greeted each other become friends. */
    private static synchronized JsonElement greet(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        long to = uidOf(call.param("to_uid"));
        String content = call.param("content", "").trim();
        if (content.isEmpty()) {
            return AppServer.fail(STATUS_BAD, "请输入打招呼的内容");
        }
        if (!canGreet(account.uid, to)) {
            return AppServer.fail(STATUS_NOT_ALLOWED, BLACK.contains(to + ">" + account.uid) ? "对方已将你拉黑" : "等待对方回应后再打招呼");
        }
        boolean answered = waiting(to, account.uid);
        JsonObject greet = new JsonObject();
        greet.addProperty("msg_id", String.valueOf(IDS.incrementAndGet()));
        greet.addProperty("from", account.uid);
        greet.addProperty("to", to);
        greet.addProperty("type", Store.intParam(call, "type", 0));
        greet.addProperty("content", content);
        greet.addProperty("time", System.currentTimeMillis());
        greet.addProperty("read", false);
        GREETS.add(greet);
        if (answered) {
            FRIENDS.put(pair(account.uid, to), System.currentTimeMillis());
        }
        JsonObject data = new JsonObject();
        data.addProperty("build_relation", friends(account.uid, to));
        data.addProperty("can_greet", canGreet(account.uid, to));
        data.addProperty("msg_id", greet.get("msg_id").getAsString());
        return AppServer.ok(data);
    }

    /** The greetings between the caller and the user, oldest first (GreetHistoryWrapper). */
    private static synchronized JsonElement greetHistory(AppServer.Call call) {
        long uid = Store.uid(call), other = uidOf(call.param("to_uid"));
        JsonArray history = new JsonArray();
        for (JsonObject greet : GREETS) {
            long from = greet.get("from").getAsLong(), to = greet.get("to").getAsLong();
            if (from == uid && to == other || from == other && to == uid) {
                Store.Account sender = Store.account(from);
                JsonObject item = new JsonObject();
                item.addProperty("msg_id", greet.get("msg_id").getAsString());
                item.addProperty("message_body", greet.get("content").getAsString());
                item.addProperty("type", greet.get("type").getAsInt());
                item.addProperty("uid", String.valueOf(from));
                item.addProperty("name", sender.nick());
                item.addProperty("avatar", sender.avatar());
                history.add(item);
            }
        }
        JsonObject answer = AppServer.ok(null);
        answer.add("data", history);
        return answer;
    }

    /** One row for each user the caller greets with and isn't a friend of, latest first (GreetListWrapper). */
    private static synchronized JsonElement greetList(AppServer.Call call) {
        long uid = Store.uid(call);
        Map<Long, JsonObject> rows = new LinkedHashMap<>();
        for (JsonObject greet : GREETS) {
            long from = greet.get("from").getAsLong(), to = greet.get("to").getAsLong();
            long other = from == uid ? to : to == uid ? from : 0;
            if (other == 0 || friends(uid, other)) {
                continue;
            }
            JsonObject row = rows.remove(other);
            if (row == null) {
                Store.Account account = Store.account(other);
                row = new JsonObject();
                row.addProperty("acc_id", "nim" + other);
                row.addProperty("uid", String.valueOf(other));
                row.addProperty("name", account.nick());
                row.addProperty("avatar", account.avatar());
                row.addProperty("un_read_num", 0);
            }
            row.addProperty("greet_time", greet.get("time").getAsLong());
            row.addProperty("last_msg", greet.get("content").getAsString());
            row.addProperty("initiative", from == uid);
            if (to == uid && !greet.get("read").getAsBoolean()) {
                row.addProperty("un_read_num", row.get("un_read_num").getAsInt() + 1);
            }
            rows.put(other, row);
        }
        List<JsonObject> latest = new ArrayList<>(rows.values());
        java.util.Collections.reverse(latest);
        JsonObject data = paged(call, latest);
        return AppServer.ok(data);
    }

    private static synchronized JsonElement readGreets(AppServer.Call call) {
        long uid = Store.uid(call);
        for (JsonObject greet : GREETS) {
            if (greet.get("to").getAsLong() == uid) {
                greet.addProperty("read", true);
            }
        }
        return AppServer.ok(null);
    }

    /** The caller's relation to a user (FriendsRelationRespBean): who it is and whether it is blocked. */
    private static synchronized JsonElement relation(AppServer.Call call) {
        long uid = Store.uid(call);
        long other = Store.longParam(call, "friend_uid", 0);
        if (other <= 0) {
            other = uidOf(call.param("friend_nim_account_id"));
        }
        if (other <= 0) {
            return AppServer.fail(STATUS_BAD, "用户不存在");
        }
        Store.Account account = Store.account(other);
        JsonObject data = new JsonObject();
        data.addProperty("friend_id", "nim" + other);
        data.addProperty("friend_uid", String.valueOf(other));
        data.addProperty("friend_name", account.nick());
        data.addProperty("friend_avatar", account.avatar());
        data.addProperty("friend_user_key", "user" + other);
        data.addProperty("friend_visitor", 0);
        data.addProperty("black", BLACK.contains(uid + ">" + other));
        return AppServer.ok(data);
    }

    /** Blocking a user keeps its greetings out. */
    private static synchronized JsonElement black(AppServer.Call call, boolean on) {
        long uid = Store.uid(call);
        long other = Store.longParam(call, "friend_uid", 0);
        if (other <= 0) {
            other = uidOf(call.param("friend_nim_account_id"));
        }
        if (uid <= 0 || other <= 0) {
            return AppServer.fail(STATUS_BAD, "用户不存在");
        }
        if (on) {
            BLACK.add(uid + ">" + other);
        } else {
            BLACK.remove(uid + ">" + other);
        }
        return AppServer.ok(null);
    }

    /** The chat list: the caller's friends and groups, the newest first (RecentContactsResultBean). */
    private static synchronized JsonElement contacts(AppServer.Call call) {
        long uid = Store.uid(call);
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, Long> friendship : FRIENDS.entrySet()) {
            String[] both = friendship.getKey().split(":");
            long other = Long.parseLong(both[0]) == uid ? Long.parseLong(both[1]) : Long.parseLong(both[1]) == uid ? Long.parseLong(both[0]) : 0;
            if (other > 0) {
                Store.Account account = Store.account(other);
                JsonObject row = new JsonObject();
                row.addProperty("uid", String.valueOf(other));
                row.addProperty("name", account.nick());
                row.addProperty("avatar", account.avatar());
                row.addProperty("nim_account_id", "nim" + other);
                row.addProperty("friends_type", "FRIENDS");
                row.addProperty("msg_type", "FRIENDS");
                row.addProperty("last_message_time", friendship.getValue());
                rows.add(row);
            }
        }
        for (Group group : GROUPS.values()) {
            Long joined = group.members.get(uid);
            if (joined != null) {
                JsonObject row = new JsonObject();
                row.addProperty("name", group.name);
                row.addProperty("avatar", "");
                row.addProperty("im_group_id", "team" + group.id);
                row.addProperty("group_id", group.id);
                row.addProperty("member_num", group.members.size());
                row.addProperty("group_type", group.type);
                row.addProperty("friends_type", "GROUP");
                row.addProperty("msg_type", "GROUP");
                row.addProperty("last_message_time", joined);
                rows.add(row);
            }
        }
        rows.sort(java.util.Comparator.comparingLong(row -> -row.get("last_message_time").getAsLong()));
        JsonObject data = paged(call, rows);
        data.addProperty("show_secretary", false);
        return AppServer.ok(data);
    }

    /** A post's chat room (ChatRoomHistoryBean.info) with who is in it now and who has ever joined. */
    private static final class Room {
        final JsonObject info = new JsonObject();
        final java.util.Set<String> online = new java.util.LinkedHashSet<>();
        /** user (uid, or the visitor's IM account) -> when it last joined */
        final Map<String, Long> joined = new LinkedHashMap<>();
    }

    /** item id -> its room */
    private static final Map<String, Room> ROOMS = new LinkedHashMap<>();
    /** uid -> the rooms (ids) taken out of its history */
    private static final Map<Long, java.util.Set<Long>> ROOMS_REMOVED = new java.util.HashMap<>();

    private static JsonObject roomStats(Room room) {
        JsonObject stats = new JsonObject();
        stats.addProperty("online_count", room.online.size());
        stats.addProperty("total_count", room.joined.size());
        return stats;
    }

    private static JsonArray roomImages(Room room) {
        JsonArray images = new JsonArray();
        for (String user : room.online) {
            if (images.size() < 3 && !user.startsWith("visitor")) {
                images.add(Store.account(Long.parseLong(user)).avatar());
            }
        }
        return images;
    }

    private static Room roomOf(long roomId) {
        for (Room room : ROOMS.values()) {
            if (room.info.get("id").getAsLong() == roomId) {
                return room;
            }
        }
        return null;
    }

    /**
     * Joins the chat room of a post (the body names item_id, item_image, item_title, post_id,
     * video_tag), made at its first join; a visitor joins under the IM account of its device.
     */
    private static synchronized JsonElement joinRoom(AppServer.Call call, boolean visitor) {
        Store.Account account = visitor ? null : Store.caller(call);
        if (!visitor && account == null) {
            return Store.relogin();
        }
        JsonObject body = call.json();
        String itemId = body.has("item_id") ? body.get("item_id").getAsString() : "";
        if (itemId.isEmpty()) {
            return AppServer.fail(STATUS_BAD, "聊天室不存在");
        }
        Room room = ROOMS.get(itemId);
        if (room == null) {
            room = new Room();
            long id = IDS.incrementAndGet();
            room.info.addProperty("id", id);
            room.info.addProperty("room_id", id);
            room.info.addProperty("item_id", Store.uidOfKey(itemId));
            for (String key : new String[]{"item_image", "item_title"}) {
                room.info.addProperty(key, body.has(key) ? body.get(key).getAsString() : "");
            }
            room.info.addProperty("post_id", body.has("post_id") ? Store.uidOfKey(body.get("post_id").getAsString()) : 0);
            room.info.addProperty("video_tag", body.has("video_tag") ? body.get("video_tag").getAsInt() : 0);
            ROOMS.put(itemId, room);
        }
        JsonObject data = new JsonObject();
        String user;
        if (visitor) {
            JsonObject im = AccountEndpoints.visitorImAccount(call).getAsJsonObject().getAsJsonObject("data");
            if (im == null) {
                return AppServer.fail(STATUS_BAD, "缺少设备号");
            }
            user = im.get("nim_account_id").getAsString();
            data.add("visitor_nim_id", im.get("nim_account_id"));
            data.add("visitor_nim_token", im.get("nim_account_token"));
        } else {
            user = String.valueOf(account.uid);
            ROOMS_REMOVED.getOrDefault(account.uid, new java.util.HashSet<>()).remove(room.info.get("id").getAsLong());
        }
        boolean first = !room.joined.containsKey(user);
        room.online.add(user);
        room.joined.put(user, System.currentTimeMillis());
        data.add("id", room.info.get("id"));
        data.add("room_id", room.info.get("room_id"));
        data.addProperty("first_join_msg", first ? "欢迎加入聊天室" : "");
        data.addProperty("reward_msg", "");
        data.add("stats", roomStats(room));
        data.add("user_images", roomImages(room));
        data.addProperty("identity_label", "");
        return AppServer.ok(data);
    }

    private static synchronized JsonElement leaveRoom(AppServer.Call call) {
        Room room = roomOf(Store.longParam(call, "id", 0));
        if (room == null) {
            return AppServer.fail(STATUS_NO_GROUP, "聊天室不存在");
        }
        room.online.remove(String.valueOf(Store.uid(call)));
        return AppServer.ok(null);
    }

    /** Takes a room out of the caller's history, until the caller joins it again. */
    private static synchronized JsonElement removeRoom(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Room room = roomOf(Store.longParam(call, "id", 0));
        if (room == null || !room.joined.containsKey(String.valueOf(account.uid))) {
            return AppServer.fail(STATUS_NO_GROUP, "聊天室不存在");
        }
        ROOMS_REMOVED.computeIfAbsent(account.uid, k -> new java.util.HashSet<>()).add(room.info.get("id").getAsLong());
        return AppServer.ok(null);
    }

    /** The rooms the caller has joined, the latest joined first (ChatRoomHistoryResultBean). */
    private static synchronized JsonElement roomHistory(AppServer.Call call) {
        long uid = Store.uid(call);
        String user = String.valueOf(uid);
        List<JsonObject> rows = new ArrayList<>();
        for (Room room : ROOMS.values()) {
            if (room.joined.containsKey(user) && !ROOMS_REMOVED.getOrDefault(uid, java.util.Set.of()).contains(room.info.get("id").getAsLong())) {
                JsonObject row = new JsonObject();
                row.add("info", room.info.deepCopy());
                row.add("user_images", roomImages(room));
                row.add("stats", roomStats(room));
                row.addProperty("last_join_time", room.joined.get(user));
                rows.add(row);
            }
        }
        rows.sort(java.util.Comparator.comparingLong(row -> -row.get("last_join_time").getAsLong()));
        JsonObject data = paged(call, rows);
        return AppServer.ok(data);
    }

    /** The room of an item as its entry shows it before joining (ChatRoomSchemaBean); empty before its first join. */
    private static synchronized JsonElement roomSchema(AppServer.Call call) {
        Room room = ROOMS.get(call.param("item_id", ""));
        JsonObject data = new JsonObject();
        data.addProperty("room_id", room == null ? "" : room.info.get("room_id").getAsString());
        data.add("user_images", room == null ? new JsonArray() : roomImages(room));
        data.addProperty("first_join_msg", "");
        data.addProperty("reward_msg", "");
        JsonObject stats = new JsonObject();
        stats.addProperty("online_count", room == null ? 0 : room.online.size());
        stats.addProperty("total_count", room == null ? 0 : room.joined.size());
        data.add("stats", stats);
        return AppServer.ok(data);
    }

    /** The groups a user is in, owned ones first, 10 from the offset (UserProfileResponseBean.GroupList). */
    private static JsonObject groupsOf(long uid, int offset) {
        List<Group> all = new ArrayList<>();
        for (Group group : GROUPS.values()) {
            if (group.members.containsKey(uid)) {
                all.add(group);
            }
        }
        all.sort(java.util.Comparator.comparingInt(group -> group.owner == uid ? 0 : 1));
        JsonArray groups = new JsonArray();
        for (int i = Math.max(0, offset); i < Math.min(all.size(), offset + 10); i++) {
            Group group = all.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", group.id);
            item.addProperty("cover", "");
            item.addProperty("title", group.name);
            item.addProperty("group_type", group.type);
            item.addProperty("im_id", "team" + group.id);
            item.addProperty("member_num", group.members.size());
            item.addProperty("is_owner", group.owner == uid);
            groups.add(item);
        }
        JsonObject list = new JsonObject();
        list.add("groups", groups);
        list.addProperty("has_next", all.size() > offset + 10);
        list.addProperty("group_flag", 0);
        list.addProperty("group_offset", Math.min(all.size(), offset + 10));
        return list;
    }

    /** A user's card (UserProfileResponseBean; the caller's own when no user is named): who they are, the follows between the two, their groups. */
    private static synchronized JsonElement userCard(AppServer.Call call) {
        long viewer = Store.uid(call);
        long uid = Store.longParam(call, "h_uid", 0);
        if (uid <= 0) {
            uid = Store.uidOfKey(call.param("h_user_key"));
        }
        if (uid <= 0 && call.param("h_user_key") == null) {
            uid = viewer;
        }
        if (uid <= 0) {
            return AppServer.fail(STATUS_BAD, "用户不存在");
        }
        Map<String, java.util.Set<String>> follows = FeedCommentEndpoints.follows();
        boolean following = follows.getOrDefault(String.valueOf(viewer), java.util.Set.of()).contains("user" + uid);
        boolean followed = follows.getOrDefault(String.valueOf(uid), java.util.Set.of()).contains("user" + viewer);
        int fans = 0;
        for (java.util.Set<String> keys : follows.values()) {
            fans += keys.contains("user" + uid) ? 1 : 0;
        }
        Store.Account account = Store.account(uid);
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("user_key", "user" + uid);
        data.addProperty("nick", account.nick());
        data.addProperty("sex", account.profile.get("sex").getAsInt());
        data.addProperty("avatar", account.avatar());
        data.addProperty("nim_id", "nim" + uid);
        data.addProperty("tags", account.profile.has("tags") ? account.profile.get("tags").getAsString() : "");
        data.addProperty("hidden_age", account.profile.has("hidden_age") && account.profile.get("hidden_age").getAsBoolean());
        data.addProperty("follow_status", (following ? 1 : 0) + (followed ? 2 : 0));
        data.addProperty("fans_num", fans);
        data.addProperty("follow_num", follows.getOrDefault(String.valueOf(uid), java.util.Set.of()).size());
        data.add("groups", groupsOf(uid, 0));
        return AppServer.ok(data);
    }

    /** A request to join a group (GroupMsgHelperData): status "VERIFYING" waiting, "ENABLE" agreed, "REFUSE" refused (as its screens read it). */
    private static JsonObject application(long id, Group group, long uid, String reason) {
        Store.Account account = Store.account(uid);
        JsonObject apply = new JsonObject();
        apply.addProperty("id", id);
        apply.addProperty("apply_uid", uid);
        apply.addProperty("apply_nick_name", account.nick());
        apply.addProperty("apply_avatar", account.avatar());
        apply.addProperty("apply_reason", reason);
        apply.addProperty("group_id", group.id);
        apply.addProperty("group_name", group.name);
        apply.addProperty("group_avatar", "");
        apply.addProperty("status", "VERIFYING");
        apply.addProperty("create_time", System.currentTimeMillis());
        return apply;
    }

    /** Asks the owner to let the caller in; the owner answers through the group helper. */
    private static synchronized JsonElement applyToJoin(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Group group = group(call);
        if (group.members.containsKey(account.uid)) {
            return AppServer.fail(STATUS_ALREADY, "你已在群中");
        }
        for (JsonObject apply : APPLICATIONS) {
            if (apply.get("group_id").getAsLong() == group.id && apply.get("apply_uid").getAsLong() == account.uid
                    && apply.get("status").getAsString().equals("VERIFYING")) {
                return AppServer.fail(STATUS_ALREADY, "已申请，等待群主审核");
            }
        }
        APPLICATIONS.add(application(IDS.incrementAndGet(), group, account.uid, call.param("apply_reason", "")));
        return AppServer.ok(null);
    }

    /**
     * The group helper (GroupMsgHelperDataBean): the requests to join the groups the caller owns,
     * newest first; RED_POINT tells whether one came after "timestamp", MSG_LIST pages them by 20.
     */
    private static synchronized JsonElement joinRequests(AppServer.Call call) {
        long uid = Store.uid(call);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject apply : APPLICATIONS) {
            Group group = GROUPS.get(apply.get("group_id").getAsLong());
            if (group != null && group.owner == uid) {
                mine.add(0, apply);
            }
        }
        long since = Store.longParam(call, "timestamp", 0);
        boolean fresh = false;
        for (JsonObject apply : mine) {
            fresh |= apply.get("status").getAsString().equals("VERIFYING") && apply.get("create_time").getAsLong() > since;
        }
        int page = Math.max(1, Store.intParam(call, "page", 1)), size = Math.max(1, Store.intParam(call, "size", 20));
        JsonObject data = new JsonObject();
        data.addProperty("have_new_msg", fresh);
        data.addProperty("show_group_helper", !mine.isEmpty());
        if ("MSG_LIST".equals(call.param("type"))) {
            data.add("verify_msg_list", Store.page(mine, page, size));
            data.addProperty("have_next_message", mine.size() > page * size);
        }
        return AppServer.ok(data);
    }

    /** The owner agrees ("ENABLE") or refuses ("REFUSE") the request whose id ends the path. */
    private static synchronized JsonElement verifyJoin(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        long id = Store.uidOfKey(call.path.substring(call.path.lastIndexOf('/') + 1));
        String status = call.param("status", "");
        for (JsonObject apply : APPLICATIONS) {
            if (apply.get("id").getAsLong() != id) {
                continue;
            }
            Group group = GROUPS.get(apply.get("group_id").getAsLong());
            if (group == null) {
                return AppServer.fail(STATUS_NO_GROUP, "群不存在");
            }
            if (group.owner != account.uid) {
                return AppServer.fail(STATUS_NOT_ALLOWED, "只有群主可以审核");
            }
            if (!apply.get("status").getAsString().equals("VERIFYING")) {
                return AppServer.fail(STATUS_ALREADY, "该申请已处理");
            }
            if (!status.equals("ENABLE") && !status.equals("REFUSE")) {
                return AppServer.fail(STATUS_BAD, "请选择同意或拒绝");
            }
            apply.addProperty("status", status);
            apply.addProperty("verify_uid", account.uid);
            apply.addProperty("verify_nick_name", account.nick());
            apply.addProperty("verify_time", System.currentTimeMillis());
            if (status.equals("ENABLE")) {
                group.members.putIfAbsent(apply.get("apply_uid").getAsLong(), System.currentTimeMillis());
            }
            return AppServer.ok(apply.deepCopy());
        }
        return AppServer.fail(STATUS_BAD, "申请不存在");
    }

    /** Groups the caller isn't in and that their owners let be recommended, the biggest first (GroupRecommendResultBean). */
    private static synchronized JsonElement recommendGroups(AppServer.Call call) {
        long uid = Store.uid(call);
        List<Group> others = new ArrayList<>();
        for (Group group : GROUPS.values()) {
            if (!group.members.containsKey(uid) && group.recommend) {
                others.add(group);
            }
        }
        others.sort(java.util.Comparator.comparingInt(group -> -group.members.size()));
        JsonArray list = new JsonArray();
        for (Group group : others.subList(0, Math.min(10, others.size()))) {
            JsonObject item = new JsonObject();
            item.addProperty("group_id", group.id);
            item.addProperty("group_name", group.name);
            item.addProperty("group_avatar", "");
            item.addProperty("im_group_id", "team" + group.id);
            item.addProperty("group_type", group.type);
            item.addProperty("group_member_num", group.members.size());
            item.addProperty("desc", group.members.size() + "人");
            list.add(item);
        }
        JsonObject answer = AppServer.ok(null);
        answer.add("data", list);
        return answer;
    }

    /** The labels a local group can carry (LocalGroupTagBean): id, key, name. */
    private static final String[][] LOCAL_TAGS = {
            {"1", "food", "美食"}, {"2", "sport", "运动"}, {"3", "parent", "亲子"}, {"4", "pet", "宠物"}, {"5", "trade", "二手"}};

    private static JsonArray localTags() {
        JsonArray tags = new JsonArray();
        for (String[] tag : LOCAL_TAGS) {
            JsonObject bean = new JsonObject();
            bean.addProperty("id", Long.parseLong(tag[0]));
            bean.addProperty("tag_key", tag[1]);
            bean.addProperty("tag_name", tag[2]);
            bean.addProperty("leaf", true);
            bean.addProperty("order", Integer.parseInt(tag[0]));
            tags.add(bean);
        }
        return tags;
    }

    /** Whether the caller may create a local group now (LocalGroupCheckBean); error_body says why not. */
    private static synchronized JsonElement checkLocalGroup(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonObject data = new JsonObject();
        data.addProperty("top_content", "创建一个附近的兴趣群");
        data.addProperty("group_explain", "群名和标签让附近的人找到你的群");
        data.add("tags", localTags());
        if (owned(account.uid) >= MAX_OWNED) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "每人最多创建" + MAX_OWNED + "个群");
            error.addProperty("button_text", "知道了");
            error.addProperty("button_url", "");
            error.addProperty("reason", "max_owned");
            data.add("error_body", error);
        }
        return AppServer.ok(data);
    }

    /** A local group: name, label_ids (comma-separated), and its place in the JSON body. */
    private static synchronized JsonElement createLocalGroup(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String name = call.param("name", "").trim();
        if (name.isEmpty()) {
            return AppServer.fail(STATUS_BAD, "请输入群名");
        }
        if (owned(account.uid) >= MAX_OWNED) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "每人最多创建" + MAX_OWNED + "个群");
        }
        Group group = new Group(IDS.incrementAndGet(), account.uid, name, "COMMUNICATE_GROUP");
        group.labels = call.param("label_ids", "");
        JsonObject place = call.json();
        group.address = place.has("city_name") ? place.get("city_name").getAsString() : "";
        GROUPS.put(group.id, group);
        return AppServer.ok(info(group, account.uid));
    }

    /** The local groups of a label (its tag_key; every label for another key), the biggest first (LocalGroupWrapper). */
    private static synchronized JsonElement localGroups(AppServer.Call call) {
        long uid = Store.uid(call);
        String tagId = "";
        for (String[] tag : LOCAL_TAGS) {
            tagId = tag[1].equals(call.param("tag_key")) ? tag[0] : tagId;
        }
        List<JsonObject> found = new ArrayList<>();
        List<Group> local = new ArrayList<>();
        for (Group group : GROUPS.values()) {
            if (group.labels != null && (tagId.isEmpty() || List.of(group.labels.split(",")).contains(tagId))) {
                local.add(group);
            }
        }
        local.sort(java.util.Comparator.comparingInt(group -> -group.members.size()));
        for (Group group : local) {
            JsonObject item = new JsonObject();
            item.addProperty("id", group.id);
            item.addProperty("name", group.name);
            item.addProperty("avatar", "");
            item.addProperty("desc", group.address);
            item.addProperty("group_type", group.type);
            item.addProperty("communicate_group_type", "LOCAL");
            item.addProperty("im_group_id", "team" + group.id);
            item.addProperty("already_join", group.members.containsKey(uid));
            item.addProperty("staff_num", group.members.size());
            String first = group.labels.split(",")[0];
            for (String[] tag : LOCAL_TAGS) {
                if (tag[0].equals(first)) {
                    item.addProperty("tag_id", Integer.parseInt(tag[0]));
                    item.addProperty("tag_name", tag[2]);
                    item.addProperty("label", tag[2]);
                }
            }
            found.add(item);
        }
        int page = Math.max(1, Store.intParam(call, "page", 1)), size = Math.max(1, Store.intParam(call, "size", 20));
        JsonObject data = new JsonObject();
        data.add("group_list", Store.page(found, page, size));
        data.add("local_group_tags", localTags());
        data.addProperty("has_next", found.size() > page * size);
        return AppServer.ok(data);
    }

    /** The caller names members of a room in a message (to_uid_list, comma-separated); each gets a notice. */
    private static synchronized JsonElement mention(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Room room = roomOf(Store.longParam(call, "id", 0));
        if (room == null) {
            return AppServer.fail(STATUS_NO_GROUP, "聊天室不存在");
        }
        for (String to : call.param("to_uid_list", "").split(",")) {
            long uid = Store.uidOfKey(to.trim());
            if (uid <= 0 || uid == account.uid) {
                continue;
            }
            JsonObject notice = new JsonObject();
            notice.addProperty("to", uid);
            notice.addProperty("uid", account.uid);
            notice.addProperty("nick", account.nick());
            notice.addProperty("avatar", account.avatar());
            notice.addProperty("title", account.nick() + "在聊天室@了你");
            notice.addProperty("content", call.param("msg", ""));
            notice.addProperty("at_time", System.currentTimeMillis());
            for (String key : new String[]{"room_id", "item_id", "item_image", "item_title", "post_id"}) {
                notice.add(key, room.info.get(key));
            }
            notice.add("im_room_id", room.info.get("room_id"));
            MENTIONS.add(notice);
        }
        return AppServer.ok(null);
    }

    private static List<JsonObject> mentionsOf(long uid) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject notice : MENTIONS) {
            if (notice.get("to").getAsLong() == uid) {
                JsonObject copy = notice.deepCopy();
                copy.remove("to");
                mine.add(0, copy);
            }
        }
        return mine;
    }

    /** The caller's @ notices, newest first (NoticeAtListResultBean). */
    private static synchronized JsonElement mentionList(AppServer.Call call) {
        List<JsonObject> mine = mentionsOf(Store.uid(call));
        JsonObject data = paged(call, mine);
        return AppServer.ok(data);
    }

    /** The newest @ notice as a message-centre row (NoticeCombineBean), or null when there is none. */
    private static JsonObject newestMention(long uid, long after) {
        List<JsonObject> mine = mentionsOf(uid);
        if (mine.isEmpty() || mine.get(0).get("at_time").getAsLong() <= after) {
            return null;
        }
        JsonObject newest = mine.get(0), row = new JsonObject();
        row.addProperty("notice_type", "AT");
        row.add("uid", newest.get("uid"));
        row.add("name", newest.get("nick"));
        row.add("avatar", newest.get("avatar"));
        row.add("title", newest.get("title"));
        row.add("content", newest.get("content"));
        row.add("notice_time", newest.get("at_time"));
        return row;
    }

    private static synchronized JsonElement noticeRedPoint(AppServer.Call call) {
        JsonObject row = newestMention(Store.uid(call), Store.longParam(call, "time", 0));
        return row == null ? AppServer.ok(null) : AppServer.ok(row);
    }

    private static synchronized JsonElement noticeRows(AppServer.Call call) {
        JsonObject row = newestMention(Store.uid(call), 0), tip = ChatPlacesEndpoints.newestTip(Store.uid(call));
        JsonArray rows = new JsonArray();
        if (row != null) {
            rows.add(row);
        }
        if (tip != null) {
            rows.add(tip);
        }
        JsonObject answer = AppServer.ok(null);
        answer.add("data", rows);
        return answer;
    }

    /** The greetings row of the message centre (MessageGreetBean): the unread ones and the newest. */
    private static synchronized JsonElement greetSummary(AppServer.Call call) {
        long uid = Store.uid(call);
        JsonObject data = new JsonObject();
        int unread = 0;
        for (JsonObject greet : GREETS) {
            if (greet.get("to").getAsLong() == uid) {
                Store.Account sender = Store.account(greet.get("from").getAsLong());
                unread += greet.get("read").getAsBoolean() ? 0 : 1;
                data.addProperty("content", sender.nick() + "：" + greet.get("content").getAsString());
                data.addProperty("avatar", sender.avatar());
            }
        }
        data.addProperty("title", "打招呼");
        data.addProperty("num", unread);
        return AppServer.ok(data);
    }

    /** The owner makes a member an admin, or takes that back. */
    private static synchronized JsonElement manager(AppServer.Call call, boolean add) {
        Store.Account account = Store.signedIn(call);
        Group group = group(call);
        long member = Store.longParam(call, "member_uid", 0);
        if (group.owner != account.uid) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "只有群主可以设置管理员");
        }
        if (member == group.owner || !group.members.containsKey(member)) {
            return AppServer.fail(STATUS_BAD, "该用户不在群中");
        }
        if (add) {
            group.admins.add(member);
        } else {
            group.admins.remove(member);
        }
        return AppServer.ok(null);
    }

    /** The owner or an admin mutes a member ("to" 1) or lets them speak again ("to" 0). */
    private static synchronized JsonElement mute(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Group group = group(call);
        long member = Store.longParam(call, "member_uid", 0);
        if (!canManage(group, account.uid, member)) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "没有权限");
        }
        if (!group.members.containsKey(member)) {
            return AppServer.fail(STATUS_BAD, "该用户不在群中");
        }
        if (Store.intParam(call, "to", 0) == 1) {
            group.muted.add(member);
        } else {
            group.muted.remove(member);
        }
        return AppServer.ok(null);
    }

    /** The owner dissolves the group; a member takes it off their list by leaving. */
    private static synchronized JsonElement removeGroup(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Group group = GROUPS.get(Store.longParam(call, "group_id", 0));
        if (group == null || !group.members.containsKey(account.uid)) {
            return AppServer.fail(STATUS_NO_GROUP, "群不存在");
        }
        if (group.owner == account.uid) {
            GROUPS.remove(group.id);
        } else {
            group.members.remove(account.uid);
            group.admins.remove(account.uid);
        }
        return AppServer.ok(null);
    }

    /** The code that invites to a group, one a group (GroupShareCodeBean's data). */
    private static synchronized JsonElement shareCode(AppServer.Call call) {
        Group group = GROUPS.get(Store.longParam(call, "gid", 0));
        if (group == null) {
            return AppServer.fail(STATUS_NO_GROUP, "群不存在");
        }
        if (!group.members.containsKey(Store.uid(call))) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "你不在该群中");
        }
        JsonObject answer = AppServer.ok(null);
        answer.addProperty("data", "G" + Long.toString(group.id * 7919 + 1000, 36).toUpperCase());
        return answer;
    }

    /** A local group's settings (TeamSettingsResult), which its owner may change. */
    private static JsonObject settings(Group group, long viewer) {
        boolean owner = group.owner == viewer;
        JsonObject data = new JsonObject();
        data.addProperty("name", group.name);
        data.addProperty("intro", group.intro);
        data.addProperty("location", group.address);
        data.addProperty("recommend", group.recommend);
        data.addProperty("modify_name", owner);
        data.addProperty("modify_intro", owner);
        data.addProperty("modify_location", owner);
        for (String key : new String[]{"modify_name_desc", "modify_intro_desc", "modify_location_desc"}) {
            data.addProperty(key, owner ? "" : "只有群主可以修改");
        }
        return data;
    }

    private static synchronized JsonElement localSettings(AppServer.Call call) {
        Group group = GROUPS.get(Store.longParam(call, "group_id", 0));
        if (group == null || group.labels == null) {
            return AppServer.fail(STATUS_NO_GROUP, "群不存在");
        }
        return AppServer.ok(settings(group, Store.uid(call)));
    }

    /** The owner changes the name, intro, whether it is recommended, and its place ("wrapper"), as the body says. */
    private static synchronized JsonElement updateLocalGroup(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Group group = GROUPS.get(Store.longParam(call, "group_id", 0));
        if (group == null || group.labels == null) {
            return AppServer.fail(STATUS_NO_GROUP, "群不存在");
        }
        if (group.owner != account.uid) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "只有群主可以修改");
        }
        JsonObject body = call.json();
        // An empty name or intro is one the owner leaves as it is.
        String name = body.has("name") ? body.get("name").getAsString().trim() : "";
        group.name = name.isEmpty() ? group.name : name;
        String intro = body.has("intro") ? body.get("intro").getAsString() : "";
        group.intro = intro.isEmpty() ? group.intro : intro;
        group.recommend = body.has("recommend") ? body.get("recommend").getAsBoolean() : group.recommend;
        if (body.has("wrapper") && body.getAsJsonObject("wrapper").has("city_name")) {
            group.address = body.getAsJsonObject("wrapper").get("city_name").getAsString();
        }
        return AppServer.ok(settings(group, account.uid));
    }

    /** The owner or an admin posts the group's notice, which its home then shows. */
    private static synchronized JsonElement publishNotice(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Group group = group(call);
        if (group.owner != account.uid && !group.admins.contains(account.uid)) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "只有群主和管理员可以发公告");
        }
        group.notice = call.param("notice_text", "");
        group.noticeDate = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
        return AppServer.ok(null);
    }

    /** The share card of a group (TeamShareResultBean). */
    private static synchronized JsonElement groupCard(AppServer.Call call) {
        Group group = group(call);
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(group.id));
        data.addProperty("avatar", "");
        data.addProperty("im_group_id", "team" + group.id);
        data.addProperty("name", group.name);
        data.addProperty("intro", group.intro);
        data.addProperty("share_link", "https://h5.app.example/group.html?group_id=" + group.id);
        data.addProperty("qr_code_link", "https://h5.app.example/group.html?group_id=" + group.id);
        return AppServer.ok(data);
    }

    /** How many members were active this week, and the share of women among those who gave their sex. */
    private static synchronized JsonElement groupStatistics(AppServer.Call call) {
        Group group = group(call);
        long weekAgo = System.currentTimeMillis() - 7 * 86_400_000L;
        int active = 0, women = 0, known = 0;
        for (Map.Entry<Long, Long> member : group.members.entrySet()) {
            active += member.getValue() >= weekAgo ? 1 : 0;
            int sex = Store.account(member.getKey()).profile.get("sex").getAsInt();
            known += sex == 1 || sex == 2 ? 1 : 0;
            women += sex == 2 ? 1 : 0;
        }
        JsonObject data = new JsonObject();
        data.addProperty("active_num", String.valueOf(active));
        data.addProperty("female_ratio", known == 0 ? "0%" : women * 100 / known + "%");
        return AppServer.ok(data);
    }

    /** A report or an appeal is kept for the people who review them; nothing changes at once. */
    private static synchronized JsonElement report(AppServer.Call call) {
        Map<String, String> report = new LinkedHashMap<>(call.params);
        for (String common : new String[]{"app_key", "app_ts", "devid", "os", "os_version", "ver_code", "ver_name", "channel",
                "model", "app_sign"}) {
            report.remove(common);
        }
        report.put("path", call.path);
        REPORTS.add(report);
        return AppServer.ok(null);
    }

    /** "lon,lat" as the app writes places; null when it isn't one. */
    private static double[] place(JsonObject body, String key) {
        try {
            String[] parts = body.get(key).getAsString().split(",");
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Metres between two "lon,lat" places. */
    private static double metres(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]), lat2 = Math.toRadians(b[1]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    private static Group crewOf(long uid) {
        for (Group group : GROUPS.values()) {
            if (group.type.equals("POI_GROUP") && group.members.containsKey(uid)) {
                return group;
            }
        }
        return null;
    }

    /**
     * The crews near the caller's place (the body: poi_id, poi_location, user_location, ...), nearest first,
     * "p_index" from 1 of "p_size"; one whose place is the caller's poi is joined at once. A caller who
     * is in a crew already is told so (in_poi).
     */
    private static synchronized JsonElement nearCrews(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonObject body = call.json();
        JsonObject data = new JsonObject();
        data.add("crews", new JsonArray());
        if (crewOf(account.uid) != null) {
            data.addProperty("in_poi", true);
            return AppServer.ok(data);
        }
        String poiId = body.has("poi_id") ? body.get("poi_id").getAsString() : "";
        double[] here = place(body, "user_location");
        if (here != null) {
            SEEN.put(account.uid, here);
        }
        List<Group> near = new ArrayList<>();
        for (Group group : GROUPS.values()) {
            if (!group.type.equals("POI_GROUP")) {
                continue;
            }
            if (!poiId.isEmpty() && poiId.equals(group.poiId)) {
                group.members.put(account.uid, System.currentTimeMillis());
                data.add("joined", info(group, account.uid));
                return AppServer.ok(data);
            }
            if (here != null && group.place != null && metres(here, group.place) <= NEAR_METRES) {
                near.add(group);
            }
        }
        return AppServer.ok(crewPage(call, here, near));
    }

    /** A page of the crews ("p_index" from 1 of "p_size"), nearest the place first (PoiTeamListBean). */
    private static JsonObject crewPage(AppServer.Call call, double[] here, List<Group> near) {
        near.sort(java.util.Comparator.comparingDouble(group -> metres(here, group.place)));
        int page = Math.max(1, Store.intParam(call, "p_index", 1)), size = Math.max(1, Store.intParam(call, "p_size", 10));
        JsonObject data = new JsonObject();
        JsonArray crews = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(near.size(), page * size); i++) {
            crews.add(crewRow(near.get(i)));
        }
        data.add("crews", crews);
        data.addProperty("total", near.size());
        data.addProperty("in_poi", false);
        return data;
    }

    /** A crew as PoiTeam reads one. */
    private static JsonObject crewRow(Group group) {
        JsonObject crew = new JsonObject();
        crew.addProperty("group_id", String.valueOf(group.id));
        crew.addProperty("name", group.name);
        crew.addProperty("desc", group.address);
        crew.addProperty("avatar", "");
        crew.addProperty("staff_num", group.members.size());
        crew.addProperty("lon", group.place == null ? 0 : group.place[0]);
        crew.addProperty("lat", group.place == null ? 0 : group.place[1]);
        return crew;
    }

    /** A square's area with the crews made in it, newest first, "page" from 1 of "size" (SquareLocalInfoBean). */
    private static synchronized JsonElement squareCrews(AppServer.Call call) {
        Group square = group(call);
        List<JsonObject> crews = new ArrayList<>();
        for (Group group : GROUPS.values()) {
            if (group.type.equals("POI_GROUP") && !square.adCode.isEmpty() && square.adCode.equals(group.adCode)) {
                crews.add(0, crewRow(group));
            }
        }
        JsonObject data = paged(call, crews);
        data.add("crews", data.remove("content"));
        data.addProperty("city", square.city);
        data.addProperty("district", square.district);
        data.addProperty("head_img_url", "");
        data.addProperty("jump_url", "");
        data.add("icons", new JsonArray());
        return AppServer.ok(data);
    }

    /** uid -> the place ("lon,lat" read) it last looked for crews near */
    private static final Map<Long, double[]> SEEN = new java.util.HashMap<>();
    /** "group id:uid" of each one asked into a crew */
    private static final java.util.Set<String> CREW_INVITES = new java.util.HashSet<>();
    /** The status a person asked into the crew already has in the list of people near. */
    static final int STATUS_INVITED = 258;

    /**
     * The people near a crew (PoiNearbyMembersBean): those in no crew who last looked for crews within
     * NEAR_METRES of its place, nearest first, "p_index" from 1 of "p_size"; for its members only.
     */
    private static synchronized JsonElement nearPeople(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Group crew = group(call);
        if (!crew.type.equals("POI_GROUP") || !crew.members.containsKey(account.uid)) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "你不在该小队中");
        }
        List<Long> near = new ArrayList<>();
        for (Map.Entry<Long, double[]> seen : SEEN.entrySet()) {
            if (seen.getKey() != account.uid && crewOf(seen.getKey()) == null && metres(seen.getValue(), crew.place) <= NEAR_METRES) {
                near.add(seen.getKey());
            }
        }
        near.sort(java.util.Comparator.comparingDouble(uid -> metres(SEEN.get(uid), crew.place)));
        List<JsonObject> people = new ArrayList<>();
        for (long uid : near) {
            Store.Account person = Store.account(uid);
            JsonObject row = new JsonObject();
            row.addProperty("uid", String.valueOf(uid));
            row.addProperty("name", person.nick());
            row.addProperty("avatar", person.avatar());
            row.addProperty("sex", person.profile.get("sex").getAsInt());
            row.addProperty("distance", Math.round(metres(SEEN.get(uid), crew.place)) + "米");
            row.addProperty("status", CREW_INVITES.contains(crew.id + ":" + uid) ? STATUS_INVITED : 0);
            people.add(row);
        }
        int page = Math.max(1, Store.intParam(call, "p_index", 1)), size = Math.max(1, Store.intParam(call, "p_size", 20));
        JsonObject data = new JsonObject();
        data.addProperty("size", crew.members.size());
        data.addProperty("name", crew.name);
        data.addProperty("avatar", "");
        data.add("content", Store.page(people, page, size));
        data.addProperty("has_next", people.size() > page * size);
        return AppServer.ok(data);
    }

    /** A crew member asks someone in no crew ("invite_uid") into it. */
    private static synchronized JsonElement inviteToCrew(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        Group crew = group(call);
        long invited = Store.longParam(call, "invite_uid", 0);
        if (!crew.type.equals("POI_GROUP") || !crew.members.containsKey(account.uid)) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "你不在该小队中");
        }
        if (invited <= 0 || crewOf(invited) != null) {
            return AppServer.fail(STATUS_ALREADY, "对方已加入小队");
        }
        CREW_INVITES.add(crew.id + ":" + invited);
        return AppServer.ok(null);
    }

    /** Every crew, nearest the caller's "lat"/"lon" first; a caller in a crew already is told so (in_poi). */
    private static synchronized JsonElement distCrews(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        if (crewOf(account.uid) != null) {
            JsonObject data = new JsonObject();
            data.add("crews", new JsonArray());
            data.addProperty("in_poi", true);
            return AppServer.ok(data);
        }
        double[] here = {Double.parseDouble(call.param("lon", "0")), Double.parseDouble(call.param("lat", "0"))};
        List<Group> all = new ArrayList<>();
        for (Group group : GROUPS.values()) {
            if (group.type.equals("POI_GROUP") && group.place != null) {
                all.add(group);
            }
        }
        return AppServer.ok(crewPage(call, here, all));
    }

    /**
     * Makes a crew at the body's poi and joins the caller to it. A crew there already is offered
     * instead (8505, with its home); a caller in another crew is asked first (8510), and with
     * "confirm" leaves that crew for the new one.
     */
    private static synchronized JsonElement confirmCrew(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonObject body = call.json();
        String poiId = body.has("poi_id") ? body.get("poi_id").getAsString() : "";
        for (Group group : GROUPS.values()) {
            if (group.type.equals("POI_GROUP") && !poiId.isEmpty() && poiId.equals(group.poiId)) {
                JsonObject answer = AppServer.fail(STATUS_CREW_THERE, "当前小队已经有人创建过了");
                JsonObject data = new JsonObject();
                data.add("group_info", info(group, account.uid));
                answer.add("data", data);
                return answer;
            }
        }
        Group current = crewOf(account.uid);
        if (current != null) {
            if (!body.has("confirm") || !body.get("confirm").getAsBoolean()) {
                return AppServer.fail(STATUS_IN_CREW, "你已加入小队");
            }
            current.members.remove(account.uid);
            current.admins.remove(account.uid);
            if (current.members.isEmpty()) {
                GROUPS.remove(current.id);
            }
        }
        AppServer.Call create = new AppServer.Call(call.method, call.host, BASE + "poicrew/new/staff", call.body);
        create.params.putAll(call.params);
        return joinCrew(create);
    }

    /**
     * Joins the crew whose id ends ".../poicrew/{id}/staff"; with a name that is no crew's id, makes a
     * crew at the body's poi (its name, place and id) and joins it. One crew at a time.
     */
    private static synchronized JsonElement joinCrew(AppServer.Call call) {
        if (!call.path.endsWith("/staff")) {
            return AppServer.fail(404, "没有这个接口");
        }
        Store.Account account = Store.signedIn(call);
        if (crewOf(account.uid) != null) {
            return AppServer.fail(STATUS_ALREADY, "你已加入小队");
        }
        String[] parts = call.path.split("/");
        String named = parts.length >= 2 ? parts[parts.length - 2] : "";
        Group group = named.matches("\\d+") ? GROUPS.get(Long.parseLong(named)) : null;
        if (group != null && !group.type.equals("POI_GROUP")) {
            return AppServer.fail(STATUS_NO_GROUP, "小队不存在");
        }
        if (group == null) {
            JsonObject body = call.json();
            String name = "";
            for (String key : new String[]{"poi_name", "form_address", "city_name"}) {
                if (name.isEmpty() && body.has(key)) {
                    name = body.get(key).getAsString();
                }
            }
            group = new Group(IDS.incrementAndGet(), account.uid, (name.isEmpty() ? "附近" : name) + "小队", "POI_GROUP");
            group.place = place(body, "poi_location") != null ? place(body, "poi_location") : place(body, "user_location");
            group.poiId = body.has("poi_id") ? body.get("poi_id").getAsString() : "";
            group.adCode = body.has("ad_code") ? body.get("ad_code").getAsString() : "";
            group.address = body.has("form_address") ? body.get("form_address").getAsString() : "";
            GROUPS.put(group.id, group);
        }
        group.members.putIfAbsent(account.uid, System.currentTimeMillis());
        JsonObject data = new JsonObject();
        data.addProperty("can_join", "1");
        data.addProperty("guide", false);
        data.add("group_info", info(group, account.uid));
        return AppServer.ok(data);
    }

    /** The caller's friends (those it has greeted back and forth), the latest friends first. */
    private static List<Long> friendsOf(long uid) {
        List<Long> friends = new ArrayList<>();
        for (String pair : FRIENDS.keySet()) {
            String[] both = pair.split(":");
            long a = Long.parseLong(both[0]), b = Long.parseLong(both[1]);
            if (a == uid || b == uid) {
                friends.add(0, a == uid ? b : a);
            }
        }
        return friends;
    }

    /** A friend to invite (GroupInviteFriendData): status 1 once in the group, else 0. */
    private static JsonObject invitee(long uid, Group group) {
        Store.Account account = Store.account(uid);
        JsonObject friend = new JsonObject();
        friend.addProperty("servant_uid", uid);
        friend.addProperty("servant_name", account.nick());
        friend.addProperty("servant_avatar", account.avatar());
        friend.addProperty("servant_type", "FRIENDS");
        friend.addProperty("status", group != null && group.members.containsKey(uid) ? 1 : 0);
        return friend;
    }

    /** The friends to pick from when creating a group. */
    private static synchronized JsonElement createFriends(AppServer.Call call) {
        JsonArray list = new JsonArray();
        for (long friend : friendsOf(Store.uid(call))) {
            list.add(invitee(friend, null));
        }
        JsonObject answer = AppServer.ok(null);
        answer.add("data", list);
        return answer;
    }

    /** A page of friends to invite; with a group, those in it are marked (GroupInviteFriendAddDataBean). */
    private static synchronized JsonElement inviteFriends(AppServer.Call call) {
        Group group = GROUPS.get(Store.longParam(call, "group_id", 0));
        List<JsonObject> all = new ArrayList<>();
        int inGroup = 0;
        for (long friend : friendsOf(Store.uid(call))) {
            JsonObject invitee = invitee(friend, group);
            inGroup += invitee.get("status").getAsInt();
            all.add(invitee);
        }
        int page = Math.max(1, Store.intParam(call, "page", 1));
        JsonObject data = new JsonObject();
        data.add("list", Store.page(all, page, 20));
        data.addProperty("has_next", all.size() > page * 20);
        data.addProperty("has_invite_num", inGroup);
        return AppServer.ok(data);
    }

    /** Joins the chat room of a question that PublishingEndpoints keeps (JoinQaChatRoomWrapper). */
    private static synchronized JsonElement joinQuestionRoom(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String questionId = call.param("question_id", "");
        JsonObject question;
        synchronized (PublishingEndpoints.class) {
            question = PublishingEndpoints.questions.get(questionId);
            question = question == null ? null : question.deepCopy();
        }
        if (question == null) {
            return AppServer.fail(STATUS_NO_GROUP, "问题不存在");
        }
        Room room = ROOMS.get("qa:" + questionId);
        if (room == null) {
            room = new Room();
            long id = IDS.incrementAndGet();
            room.info.addProperty("id", id);
            room.info.addProperty("room_id", id);
            room.info.addProperty("item_id", 0);
            room.info.addProperty("item_image", "");
            room.info.addProperty("item_title", PublishingEndpoints.string(question, "title"));
            room.info.addProperty("post_id", 0);
            room.info.addProperty("video_tag", 0);
            ROOMS.put("qa:" + questionId, room);
        }
        room.online.add(String.valueOf(account.uid));
        room.joined.put(String.valueOf(account.uid), System.currentTimeMillis());
        JsonObject data = new JsonObject();
        data.addProperty("id", room.info.get("id").getAsString());
        data.addProperty("room_id", room.info.get("room_id").getAsLong());
        data.addProperty("question_id", questionId);
        data.addProperty("title", PublishingEndpoints.string(question, "title"));
        data.addProperty("content", PublishingEndpoints.string(question, "content"));
        data.addProperty("close_notice", "");
        return AppServer.ok(data);
    }
}
