/*
 * Builds request parameters for the coin task, group and message-center endpoints and hands each
 * request to NetRequestHelper, which parses the reply into the given bean and reports it to the
 * caller's listener. Every method except reportUnregistered follows the same order: put any
 * call-specific values, merge the shared parameters from CommonParams, compute a signature over
 * that map with CommonUtils.signParamsMap, then add the signature as app_sign. The signature is
 * taken before app_sign is put, so anything added to the map after signing is not covered by it.
 * All methods are static and keep no state between calls, and results arrive only through the
 * listener.
 */
package cn.ralvitor.ecalendar.chatroom.api;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.coin.MessageCenterMsgResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MessageCenterResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.VolunteerInfoResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupBannerWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMsgHelperResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMsgHelperVerifyResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupRecommendResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiActiveInviteResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.QuestionEntranceWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.QuickJoinGroupWrapper;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 金币群http
 */

public class CoinGroupNetUnit extends RequestCollector {

    /**
     * 获取通知-招募
     */
    public static void fetchRecruitInfo(Context context, NetRequestHelper.NetCallback<MessageCenterResultBean> listener) {
        // The shared parameters go in first so that the signature computed below covers them.
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        // Logged-in users ask the authenticated volunteer-info endpoint and everyone else gets the
        // unregistered-user endpoint. Both receive the same signed parameters and the same result
        // type.
        String url = LoginHelper.isLoggedIn(context)
                ? "https://task.example/wltask/api/coin/auth/recruitInfo/volunteerInfo"
                : "https://task.example/wltask/api/coin/common/unregistered/unregisteredUser";
        // The request is sent as a GET, and the reply is parsed into MessageCenterResultBean and
        // delivered to listener.
        NetRequestHelper.getObject(null, context, url, params, MessageCenterResultBean.class, listener);
    }

    /**
     * 收到招募信息-触发
     */
    public static void triggerRecruitAction(Context context, int actionType, NetRequestHelper.NetCallback<NetResponse> listener) {
        Map<String, String> params = new HashMap<>();
        // actionType is put before signing, so it is part of the signed map; for example, 3 is
        // sent as the string "3".
        params.put("actionType", String.valueOf(actionType));
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        NetRequestHelper.getObject(null, context, "https://task.example/wltask/api/coin/auth/recruitInfo/actionTrigger", params, NetResponse.class, listener);
    }

    /**
     * 上报未注册用户
     */
    public static void reportUnregistered(NetRequestHelper.NetCallback<NetResponse> listener) {
        // Unlike the other calls here, this map gets only the common parameters and no app_sign.
        // It always uses the application context instead of a caller's Context.
        Map<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        NetRequestHelper.getObject(null, ApplicationManager.appContext, "https://task.example/wltask/api/coin/common/unregistered/reportedUnregistered", params, NetResponse.class, listener);
    }

    /**
     * 获取通知-志愿
     */
    public static void fetchVolunteerActiveGraped(Context context, NetRequestHelper.NetCallback<VolunteerInfoResultBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        // This is the same signed, parameter-only GET as the logged-in path of fetchRecruitInfo,
        // but it goes to a different endpoint with a different result bean.
        NetRequestHelper.getObject(null, context, "https://task.example/wltask/api/coin/auth/recruitInfo/volunteerActiveGraped", params, VolunteerInfoResultBean.class, listener);
    }


    /**
     * 获取通知-志愿 剩余次数
     */
    public static void fetchVolunteerRemainTimes(Context context, NetRequestHelper.NetCallback<VolunteerInfoResultBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        NetRequestHelper.getObject(null, context, "https://task.example/wltask/api/coin/auth/recruitInfo/volunteerRemainTimes", params, VolunteerInfoResultBean.class, listener);
    }

    /**
     * 获取消息中心的消息摘要字段
     */
    public static void fetchMessageSummary(Context context, NetRequestHelper.NetCallback<MessageCenterMsgResultBean> listener) {
        // The prefs are read once here and supply the three per-category refresh times below.
        final AppPreferences prefs = AppPreferences.getInstance(context);
        Map<String, String> params = new HashMap<>();
        // Each stored refresh time is turned into a string with + "" before it is put. All three
        // are in place before signing, so the signature covers them.
        params.put("last_system_time", prefs.getRefreshSystemMsgTime() + "");
        params.put("last_comment_reply_time", prefs.getRefreshCommentMsgTime() + "");
        params.put("last_attention_praise_time", prefs.getRefreshAttentionMsgTime() + "");
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        NetRequestHelper.getObject(null, context, "https://client.example/lizhi/api/msg/summary/latest", params, MessageCenterMsgResultBean.class, listener);
    }

