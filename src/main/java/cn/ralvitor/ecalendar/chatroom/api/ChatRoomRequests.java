/*
 * Builds and sends the chat room's server requests: friend relation lookups, blacklisting, user
 * complaints, servant skills and contributions, red packets, greetings and the greeting inbox. The
 * instance methods fill a parameter map with common parameters, pick an auth or visitor URL
 * depending on whether the user is logged in, and hand the request to the inherited addRequest
 * under the inherited requestTag. getServantSkills and getServantContributions return their
 * results through the one listener set with setListener, so it must be set first. The static
 * methods fire requests directly with an empty or null tag, and the greeting and red-package calls
 * add an app_sign computed over the finished map.
 */
package cn.ralvitor.ecalendar.chatroom.api;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.ACusMsgBean;
import cn.ralvitor.ecalendar.bean.gson.CusMsgContributeBean;
import cn.ralvitor.ecalendar.bean.gson.CusMsgSkillBean;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.GreetCheckWrapper;
import cn.ralvitor.ecalendar.bean.gson.GreetHistoryWrapper;
import cn.ralvitor.ecalendar.bean.gson.GreetListWrapper;
import cn.ralvitor.ecalendar.bean.gson.GreetResultWrapper;
import cn.ralvitor.ecalendar.bean.gson.RedPacketResponseBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;

import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * Holds the context used for instance requests and the shared listener for the servant queries;
 * the other methods report to callbacks passed in by the caller.
 */
public class ChatRoomRequests extends RequestCollector {
    private Context context;
    /**
     * Receives both servant skill and servant contribution results, so one callback must tell the
     * two bean types apart.
     */
    private NetRequestHelper.NetCallback<ACusMsgBean> listener;
    public ChatRoomRequests(Context context) {
        this.context = context;
    }

    /**
     * Must be called before getServantSkills or getServantContributions get a response, because
     * their callbacks call this listener without a null check.
     */
    public void setListener(NetRequestHelper.NetCallback<ACusMsgBean> listener) {
        this.listener = listener;
    }

    /**
     * 判断当前用户是否屏蔽了该用户
     */
    public void queryFriendsRelation(String accountId, String uid, final NetRequestHelper.NetCallback<FriendsRelationRespBean> callback) {
        // A logged-in user goes to the auth relation endpoint and anyone else to the visitor
        // endpoint; both branches send the same parameters, so a change to one must be made to the
        // other.
        if (LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
            HashMap<String, String> params = new HashMap<>();
            // Both null and empty uids become "0", so the server always gets a numeric friend_uid;
            // for example an uid of "" is sent as "0".
            params.put("friend_uid", TextUtils.isEmpty(uid) ? "0" : uid);
            params.put("friend_nim_account_id", accountId);
            // Common parameters are added after the friend keys, so a common key with the same
            // name would overwrite them.
            CommonParams.putCommonParams(context, params);

            // Registers the GET with the collector under requestTag instead of sending it on its
            // own, unlike the static methods further down.
            addRequest(NetRequestHelper.getObject(requestTag,
                    context,
                    "https://task-api.example/task/api/coin/auth/friends/relation",
                    params,
                    FriendsRelationRespBean.class,
                    callback));
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("friend_uid", TextUtils.isEmpty(uid) ? "0" : uid);
            params.put("friend_nim_account_id", accountId);
            CommonParams.putCommonParams(context, params);
            addRequest(NetRequestHelper.getObject(requestTag, context, "https://task-api.example/task/api/coin/common/visitor/friend/relation", params, FriendsRelationRespBean.class, callback));
        }

    }

    public void addToBlacklist(String accountId, String friendUid, final NetRequestHelper.NetCallback<NetResponse> callback) {
        // POSTs to the auth blacklist endpoint when logged in and to the visitor one otherwise;
        // the parameters are the same in both branches.
        if (LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("friend_uid", TextUtils.isEmpty(friendUid) ? "0" : friendUid);
            // Concatenating with "" turns a null accountId into the text "null" rather than
            // leaving the value null.
            params.put("friend_nim_account_id", "" + accountId);
            CommonParams.putCommonParams(ApplicationManager.appContext, params);

            addRequest(NetRequestHelper.postObject(requestTag, context, "https://task-api.example/task/api/coin/auth/friends/black", params, NetResponse.class, callback));
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("friend_uid", TextUtils.isEmpty(friendUid) ? "0" : friendUid);
            params.put("friend_nim_account_id", "" + accountId);
            CommonParams.putCommonParams(ApplicationManager.appContext, params);

            addRequest(NetRequestHelper.postObject(requestTag, context, "https://task-api.example/task/api/coin/common/visitor/friend/black", params, NetResponse.class, callback));
        }
    }

