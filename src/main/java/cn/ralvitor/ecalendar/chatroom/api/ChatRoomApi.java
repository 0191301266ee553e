/*
 * Wraps the chat room, notice, greeting and volunteer group server calls as static methods that
 * share no state. Each method builds a string parameter map, lets CommonParams add the shared
 * fields, stores the app_sign computed from that map, and only then passes the map to
 * NetRequestHelper. The request goes either through getObject or as a POST with a JSON, empty or
 * null body, and the parsed bean reaches the caller's callback when one is given. A few calls pick
 * the auth or common endpoint from the login state at call time. Only the two join calls take a
 * tag that cancelRequest can later use.
 */
package cn.ralvitor.ecalendar.chatroom.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.StatusResponseBean;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomHistoryResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomSchemaBean;
import cn.ralvitor.ecalendar.bean.gson.group.DispatchGroupResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.JoinChatRoomWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.JoinQaChatRoomWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.MessageGreetResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.MyPoiTeamResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.NoticeAtListResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.NoticeCombineListResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.NoticeRedPointResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.NoticeTipListResultBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.eventbus.event.ChatHistoryDeletedEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so every request is assembled afresh on each call.
 */
public class ChatRoomApi {

    /**
     * Posts the item's id, image, title and post id as a JSON body to join that item's chat room.
     * The branch is chosen by the login state at call time, so a user who logs in between two
     * calls moves from the common endpoint to the auth one. The tag is passed through so that
     * cancelRequest(tag) can drop this request.
     */
    public static void joinChatRoom(final String tag, final Context context,
                                    String itemId, String itemImage, String itemTitle, String postId, boolean videoTag,
                                    final NetRequestHelper.Callback<JoinChatRoomWrapper> callback) {
        JSONObject json;
        // In the logged-in path the body also carries video_tag as an int. For example,
        // videoTag=true is sent as "video_tag":1 and false as 0.
        if (LoginHelper.isLoggedIn(context)) {
            Map<String, String> params = new HashMap<>();
            json = new JSONObject();
            try {
                json.put("item_id", itemId);
                json.put("item_image", itemImage);
                json.put("item_title", itemTitle);
                json.put("post_id", postId);
                json.put("video_tag", videoTag ? 1 : 0);
            } catch (JSONException e) {
                // A JSONException is only logged. The request still goes out with whichever fields
                // were put before the failure.
                e.printStackTrace();
            }

            // 公共参数
            CommonParams.fillCommonParams(ApplicationManager.appContext, params);
            // 签名
            params.put("app_sign", CommonUtils.signParamsMap(params));

            // app_sign was computed from the map as it stood at that moment, so any parameter
            // added after the signing step would not be covered by it. New query parameters belong
            // above that step.
            NetRequestHelper.requestWithBody(tag, context, Request.Method.POST,
                    "https://service.example/app/api/coin/auth/chatroom/join", params,
                    json.toString(), false,
                    JoinChatRoomWrapper.class, callback);
        } else {
            // The logged-out path sends the same body without video_tag to the common endpoint, so
            // the video flag is dropped for guests.
            Map<String, String> params = new HashMap<>();
            json = new JSONObject();
            try {
                json.put("item_id", itemId);
                json.put("item_image", itemImage);
                json.put("item_title", itemTitle);
                json.put("post_id", postId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 公共参数
            CommonParams.fillCommonParams(ApplicationManager.appContext, params);
            // 签名
            params.put("app_sign", CommonUtils.signParamsMap(params));

            NetRequestHelper.requestWithBody(tag, context, Request.Method.POST,
                    "https://service.example/app/api/coin/common/chatroom/join", params,
                    json.toString(), false,
                    JoinChatRoomWrapper.class, callback);
        }
    }

    /**
     * Leaves a chat room with no caller callback. It returns silently when the room id is empty or
     * the user is logged out. It uses the application context and a null tag, so cancelRequest
     * cannot cancel it.
     */
    public static void leaveChatRoom(final String roomId) {
        if (TextUtils.isEmpty(roomId) || !LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("id", roomId);
        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));

        NetRequestHelper.getObject(null, ApplicationManager.appContext,
                "https://service.example/app/api/coin/auth/chatroom/leave",
                params,
                StatusResponseBean.class,
                new NetRequestHelper.NetCallback<StatusResponseBean>() {
                    @Override
                    public void onSuccess(StatusResponseBean response) {
                        super.onSuccess(response);
                        // Only a successful response broadcasts ChatHistoryDeletedEvent for this
                        // room, with an empty second argument, so that subscribers can react to
                        // the leave.
                        EventBus.getDefault().post(new ChatHistoryDeletedEvent(roomId, ""));
                    }

                    // Because nothing is posted here, a failed leave leaves both the caller and
                    // the event subscribers unaware of it.
                    @Override
                    public void onError(VolleyError error) {
                        // 失败时忽略
                    }
                }
        );
    }

    /**
     * Unlike leaveChatRoom, this method does not check the login state. An empty id returns before
     * any request is made, so the callback is never invoked and the caller should not wait on it.
     */
    public static void removeChatRoomMember(Activity context, String id,
                                            NetRequestHelper.ContextCallback<StatusResponseBean> callback) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));

        NetRequestHelper.getObject(null, context,
                "https://service.example/app/api/coin/auth/chatroom/remove",
                params,
                StatusResponseBean.class,
                callback);
    }

    /**
     * Page and size are sent as decimal strings; for example, page 2 and size 20 become "2" and
     * "20". Neither value is range-checked here.
     */
    public static void getChatRoomHistory(Context context, int page, int size,
                                          final NetRequestHelper.NetCallback<ChatRoomHistoryResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("size", size + "");

        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));

        NetRequestHelper.getObject(null, context,
                "https://service.example/app/api/coin/auth/chatroom/history/v2",
                params,
                ChatRoomHistoryResultBean.class,
                callback);
    }

    /**
     * Uses the application context, so it needs no Activity. When itemId is null or empty, item_id
     * is left out of the map entirely rather than sent blank.
     */
    public static void getChatRoomSchema(String itemId, NetRequestHelper.Callback<ChatRoomSchemaBean> callback) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(itemId)) {
            params.put("item_id", itemId);
        }
        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));

        // The endpoint is picked at call time, auth when logged in and common otherwise. The
        // signed parameters are identical for both.
        NetRequestHelper.getObject(null, ApplicationManager.appContext,
                LoginHelper.isLoggedIn(ApplicationManager.appContext) ?
                        "https://service.example/app/api/coin/auth/chatroom/schema"
                        : "https://service.example/app/api/coin/common/chatroom/schema",
                params,
                ChatRoomSchemaBean.class,
                callback);
    }

    /**
     * Sends a message that mentions users in a chat room, with a null body and no callback, so the
     * result is never reported. A null id, a null message or a null or empty uid list ends the
     * method before any request.
     */
    public static void sendAtMessage(String id, String msg, List<String> uidList) {
        if (id == null || msg == null || uidList == null || uidList.isEmpty()) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("msg", msg);
        String uidString = "";
        // Joins the ids with commas and no trailing comma. For example, ["a","b","c"] becomes
        // "a,b,c" and ["a"] becomes "a".
        for (int i = 0; i < uidList.size(); i++) {
            uidString += uidList.get(i);
            if (i != uidList.size() - 1) {
                uidString += ",";
            }
        }
        params.put("to_uid_list", uidString);

        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));

        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST,
                "https://service.example/app/api/coin/auth/chatroom/at", params, null,
                false, StatusResponseBean.class, null);
    }

    /**
     * Takes no parameters of its own, so the signed map holds only the common fields.
     */
    public static void getNoticeCombineList(Context context,
                                            NetRequestHelper.NetCallback<NoticeCombineListResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject(null, context,
                "https://service.example/app/api/coin/auth/notice/combine/list",
                params,
                NoticeCombineListResultBean.class,
                callback);
    }

    /**
     * The long time is sent as its decimal string; for example, 1500 becomes "1500". It goes in
     * before signing, so it is covered by app_sign.
     */
    public static void getNoticeRedPoint(Context context, long time,
                                         NetRequestHelper.NetCallback<NoticeRedPointResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("time", time + "");
        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject(null, context,
                "https://service.example/app/api/coin/auth/notice/red/point",
                params,
                NoticeRedPointResultBean.class,
                callback);
    }

    /**
     * Same shape as getNoticeCombineList, with no parameters of its own, but it targets the
     * friends greet summary and parses into MyPoiTeamResultBean's neighbour
     * MessageGreetResultBean.
     */
    public static void getMessageGreetSummary(Context context,
                                              NetRequestHelper.NetCallback<MessageGreetResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject(null, context,
                "https://service.example/app/api/coin/auth/friends/greet/summary",
                params,
                MessageGreetResultBean.class,
                callback);
    }

    /**
     * Pages the at-notice list the same way getChatRoomHistory pages history, with page and size
     * sent as decimal strings.
     */
    public static void getNoticeAtList(Context context, int page, int size,
                                       NetRequestHelper.NetCallback<NoticeAtListResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("size", size + "");

        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));

        NetRequestHelper.getObject(null, context,
                "https://service.example/app/api/coin/auth/notice/at/list",
                params,
                NoticeAtListResultBean.class,
                callback);
    }

    /**
     * Pages the tip-notice list with the same page and size encoding as getNoticeAtList.
     */
    public static void getNoticeTipList(Context context, int page, int size,
                                        NetRequestHelper.NetCallback<NoticeTipListResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("size", size + "");

        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));

        NetRequestHelper.getObject(null, context,
                "https://service.example/app/api/coin/auth/notice/tip/list",
                params,
                NoticeTipListResultBean.class,
                callback);
    }

    /**
     * Parses into MyPoiTeamResultBean, the same bean getOwnGroupStatistics uses, so one callback
     * type serves both calls.
     */
    public static void getOwnGroupList(Context context,
                                       NetRequestHelper.NetCallback<MyPoiTeamResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject(null, context,
                "https://service.example/app/api/coin/auth/volunteer/group/ownGroupList",
                params,
                MyPoiTeamResultBean.class,
                callback);
    }

    /**
     * type is put into the map as given. Unlike the id checks elsewhere in this class, there is no
     * empty check.
     */
    public static void getOwnGroupStatistics(Context context, String type,
                                             NetRequestHelper.NetCallback<MyPoiTeamResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject(null, context,
                "https://service.example/app/api/coin/auth/volunteer/group/ownGroupStatistics",
                params,
                MyPoiTeamResultBean.class,
                callback);
    }

    /**
     * Posts the current location as JSON. The fields are read from LocationHelper's getters at the
     * moment of the call, so stale or unset location data is sent as it stands.
     */
    public static void dispatchGroup(Context context,
                                     NetRequestHelper.NetCallback<DispatchGroupResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));
        // The body is built after signing and is not part of the params map, so the location
        // fields fall outside app_sign.
        JSONObject json = new JSONObject();
        LocationHelper location = LocationHelper.getInstance(context);
        try {
            json.put("ad_code", location.getAdCode());
            json.put("city_code", location.getCityCode());
            json.put("city_name", location.getCityName());
            json.put("district", location.getDistrict());
            json.put("province", location.getProvince());
        } catch (JSONException e) {
            // As in joinChatRoom, a JSON failure is only logged, and the request is still sent
            // with the fields put so far.
            e.printStackTrace();
        }

        NetRequestHelper.requestWithBody(null, context,
                Request.Method.POST,
                "https://service.example/app/api/coin/auth/volunteer/group/dispatchGroup",
                params, json.toString(), false, DispatchGroupResultBean.class, callback);
    }

    /**
     * question_id travels in the signed params, and the body is an empty string rather than null
     * as in the at-message calls. The tag lets cancelRequest drop this request.
     */
    public static void joinQaChatRoom(final String tag, final Context context, String questionId,
                                      final NetRequestHelper.Callback<JoinQaChatRoomWrapper> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("question_id", questionId);
        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));

        NetRequestHelper.requestWithBody(tag, context, Request.Method.POST,
                "https://service.example/app/api/coin/auth/qa/chatroom/join", params, "",
                false,
                JoinQaChatRoomWrapper.class, callback);
    }

    /**
     * Uses the same guard, uid joining and callback-free POST as sendAtMessage, but targets the qa
     * chat room at endpoint.
     */
    public static void sendQaAtMessage(String id, String msg, List<String> uidList) {
        if (id == null || msg == null || uidList == null || uidList.isEmpty()) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("msg", msg);
        String uidString = "";
        // Builds the same comma list as sendAtMessage; for example, ["x","y"] becomes "x,y".
        for (int i = 0; i < uidList.size(); i++) {
            uidString += uidList.get(i);
            if (i != uidList.size() - 1) {
                uidString += ",";
            }
        }
        params.put("to_uid_list", uidString);

        // 公共参数
        CommonParams.fillCommonParams(ApplicationManager.appContext, params);
        // 签名
        params.put("app_sign", CommonUtils.signParamsMap(params));

        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST,
                "https://service.example/app/api/coin/auth/qa/chatroom/at", params, null,
                false, StatusResponseBean.class, null);
    }

    /**
     * A null or empty tag does nothing. Any Exception thrown while cancelling is only logged, so
     * callers need no guard around this call. Requests sent with a null tag cannot be reached from
     * here.
     */
    public static void cancelRequest(String tag) {
        try {
            if (!TextUtils.isEmpty(tag))
                NetRequestHelper.cancelRequest(tag, ApplicationManager.appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