    /**
     * 群消息小助手
     */
    public static void fetchGroupMsgHelper(Context context, int type, int page, NetRequestHelper.NetCallback<GroupMsgHelperResultBean> listener) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        Map<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        // Type 1 asks for the red-point state and sends the stored helper timestamp. Type 2 asks
        // for a page of the message list: the page is passed as given, 20 items per page, with the
        // timestamp fixed at "0". Any other type matches neither case, so only the common
        // parameters are signed and sent, and page is used only by type 2.
        switch (type) {
            case 1:
                params.put("timestamp", prefs.getTeamMsgHelperTime());
                params.put("type", "RED_POINT");
                break;
            case 2:
                params.put("type", "MSG_LIST");
                params.put("page", page + "");
                params.put("timestamp", "0");
                params.put("size", "20");
                break;
        }
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        NetRequestHelper.getObject(null, context, "https://task.example/wltask/api/coin/auth/group/verify", params, GroupMsgHelperResultBean.class, listener);
    }

    /**
     * 验证小组状态
     */
    public static void verifyGroupMsgHelper(Context context, long teamId, String status, NetRequestHelper.NetCallback<GroupMsgHelperVerifyResultBean> listener) {
        Map<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        params.put("status", status);
        // Only status and the common parameters are signed. teamId travels in the URL path
        // instead; for example, teamId 42 posts to the verify path ending in /42.
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        // This is a POST, while fetchGroupMsgHelper uses a GET on the same base path without an
        // id.
        NetRequestHelper.postObject(null, context, "https://task.example/wltask/api/coin/auth/group/verify/" + teamId, params,
                GroupMsgHelperVerifyResultBean.class, listener);
    }

    /**
     * 获取推荐小组
     */
    public static void fetchGroupRecommend(Context context, NetRequestHelper.NetCallback<GroupRecommendResultBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        // The area code is whatever LocationHelper currently holds for this context. It is put
        // before signing so the signature covers it.
        String ad_code = LocationHelper.getInstance(context).getAdCode();
        params.put("ad_code", ad_code);
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        NetRequestHelper.getObject(null, context, "https://task.example/wltask/api/coin/auth/group/recommend/group", params,
                GroupRecommendResultBean.class, listener);
    }

    /**
     * 问答入口
     */
    public static void fetchQuestionEntrance(Context context, NetRequestHelper.Callback<QuestionEntranceWrapper> listener) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        // This method takes NetRequestHelper.Callback rather than NetCallback, as do
        // fetchGroupBanner, quickJoinGroup and fetchPoiActiveInvite.
        NetRequestHelper.getObject(null, context, "https://task.example/wltask/api/coin/auth/qa/question/chat", params, QuestionEntranceWrapper.class, listener);
    }

    /**
     * 群 banner 列表
     */
    public static void fetchGroupBanner(Context context, NetRequestHelper.Callback<GroupBannerWrapper> listener) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        NetRequestHelper.getObject(null, context, "https://task.example/wltask/api/coin/auth/group/banner", params, GroupBannerWrapper.class, listener);
    }

    /**
     * 快速加群
     */
    public static void quickJoinGroup(Context context, int type, NetRequestHelper.Callback<QuickJoinGroupWrapper> listener) {
        HashMap<String, String> params = new HashMap<>();
        // The join type is put before the common parameters and signing, so the signature covers
        // it.
        params.put("type", String.valueOf(type));
        CommonParams.addCommonParams(ApplicationManager.appContext, params);

        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        // This call goes through requestWithBody with an explicit POST method. The signed params
        // map is passed separately from the empty-string body argument.
        NetRequestHelper.requestWithBody(null, context, Request.Method.POST,
                "https://task.example/wltask/api/coin/auth/group/join/quick", params, "", false, QuickJoinGroupWrapper.class, listener);
    }

    /**
     * 组队邀请
     */
    public static void fetchPoiActiveInvite(Context context, NetRequestHelper.Callback<PoiActiveInviteResultBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        // This is the same signed, parameter-only GET as fetchGroupBanner, against the crew invite
        // endpoint.
        NetRequestHelper.getObject(null, context, "https://task.example/wltask/api/coin/auth/poicrew/invite/act", params, PoiActiveInviteResultBean.class, listener);
    }

}
