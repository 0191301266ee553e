package cn.ralvitor.ecalendar.chatroom.api;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.group.AidProgressWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.PoiAidInfoWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.ReceiveAndSendTeamRedPWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.SendTriggerRedPacketBean;
import cn.ralvitor.ecalendar.bean.net.GifSpaceResultBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The group chat's requests to the app's server: red packets, the POI aid, GIF search, reports and
 * appeals. Requests of an instance can be cancelled together.
 */
public class GroupChatApi extends RequestCollector {
    private static final String GROUP = "https://task.app.example/task/api/coin/auth/group/";

    private final LinkedList<Request> requests = new LinkedList<>();

    public GroupChatApi() {
        setRequestQueue(requests);
    }

    private static Map<String, String> signed(Map<String, String> map) {
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        return map;
    }

    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return signed(map);
    }

    public static void searchGifs(Context context, String keyword, int page, NetRequestHelper.Callback<GifSpaceResultBean> callback) {
        NetRequestHelper.getObject(null, context, GROUP + "gif/search",
                params("keyword", keyword, "page", String.valueOf(page)), GifSpaceResultBean.class, callback);
    }

    public static void fetchHotGifs(Context context, int page, NetRequestHelper.Callback<GifSpaceResultBean> callback) {
        NetRequestHelper.getObject(null, context, GROUP + "gif/hot",
                params("page", String.valueOf(page)), GifSpaceResultBean.class, callback);
    }

    /** Reports a message: who sent it, what it says and where. */
    public static void reportWithIds(Context context, int type, String uid, String content, String messageType,
                                     String sessionId, String groupType, String messageId, long messageTime,
                                     NetRequestHelper.Callback<NetResponse> callback) {
        NetRequestHelper.postObject(null, context, GROUP + "message/report",
                params("type", String.valueOf(type), "target_uid", uid, "content", content, "msg_type", messageType,
                        "session_id", sessionId, "group_type", groupType, "msg_id", messageId,
                        "msg_time", String.valueOf(messageTime)), NetResponse.class, callback);
    }

    /**
     * Reports a source (type 3, by its id) or an account (type 4, by its uid) with the chosen tag
     * and the user's words.
     */
    public static void reportSimple(Context context, String tag, String content, int type, String sourceId,
                                    String groupId, String messageId, String targetUid, String extra,
                                    NetRequestHelper.Callback<NetResponse> callback) {
        NetRequestHelper.postObject(null, context, GROUP + "report",
                params("tag", tag, "content", content, "type", String.valueOf(type), "source_id", sourceId,
                        "group_id", groupId, "msg_id", messageId, "target_uid", targetUid, "extra", extra),
                NetResponse.class, callback);
    }

    /** Appeals a mute or a ban in a group. */
    public static void submitAppeal(Context context, String reason, String desc, int type, String images, String phone,
                                    String contact, String groupId, String chatType,
                                    NetRequestHelper.Callback<NetResponse> callback) {
        NetRequestHelper.postObject(null, context, GROUP + "appeal",
                params("reason", reason, "desc", desc, "type", String.valueOf(type), "images", images, "phone", phone,
                        "contact", contact, "group_id", groupId, "chat_type", chatType), NetResponse.class, callback);
    }

    public void requestAidProgress(Context context, NetRequestHelper.Callback<AidProgressWrapper> callback) {
        addRequest(NetRequestHelper.getObject(null, context, GROUP + "poi/aid/progress", params(),
                AidProgressWrapper.class, callback));
    }

    public void getPoiAidInfo(Context context, String groupId, NetRequestHelper.Callback<PoiAidInfoWrapper> callback) {
        addRequest(NetRequestHelper.getObject(null, context, GROUP + "poi/aid/info", params("group_id", groupId),
                PoiAidInfoWrapper.class, callback));
    }

    public void sharePoiAid(Context context, String groupId, NetRequestHelper.Callback<NetResponse> callback) {
        addRequest(NetRequestHelper.postObject(null, context, GROUP + "poi/aid/share", params("group_id", groupId),
                NetResponse.class, callback));
    }

    /** Greets a new member of the group in its name; callback may be null. */
    public void sayHelloToCrew(Context context, String groupId, String nimId, String nickName,
                               NetRequestHelper.Callback<NetResponse> callback) {
        addRequest(NetRequestHelper.postObject(null, context, GROUP + "poi/crew/hello",
                params("group_id", groupId, "nim_id", nimId, "nick_name", nickName), NetResponse.class, callback));
    }

    public void sendGroupRedPacket(String groupId, NetRequestHelper.Callback<ReceiveAndSendTeamRedPWrapper> callback) {
        addRequest(NetRequestHelper.postObject(null, ApplicationManager.appContext, GROUP + "red_packet/send",
                params("group_id", groupId), ReceiveAndSendTeamRedPWrapper.class, callback));
    }

    public void fetchGroupRedPacket(String groupId, NetRequestHelper.Callback<ReceiveAndSendTeamRedPWrapper> callback) {
        addRequest(NetRequestHelper.getObject(null, ApplicationManager.appContext, GROUP + "red_packet/info",
                params("group_id", groupId), ReceiveAndSendTeamRedPWrapper.class, callback));
    }

    public void openGroupRedPacket(String groupId, String senderUid, String redPacketId, long messageTime,
                                   NetRequestHelper.Callback<ReceiveAndSendTeamRedPWrapper> callback) {
        addRequest(NetRequestHelper.postObject(null, ApplicationManager.appContext, GROUP + "red_packet/open",
                params("group_id", groupId, "send_uid", senderUid, "red_packet_id", redPacketId,
                        "msg_time", String.valueOf(messageTime)), ReceiveAndSendTeamRedPWrapper.class, callback));
    }

    public void grabLuckyRedPacket(Context context, String redPacketId, String groupId, String redPacketType, long messageTime,
                                   NetRequestHelper.Callback<ReceiveAndSendTeamRedPWrapper> callback) {
        addRequest(NetRequestHelper.postObject(null, context, GROUP + "red_packet/luck/grab",
                params("red_packet_id", redPacketId, "group_id", groupId, "type", redPacketType,
                        "msg_time", String.valueOf(messageTime)), ReceiveAndSendTeamRedPWrapper.class, callback));
    }

    public void getPoiAidRedPacket(Context context, String redPacketId, String groupId,
                                   NetRequestHelper.Callback<ReceiveAndSendTeamRedPWrapper> callback) {
        addRequest(NetRequestHelper.postObject(null, context, GROUP + "poi/aid/red_packet",
                params("red_packet_id", redPacketId, "group_id", groupId), ReceiveAndSendTeamRedPWrapper.class, callback));
    }

    /** Sends a lucky red packet of amount coins, split into count packets, into the group. */
    public void sendLuckyRedPacket(Context context, String groupId, String chatType, int amount, int count, String greeting,
                                   NetRequestHelper.Callback<NetResponse> callback) {
        addRequest(NetRequestHelper.postObject(null, context, GROUP + "red_packet/luck/send",
                params("group_id", groupId, "chat_type", chatType, "amount", String.valueOf(amount),
                        "count", String.valueOf(count), "greeting", greeting), NetResponse.class, callback));
    }

    /** Drops a share red packet into the group. */
    public void triggerRedPacket(Context context, String groupId, String redPacketId,
                                 NetRequestHelper.Callback<SendTriggerRedPacketBean> callback) {
        addRequest(NetRequestHelper.postObject(null, context, GROUP + "red_packet/trigger",
                params("group_id", groupId, "red_packet_id", redPacketId), SendTriggerRedPacketBean.class, callback));
    }

    public void cancelAllRequests() {
        for (Request request : requests) {
            request.cancel();
        }
        requests.clear();
    }
}
