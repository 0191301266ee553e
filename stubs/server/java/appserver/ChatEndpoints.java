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
 * The chat groups: creating one (its creator owns it, the friends named join it), its home (GroupInfo,
 * with the caller's place in it), its members a page at a time, joining, being added by a member,
 * leaving, being removed by the owner, renaming, and the list of the caller's groups. Each group's
 * chat is the IM team "team" + its id; each member's IM account is "nim" + uid (as the profile hands
 * it out).
 */
final class ChatEndpoints {
    static final int STATUS_NO_GROUP = 7404, STATUS_NOT_ALLOWED = 7403, STATUS_BAD = 7400, STATUS_ALREADY = 7409;
    static final String OWNER = "OWNER", MEMBER = "MEMBER";
    /** How many groups a user may own. */
    static final int MAX_OWNED = 5;
    private static final String BASE = "/task/api/coin/auth/";

    private static final class Group {
        final long id, owner;
        final String type;
        volatile String name;
        /** uid -> when it joined, in the order joined */
        final Map<Long, Long> members = new LinkedHashMap<>();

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

    private ChatEndpoints() {
    }

    static void register() {
        AppServer.route(BASE + "group/create/verify", ChatEndpoints::verifyCreate);
        AppServer.route(BASE + "group/create", ChatEndpoints::create);
        AppServer.route(BASE + "group/management/home", ChatEndpoints::home);
        AppServer.route(BASE + "group/management/home/v2", ChatEndpoints::home);
        AppServer.route(BASE + "group/management/group_home", ChatEndpoints::home);
        AppServer.route(BASE + "group/management/members", ChatEndpoints::members);
        AppServer.route(BASE + "group/management/members/v2", ChatEndpoints::members);
        AppServer.route(BASE + "group/management/join", ChatEndpoints::join);
        AppServer.route(BASE + "group/join", ChatEndpoints::join);
        AppServer.route(BASE + "group/invite/join", ChatEndpoints::add);
        AppServer.route(BASE + "group/management/leave", ChatEndpoints::leave);
        AppServer.route(BASE + "group/management/kick", ChatEndpoints::kick);
        AppServer.route(BASE + "group/management/remove", ChatEndpoints::kick);
        AppServer.route(BASE + "group/management/update_nick", ChatEndpoints::rename);
        AppServer.route(BASE + "group/management/groups", ChatEndpoints::groups);
    }

    private static int owned(long uid) {
        int count = 0;
        for (Group group : GROUPS.values()) {
            count += group.owner == uid ? 1 : 0;
        }
        return count;
    }

    private static synchronized JsonElement verifyCreate(AppServer.Call call) {
        Store.Account account = Store.caller(call);
        if (account == null) {
            return Store.relogin();
        }
        boolean may = owned(account.uid) < MAX_OWNED;
        JsonObject data = new JsonObject();
        data.addProperty("has_next_group", may);
        data.addProperty("failure_desc", may ? "" : "每人最多创建" + MAX_OWNED + "个群");
        return AppServer.ok(data);
    }

    /** "group" is {group_name, uid_list}; the new group's home comes back. */
    private static synchronized JsonElement create(AppServer.Call call) {
        Store.Account account = Store.caller(call);
        if (account == null) {
            return Store.relogin();
        }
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
        member.addProperty("member_type", uid == group.owner ? OWNER : MEMBER);
        member.addProperty("sex", account.profile.get("sex").getAsInt());
        member.addProperty("nim_account_id", "nim" + uid);
        member.addProperty("user_key", "user" + uid);
        member.addProperty("last_active_time", group.members.get(uid));
        member.addProperty("can_kick", viewer == group.owner && uid != group.owner);
        member.addProperty("identity_name", uid == group.owner ? "群主" : "成员");
        return member;
    }