    public void removeFromBlacklist(String accountId, String friendUid, final NetRequestHelper.NetCallback<NetResponse> callback) {
        // Mirrors addToBlacklist with the cancel endpoints, so the two methods must keep the same
        // parameter names.
        if (LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("friend_uid", TextUtils.isEmpty(friendUid) ? "0" : friendUid);
            params.put("friend_nim_account_id", "" + accountId);
            CommonParams.putCommonParams(ApplicationManager.appContext, params);

            addRequest(NetRequestHelper.postObject(requestTag, context, "https://task-api.example/task/api/coin/auth/friends/black/cancel", params, NetResponse.class, callback));
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("friend_uid", TextUtils.isEmpty(friendUid) ? "0" : friendUid);
            params.put("friend_nim_account_id", "" + accountId);
            CommonParams.putCommonParams(ApplicationManager.appContext, params);

            addRequest(NetRequestHelper.postObject(requestTag, context, "https://task-api.example/task/api/coin/common/visitor/friend/black/cancel", params, NetResponse.class, callback));
        }
    }

    public void complainUser(String uid, String msg, String source, String groupId, final NetRequestHelper.NetCallback<NetResponse> callback) {
        if (LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
            HashMap<String, String> params = new HashMap<>();
            // Common parameters go in first here, so the complaint-specific keys below override
            // any common key with the same name.
            CommonParams.putCommonParams(ApplicationManager.appContext, params);
            // An empty or null uid is sent as "-1", not "0" as in the friend calls.
            params.put("complaintsUid", TextUtils.isEmpty(uid) ? "-1" : uid);
            params.put("msg", msg);
            params.put("source", source);
            params.put("group_id", groupId);

            // Logged-in users report through the auth endpoint, others through the unregistered
            // one; both use GET.
            addRequest(NetRequestHelper.getObject(requestTag, context, "https://task-api.example/task/api/coin/auth/recruitInfo/complaintsUser", params, NetResponse.class, callback));
        } else {
            HashMap<String, String> params = new HashMap<>();
            CommonParams.putCommonParams(ApplicationManager.appContext, params);
            params.put("complaintsUid", TextUtils.isEmpty(uid) ? "-1" : uid);
            params.put("msg", msg);
            params.put("source", source);
            params.put("group_id", groupId);

            addRequest(NetRequestHelper.getObject(requestTag, context, "https://task-api.example/task/api/coin/common/unregistered/complaintsUser", params, NetResponse.class, callback));
        }
    }

