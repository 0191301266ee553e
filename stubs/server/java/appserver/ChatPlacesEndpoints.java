package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The chat's red packets: a member sends a lucky red packet into its group (the coins come out of
 * the sender's gold, which ToolsEndpoints keeps); the packets sent, in the order sent.
 */
public final class ChatPlacesEndpoints {
    private static final String GROUP = "/task/api/coin/auth/group/";
    private static final AtomicLong IDS = new AtomicLong(900);
    /** Every lucky red packet ({id, group_id, uid, amount, count, greeting, chat_type}), in the order sent */
    private static final List<JsonObject> LUCKY_PACKETS = new ArrayList<>();

    private ChatPlacesEndpoints() {
    }

    static void register() {
        AppServer.route(GROUP + "red_packet/luck/send", ChatPlacesEndpoints::sendLucky);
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

    /** Whether the caller is in the group (its home, as ChatEndpoints shows it to the caller). */
    private static boolean inGroup(AppServer.Call call) {
        JsonObject home = AppServer.forward(GROUP + "management/home", call).getAsJsonObject();
        return home.has("data") && !home.getAsJsonObject("data").get("my_type").getAsString().isEmpty();
    }

    /** "amount" coins split into "count" packets of one coin at least, taken from the sender's gold. */
    private static synchronized JsonElement sendLucky(AppServer.Call call) {
        Store.Account account = Store.caller(call);
        if (account == null) {
            return Store.relogin();
        }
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
}