    /** The group as GroupInfo reads it, seen by the viewer (my_type is "" for one outside it). */
    private static JsonObject info(Group group, long viewer) {
        JsonObject info = new JsonObject();
        info.addProperty("group_id", group.id);
        info.addProperty("group_name", group.name);
        info.addProperty("group_avatar", "");
        info.addProperty("im_group_id", "team" + group.id);
        info.addProperty("group_type", group.type);
        info.addProperty("my_type", group.owner == viewer ? OWNER : group.members.containsKey(viewer) ? MEMBER : "");
        info.addProperty("group_member_num", group.members.size());
        JsonArray members = new JsonArray();
        for (long uid : group.members.keySet()) {
            if (members.size() < 10) {
                members.add(member(group, uid, viewer));
            }
        }
        info.add("members", members);
        Store.Account owner = Store.account(group.owner);
        JsonObject notice = new JsonObject();
        notice.addProperty("owner_name", owner.nick());
        notice.addProperty("owner_avatar", owner.avatar());
        notice.addProperty("uid", group.owner);
        notice.addProperty("owner", group.owner == viewer);
        notice.addProperty("identity", group.owner == viewer ? "owner" : "");
        info.add("group_notice", notice);
        return info;
    }

    private static synchronized JsonElement home(AppServer.Call call) {
        Group group = GROUPS.get(Store.longParam(call, "group_id", 0));
        if (group == null) {
            return AppServer.fail(STATUS_NO_GROUP, "群不存在");
        }
        return AppServer.ok(info(group, Store.uid(call)));
    }

    /** "page" from 1, "size" a page; the owner first, then by the time they joined. */
    private static synchronized JsonElement members(AppServer.Call call) {
        Group group = GROUPS.get(Store.longParam(call, "group_id", 0));
        if (group == null) {
            return AppServer.fail(STATUS_NO_GROUP, "群不存在");
        }
        long viewer = Store.uid(call);
        List<JsonObject> all = new ArrayList<>();
        for (long uid : group.members.keySet()) {
            all.add(member(group, uid, viewer));
        }
        int page = Math.max(1, Store.intParam(call, "page", 1)), size = Math.max(1, Store.intParam(call, "size", 20));
        JsonObject data = new JsonObject();
        data.add("content", Store.page(all, page, size));
        data.addProperty("has_next", all.size() > page * size);
        return AppServer.ok(data);
    }

    private static synchronized JsonElement join(AppServer.Call call) {
        Store.Account account = Store.caller(call);
        if (account == null) {
            return Store.relogin();
        }
        Group group = GROUPS.get(Store.longParam(call, "group_id", 0));
        if (group == null) {
            return AppServer.fail(STATUS_NO_GROUP, "群不存在");
        }
        if (group.members.containsKey(account.uid)) {
            return AppServer.fail(STATUS_ALREADY, "你已在群中");
        }
        group.members.put(account.uid, System.currentTimeMillis());
        return AppServer.ok(null);
    }

    /** A member adds a friend; the body is {group_id, friend_uid}. */
    private static synchronized JsonElement add(AppServer.Call call) {
        Store.Account account = Store.caller(call);
        if (account == null) {
            return Store.relogin();
        }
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
        Store.Account account = Store.caller(call);
        if (account == null) {
            return Store.relogin();
        }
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
        Store.Account account = Store.caller(call);
        if (account == null) {
            return Store.relogin();
        }
        Group group = GROUPS.get(Store.longParam(call, "group_id", 0));
        if (group == null) {
            return AppServer.fail(STATUS_NO_GROUP, "群不存在");
        }
        long member = Store.longParam(call, "member_uid", 0);
        if (group.owner != account.uid || member == group.owner) {
            return AppServer.fail(STATUS_NOT_ALLOWED, "只有群主可以移出成员");
        }
        if (group.members.remove(member) == null) {
            return AppServer.fail(STATUS_BAD, "该用户不在群中");
        }
        return AppServer.ok(null);
    }

    private static synchronized JsonElement rename(AppServer.Call call) {
        Store.Account account = Store.caller(call);
        if (account == null) {
            return Store.relogin();
        }
        Group group = GROUPS.get(Store.longParam(call, "group_id", 0));
        if (group == null) {
            return AppServer.fail(STATUS_NO_GROUP, "群不存在");
        }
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
}
