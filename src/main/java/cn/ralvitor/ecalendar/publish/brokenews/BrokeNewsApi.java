/*
 * Wraps the requests behind a news post screen: loading a post, paging the users listed under it,
 * sending an action, listing repost groups and forwarding a post. The first four methods put their
 * own parameters in the map, then the common parameters, and only then an app_sign built from that
 * map. Parameters added after app_sign would not be part of what getAppSign was given. fetchDetail
 * and fetchUsefulUsers report to a Handler with integer what codes. The other three methods pass
 * the caller's callback straight to NetRequestHelper.
 */
package cn.ralvitor.ecalendar.publish.brokenews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.ActionObject;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsActionResult;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsDetailResult;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsRepostGroupBean;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsRepostGroupResult;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsUsefulResult;
import cn.ralvitor.ecalendar.bean.gson.RePostBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrokeNewsApi {
    /**
     * Passed as the request tag of every call in this class.
     */
    public static final String TAG = "BrokeNewsDetailFragment";

    /**
     * These values are used as Message.what codes sent to the handler, except MSG_1000, which is
     * compared with a response's status field as the success value.
     */
    public static final int MSG_100 = 100;
    public static final int MSG_200 = 200;
    public static final int MSG_300 = 300;
    public static final int MSG_400 = 400;
    public static final int MSG_500 = 500;
    public static final int MSG_600 = 600;
    public static final int MSG_700 = 700;
    public static final int MSG_800 = 800;
    public static final int MSG_900 = 900;
    public static final int MSG_1000 = 1000;
    public static final int MSG_1100 = 1100;
    public static final int MSG_1200 = 1200;

    /**
     * Posts MSG_300 with the detail data on success; a failed status or a network error posts
     * MSG_400. reposted_count is not sent.
     */
    public static void fetchDetail(final Context context, final Handler handler, long id, int reposted_count) {
        HashMap<String, String> urlParamsMap = new HashMap<>();
        urlParamsMap.put("info_id", String.valueOf(id));
        // The common parameters go in before app_sign is computed, so the signature covers them
        // and info_id.
        CommonParams.addCommonParams(context, urlParamsMap);
        urlParamsMap.put("app_sign", CommonUtils.getAppSign(urlParamsMap));
        NetRequestHelper.getObject(TAG, context, "https://news.example/app/api/posts", urlParamsMap,
                BrokeNewsDetailResult.class, new NetRequestHelper.ContextCallback<BrokeNewsDetailResult>(context) {
                    @Override
                    public void onSuccess(@NonNull BrokeNewsDetailResult response) {
                        // A status other than 1000 counts as failure even when data is present,
                        // and a status of 1000 with null data also goes to MSG_400.
                        if (response.status == MSG_1000 && response.data != null) {
                            Message.obtain(handler, MSG_300, response.data).sendToTarget();
                        } else {
                            Message.obtain(handler, MSG_400, response.desc).sendToTarget();
                        }
                    }

                    @Override
                    public void onFail(@NonNull BrokeNewsDetailResult response) {
                        Message.obtain(handler, MSG_400, response.desc).sendToTarget();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // The message carries a null obj on a network error, so the handler has to
                        // handle a missing description.
                        Message.obtain(handler, MSG_400, null).sendToTarget();
                    }
                });
    }

    /**
     * type sets both the server list and the reply codes: 0 maps to MSG_500 on success and MSG_800
     * otherwise, and any other value maps to MSG_1100 or MSG_1200. reposted_count is not sent, and
     * each page asks for 20 users.
     */
    public static void fetchUsefulUsers(final Context context, final Handler handler, final int type, long id, int reposted_count, int page) {
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("type", String.valueOf(type));
        urlParams.put("info_id", String.valueOf(id));
        urlParams.put("page", String.valueOf(page));
        urlParams.put("size", "20");
        CommonParams.addCommonParams(context, urlParams);
        urlParams.put("app_sign", CommonUtils.getAppSign(urlParams));
        NetRequestHelper.getObjectCached(TAG, context, "https://news.example/app/api/posts/users", urlParams, false, false,
                BrokeNewsUsefulResult.class, new NetRequestHelper.ContextCallback<BrokeNewsUsefulResult>(context) {
                    @Override
                    public void onSuccess(@NonNull BrokeNewsUsefulResult response) {
                        if (response.status == MSG_1000 && response.data != null) {
                            // type is copied into arg1 so one handler can tell the lists apart;
                            // for example, type 1 with data sends what=1100, arg1=1, arg2=0,
                            // obj=data.
                            Message.obtain(handler, type == 0 ? MSG_500 : MSG_1100, type, 0, response.data).sendToTarget();
                        } else {
                            // Failure messages carry no obj, only the type in arg1.
                            Message.obtain(handler, type == 0 ? MSG_800 : MSG_1200, type, 0).sendToTarget();
                        }
                    }

                    @Override
                    public void onFail(@NonNull BrokeNewsUsefulResult response) {
                        Message.obtain(handler, type == 0 ? MSG_800 : MSG_1200, type, 0).sendToTarget();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Message.obtain(handler, type == 0 ? MSG_800 : MSG_1200, type, 0).sendToTarget();
                    }
                });
    }

    /**
     * The fields of actionObject are sent twice: some as URL parameters covered by app_sign, and
     * the whole object as a Gson JSON body.
     */
    public static void postAction(Context context, ActionObject actionObject, NetRequestHelper.Callback<BrokeNewsActionResult> callback) {
        HashMap<String, String> urlParamsMap = new HashMap<>();
        urlParamsMap.put("info_id", String.valueOf(actionObject.info_id));
        urlParamsMap.put("info_origin", String.valueOf(actionObject.info_origin));
        urlParamsMap.put("type", String.valueOf(actionObject.type));
        urlParamsMap.put("uid", actionObject.uid);
        urlParamsMap.put("origin_uid", String.valueOf(actionObject.origin_uid));
        CommonParams.addCommonParams(context, urlParamsMap);
        urlParamsMap.put("app_sign", CommonUtils.getAppSign(urlParamsMap));
        // The result goes to the caller's callback unchanged; no status check is done here.
        NetRequestHelper.requestWithBody(TAG, context, 2, "https://news.example/app/api/auth/posts",
                urlParamsMap, JsonUtils.getGson().toJson(actionObject), false, BrokeNewsActionResult.class, callback);
    }

    /**
     * type is accepted but not sent; only info_id and the common parameters reach the server.
     */
    public static void fetchRepostGroups(Context context, long infoId, int type, NetRequestHelper.Callback<BrokeNewsRepostGroupResult> callback) {
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("info_id", String.valueOf(infoId));
        CommonParams.addCommonParams(context, urlParams);
        urlParams.put("app_sign", CommonUtils.getAppSign(urlParams));
        NetRequestHelper.getObject(TAG, context, "https://news.example/app/api/auth/posts/forward/groups", urlParams,
                BrokeNewsRepostGroupResult.class, callback);
    }

    /**
     * The map holds Objects so that JSON arrays can be placed in it next to plain values. No
     * common parameters or app_sign are added in this method.
     */
    public static void repost(Context context, RePostBean rePostBean, NetRequestHelper.Callback<NetResponse> callback) {
        HashMap<String, Object> urlParamsMap = new HashMap<>();
        urlParamsMap.put("from_communication", rePostBean.from_communication);
        urlParamsMap.put("info_id", rePostBean.info_id);
        urlParamsMap.put("origin_uid", rePostBean.origin_uid);
        urlParamsMap.put("parent_id", rePostBean.parent_id);
        List<BrokeNewsRepostGroupBean.TeamBean> toGroup = rePostBean.to_group;
        // A null or empty group list leaves out the to_group key entirely rather than sending an
        // empty array.
        if (toGroup != null && toGroup.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < toGroup.size(); i++) {
                BrokeNewsRepostGroupBean.TeamBean teamBean = toGroup.get(i);
                JSONObject jsonObject = new JSONObject();
                try {
                    // A null team still adds an empty JSONObject, so the array keeps one entry per
                    // list element.
                    if (teamBean != null) {
                        jsonObject.put("avatar", teamBean.avatar);
                        jsonObject.put("id", teamBean.id);
                        jsonObject.put("name", teamBean.name);
                        jsonObject.put("remote_id", teamBean.remote_id);
                        // type and type_enum are sent only when non-empty; the other four fields
                        // are always put.
                        if (!TextUtils.isEmpty(teamBean.type)) {
                            jsonObject.put("type", teamBean.type);
                        }
                        if (!TextUtils.isEmpty(teamBean.type_enum)) {
                            jsonObject.put("type_enum", teamBean.type_enum);
                        }
                    }
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            urlParamsMap.put("to_group", jsonArray);
        }
        List<String> toUid = rePostBean.to_uid;
        // Like to_group, to_uid is sent only when the list has at least one id.
        if (toUid != null && toUid.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < toUid.size(); i++) {
                jsonArray.put(toUid.get(i));
            }
            urlParamsMap.put("to_uid", jsonArray);
        }
        urlParamsMap.put("uid", rePostBean.uid);
        NetRequestHelper.postObjectWithParams(TAG, context, "https://news.example/app/api/auth/posts/forward", urlParamsMap, NetResponse.class, callback);
    }
}