    public void getServantSkills(String servantId) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.putCommonParams(ApplicationManager.appContext, params);
        // An empty or null servantId is put into the path as "0"; for example "abc" gives
        // ".../servant/abc/skills".
        String url = String.format("https://task-api.example/task/api/coin/auth/invite/servant/%1$s/skills", TextUtils.isEmpty(servantId) ? "0" : servantId);
        addRequest(NetRequestHelper.getObject(requestTag, context, url, params, CusMsgSkillBean.class, new NetRequestHelper.NetCallback<CusMsgSkillBean>() {
            @Override
            public void onSuccess(CusMsgSkillBean response) {
                listener.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }

            // Cached responses are ignored, so the listener only hears about network results.
            @Override
            public void onCache(CusMsgSkillBean response) {

            }
        }));
    }

    public void getServantContributions(String servantId) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.putCommonParams(ApplicationManager.appContext, params);
        // Uses the same "0" fallback as getServantSkills, with the contributions path.
        String url = String.format("https://task-api.example/task/api/coin/auth/invite/servant/%1$s/contributions", TextUtils.isEmpty(servantId) ? "0" : servantId);
        addRequest(NetRequestHelper.getObject(requestTag, context, url, params, CusMsgContributeBean.class, new NetRequestHelper.NetCallback<CusMsgContributeBean>() {
            @Override
            public void onSuccess(CusMsgContributeBean response) {
                listener.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }

            @Override
            public void onCache(CusMsgContributeBean response) {

            }
        }));
    }

    /**
     * Sends a POST straight away with an empty tag and without addRequest; the id goes into the
     * path unchanged.
     */
    public static void getRedPacketAward(Context context, String id, final NetRequestHelper.NetCallback<RedPacketResponseBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.putCommonParams(ApplicationManager.appContext, params);
        String url = String.format("https://task-api.example/task/api/coin/auth/invite/red_packets/%1$s/award", id);
        NetRequestHelper.postObject("", context, url, params, RedPacketResponseBean.class, callback);
    }

    public static void openRedPacket(Context context, String id, String fromModule, final NetRequestHelper.NetCallback<RedPacketResponseBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.putCommonParams(ApplicationManager.appContext, params);
        String url;
        // fromModule must not be null, since equals is called on it; "login" picks the login
        // red-packet open path and any other value picks the ordinary one.
        if (fromModule.equals("login")) {
            url = String.format("https://task-api.example/task/api/coin/auth/invite/login_red_packets/%1$s/open", id);
        } else {
            url = String.format("https://task-api.example/task/api/coin/auth/invite/red_packets/%1$s/open", id);
        }
        NetRequestHelper.postObject("", context, url, params, RedPacketResponseBean.class, callback);
    }

    /**
     * Reads the red packet status with a GET on the same red_packets path as the award and open
     * calls.
     */
    public static void getRedPacketStatus(Context context, String id, final NetRequestHelper.NetCallback<RedPacketResponseBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.putCommonParams(ApplicationManager.appContext, params);

        String url = String.format("https://task-api.example/task/api/coin/auth/invite/red_packets/%1$s/status", id);
        NetRequestHelper.getObject("", context, url, params, RedPacketResponseBean.class, callback);
    }

    public static void getRedPackage(String id) {
        // A null id stops the call before any request is built.
        if (id == null) return;
        HashMap<String, String> param = new HashMap<>();
        CommonParams.putCommonParams(ApplicationManager.appContext, param);
        // app_sign is added last so that the signature covers every parameter already in the map.
        param.put("app_sign", CommonUtils.signParamsMap(param));
        // Both callbacks are empty, so the result and any error are dropped and the caller learns
        // nothing about the outcome.
        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, 0, String.format("https://task-api.example/task/api/coin/auth/invite/getRedPackage/%1$s", id), param, null, false, NetResponse.class, new NetRequestHelper.NetCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse response) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 检查打招呼状态
     */
    public static void checkGreet(Context context, String accid, final NetRequestHelper.Callback<GreetCheckWrapper> callback){
        // A null accid sends nothing and never calls the callback, so callers waiting on it get no
        // answer.
        if (accid == null) return;
        HashMap<String, String> param = new HashMap<>();
        CommonParams.putCommonParams(ApplicationManager.appContext, param);
        param.put("to_uid", accid);
        // The signature is computed after to_uid is added, so the target uid is included in what
        // is signed.
        param.put("app_sign", CommonUtils.signParamsMap(param));
        NetRequestHelper.requestWithBody(null, context, 0, "https://task-api.example/task/api/coin/auth/friends/check", param, null, false, GreetCheckWrapper.class, callback);
    }

    /**
     * 发送打招呼
     */
    public static void sendGreet(Context context, int type, String accid, String content, final NetRequestHelper.Callback<GreetResultWrapper> callback){
        // As in checkGreet, a null accid returns early without calling the callback.
        if (accid == null) return;
        HashMap<String, String> param = new HashMap<>();
        CommonParams.putCommonParams(ApplicationManager.appContext, param);
        // type and content are added before signing; changing their order relative to app_sign
        // would leave them out of the signature.
        param.put("type", type + "");
        param.put("to_uid", accid);
        param.put("content", content);
        param.put("app_sign", CommonUtils.signParamsMap(param));
        NetRequestHelper.requestWithBody(null, context, 0, "https://task-api.example/task/api/coin/auth/friends/greet", param, null, false, GreetResultWrapper.class, callback);
    }

    /**
     * 获取打招呼记录
     */
    public static void getGreetHistory(Context context, String accid, final NetRequestHelper.Callback<GreetHistoryWrapper> callback){
        // A null accid returns early and the callback is never called.
        if (accid == null) return;
        HashMap<String, String> param = new HashMap<>();
        CommonParams.putCommonParams(ApplicationManager.appContext, param);
        param.put("to_uid", accid);
        param.put("app_sign", CommonUtils.signParamsMap(param));
        NetRequestHelper.requestWithBody(null, context, 0, "https://task-api.example/task/api/coin/auth/friends/greet/history", param, null, false, GreetHistoryWrapper.class, callback);
    }

    /**
     * 获取打招呼列表
     */
    public static void getGreetList(Context context, int page, int size, final NetRequestHelper.Callback<GreetListWrapper> callback){
        HashMap<String, String> param = new HashMap<>();
        CommonParams.putCommonParams(ApplicationManager.appContext, param);
        // page and size are sent as decimal text and signed along with the common parameters; for
        // example page 2 and size 20 give "2" and "20".
        param.put("page", page + "");
        param.put("size", size + "");
        param.put("app_sign", CommonUtils.signParamsMap(param));
        NetRequestHelper.requestWithBody(null, context, 0, "https://task-api.example/task/api/coin/auth/friends/greet/list", param, null, false, GreetListWrapper.class, callback);
    }

    /**
     * 全部已读通知
     */
    public static void readGreets(Context context, final NetRequestHelper.Callback<NetResponse> callback){
        // Only common parameters and their signature are sent, so no greeting ids are involved in
        // marking greetings as read.
        HashMap<String, String> param = new HashMap<>();
        CommonParams.putCommonParams(ApplicationManager.appContext, param);
        param.put("app_sign", CommonUtils.signParamsMap(param));
        NetRequestHelper.requestWithBody(null, context, 0, "https://task-api.example/task/api/coin/auth/friends/greet/read", param, null, false, NetResponse.class, callback);
    }
}
