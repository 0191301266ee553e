/*
 * Static request builders for the community feed endpoints. Each fills a parameter map or JSON
 * body and hands it to NetRequestHelper with the reply class and the caller's callback. The GET
 * builders follow one order: put the call's own parameters, add the common parameters, sign the
 * map with CommonUtils.signParamsMap, and only then put the result as app_sign. A parameter put
 * after signing would not be part of the map that was signed, so the order must be kept.
 * verifyPost differs: it posts a JSON body and adds neither common parameters nor a signature.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.post2;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedResultBean;
import cn.ralvitor.ecalendar.bean.gson.FindLabelResultBean;
import cn.ralvitor.ecalendar.bean.gson.RefuseResponse;
import cn.ralvitor.ecalendar.bean.gson.VerifyIncome;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedApi extends RequestCollector {

    /**
     * Loads one page of the general feed. target_citykey is added only when LocationHelper yields
     * a non-empty key; any exception from that lookup is printed, and the request is still sent
     * without it.
     */
    public static void loadFeeds(Context context, int page, NetRequestHelper.NetCallback<CommunityFeedResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        try {
            String target_citykey = LocationHelper.getInstance(context).getCityKey();
            if (!TextUtils.isEmpty(target_citykey)) {
                params.put("target_citykey", target_citykey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cn.ralvitor.ecalendar.manager.CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String appSign = CommonUtils.signParamsMap(params);
        params.put("app_sign", appSign);
        NetRequestHelper.getObject(null, context, "https://client.community.example/app/api/find/feeds/v2?", params,
                CommunityFeedResultBean.class, callback);
    }

    /**
     * Uses the same URL and parameters as loadFeeds with label_id added. Unlike the optional keys,
     * label_id is put unchecked, even when id is null or empty.
     */
    public static void loadLabelFeeds(Context context, int page, String id, NetRequestHelper.NetCallback<CommunityFeedResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("label_id", id);
        try {
            String target_citykey = LocationHelper.getInstance(context).getCityKey();
            if (!TextUtils.isEmpty(target_citykey)) {
                params.put("target_citykey", target_citykey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cn.ralvitor.ecalendar.manager.CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String appSign = CommonUtils.signParamsMap(params);
        params.put("app_sign", appSign);
        NetRequestHelper.getObject(null, context, "https://client.community.example/app/api/find/feeds/v2?", params,
                CommunityFeedResultBean.class, callback);

    }

    /**
     * Sends timestamp and page, including a zero timestamp, and no city key.
     */
    public static void loadAttentionFeeds(Context context, int page, long timestamp,
            NetRequestHelper.NetCallback<CommunityFeedResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", timestamp + "");
        params.put("page", String.valueOf(page));
        cn.ralvitor.ecalendar.manager.CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String appSign = CommonUtils.signParamsMap(params);
        params.put("app_sign", appSign);
        NetRequestHelper.getObject(null, context, "https://client.community.example/app/api/attention/feeds/v3?", params,
                CommunityFeedResultBean.class, callback);
    }

    /**
     * Each user identifier is sent only when non-empty, so one, both or neither may appear; page
     * is always sent.
     */
    public static void loadUserPosts(Context context, String user_ssy_uid, String usr_key, int page,
                                     NetRequestHelper.NetCallback<CommunityFeedResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        if (!TextUtils.isEmpty(user_ssy_uid)) {
            params.put("user_ssy_uid", user_ssy_uid);
        }
        if (!TextUtils.isEmpty(usr_key)) {
            params.put("user_key", usr_key);
        }
        cn.ralvitor.ecalendar.manager.CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String appSign = CommonUtils.signParamsMap(params);
        params.put("app_sign", appSign);
        NetRequestHelper.getObject(null, context, "https://client.community.example/app/api/user/home/posts", params,
                CommunityFeedResultBean.class, callback);

    }

    /**
     * Sends only the common parameters and the signature; the callback is a ContextCallback, not a
     * NetCallback.
     */
    public static void loadLabelBanners(Context context, NetRequestHelper.ContextCallback<FindLabelResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        cn.ralvitor.ecalendar.manager.CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String appSign = CommonUtils.signParamsMap(params);
        params.put("app_sign", appSign);
        NetRequestHelper.getObject(null, context, "https://client.community.example/app/api/label/find/banner", params,
                FindLabelResultBean.class, callback);
    }

    /**
     * group_id is put unchecked, while post_id is left out when empty; timestamp and page go as
     * decimal text.
     */
    public static void loadGroupFeeds(Context context, long timestamp, String groupid, String postid, int page,
            NetRequestHelper.NetCallback<CommunityFeedResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", String.valueOf(timestamp));
        params.put("group_id", groupid);
        if (!TextUtils.isEmpty(postid)) {
            params.put("post_id", postid);
        }
        params.put("page", String.valueOf(page));
        cn.ralvitor.ecalendar.manager.CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String appSign = CommonUtils.signParamsMap(params);
        params.put("app_sign", appSign);
        NetRequestHelper.getObject(null, context, "https://client.community.example/app/api/shop/captain/verify/feeds", params,
                CommunityFeedResultBean.class, callback);
    }

    /**
     * Posts a JSON body using the application context rather than a caller's context. refuse_code
     * is included only when status is 0, so status 1 sends only group_id, post_id and status. A
     * JSONException is printed, and whatever was put before it is still sent.
     */
    public static void verifyPost(String groupid, long postid, int refuse_code, int status,
            NetRequestHelper.ContextCallback<NetResponse> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", groupid);
            jsonObject.put("post_id", postid);
            jsonObject.put("status", status);
            if (status == 0) {
                jsonObject.put("refuse_code", refuse_code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST,
                "https://client.community.example/app/api/shop/captain/verify/posts", null,
                jsonObject.toString(), false, NetResponse.class, callback);
    }

    /**
     * Needs no parameters of its own; only the common ones and app_sign are sent.
     */
    public static void loadRefuseReasons(Context context, NetRequestHelper.NetCallback<RefuseResponse> callback) {
        Map<String, String> params = new HashMap<>();
        cn.ralvitor.ecalendar.manager.CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String appSign = CommonUtils.signParamsMap(params);
        params.put("app_sign", appSign);
        NetRequestHelper.getObject(null, context, "https://client.community.example/app/api/shop/captain/verify/refuse/reasons",
                params, RefuseResponse.class, callback);
    }

    /**
     * group_id is signed along with the common parameters.
     */
    public static void loadVerifySchema(Context context, String groupid, NetRequestHelper.NetCallback<VerifyIncome> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("group_id", groupid);
        cn.ralvitor.ecalendar.manager.CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String appSign = CommonUtils.signParamsMap(params);
        params.put("app_sign", appSign);
        NetRequestHelper.getObject(null, context, "https://client.community.example/app/api/shop/captain/verify/schema", params,
                VerifyIncome.class, callback);
    }
}
