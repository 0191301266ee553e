/*
 * Wraps the local group endpoints: fetching a page of groups, checking whether the user may create
 * a group, and creating one. Each request gets the common parameters, then an app_sign computed
 * over the map before that key is added. Requests are sent under this instance's tag, so
 * cancelRequests can drop them together. The check call acts on its own result by opening the
 * create screen, a notice dialog or a toast. The list and create calls hand their parsed responses
 * to the caller's callback.
 */
package cn.ralvitor.ecalendar.tools.life.localgroup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.LocalGroupWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.LocalGroupCheckBean;
import cn.ralvitor.ecalendar.bean.gson.group.LocalGroupCheckResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.LocalGroupCreateResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.NetParamsHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalGroupRepository {

    private String requestTag;

    public LocalGroupRepository() {
        // Taken from toString, so each repository instance has its own tag and cancelling one
        // leaves requests from another untouched.
        requestTag = toString();
    }

    public void requestGroupList(Context context, int start, int count, String tagKey, NetRequestHelper.Callback<LocalGroupWrapper> callback) {
        // Null becomes an empty tag_key, so the parameter is always present and included in the
        // signature.
        if (tagKey == null)
            tagKey = "";
        HashMap<String, String> params = new HashMap<>();
        params.put("tag_key", tagKey);
        params.put("page", String.valueOf(start));
        params.put("size", String.valueOf(count));
        NetParamsHelper.appendCommonParams(ApplicationManager.appContext, params);
        // The signature is computed after the common parameters are added and before app_sign
        // itself is put, so it covers every other parameter.
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        NetRequestHelper.requestWithBody(requestTag, context, 0, "https://task.example/api/coin/auth/local/group/groupList", params, null, false, LocalGroupWrapper.class, callback);
    }

    public void checkGroup(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        NetParamsHelper.appendCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        NetRequestHelper.getObject(requestTag, context, "https://task.example/api/coin/auth/local/group/check", params, LocalGroupCheckResultBean.class, new NetRequestHelper.NetCallback<LocalGroupCheckResultBean>() {
            @Override
            public void onSuccess(final LocalGroupCheckResultBean result) {
                // The response is ignored once the context is no longer alive, so nothing is
                // started from a finished screen.
                if (!CommonUtils.isContextAlive(context)) {
                    return;
                }
                // Only status 1000 is read further. With a null error_body the create screen opens
                // with result.data; otherwise the error body fills a notice dialog. Any other
                // status shows result.desc as a toast.
                if (result.status == 1000) {
                    if (result.data.error_body == null) {
                        LocalGroupCreateActivity.openActivity(context, result.data);
                    } else {
                        NoticeDialog dialog = new NoticeDialog(context);
                        dialog.setTitleText(CommonUtils.getStringRes(R.string.can_not_create_local_group));
                        dialog.setMessage(result.data.error_body.message);
                        dialog.centerMessage();
                        // A cancel button is added only when the error body carries a URL.
                        if (!TextUtils.isEmpty(result.data.error_body.button_url)) {
                            dialog.setNegativeButtonRes(R.string.cancel, view -> {

                            });
                        }
                        // Logs a click, then stops if there is no URL. Otherwise the URL is first
                        // handled as an in-app scheme and opened in a web view when that fails,
                        // which requires context to be an Activity.
                        dialog.setPositiveButton(result.data.error_body.button_text, view -> {
                            logEvent("click", -100031, result.data.error_body);
                            if (TextUtils.isEmpty(result.data.error_body.button_url)) {
                                return;
                            }
                            if (!CommonUtils.handleScheme(context, result.data.error_body.button_url)) {
                                WebViewActivity.openWebView((Activity) context, result.data.error_body.button_url);
                            }
                        });
                        dialog.show();
                        // The view event uses the same event id as the button click and is logged
                        // after the dialog is shown.
                        logEvent("view", -100031, result.data.error_body);
                    }
                } else {
                    CommonUtils.showToast(result.desc);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * Sends the error body's reason as the "result" field of a JSON extra. If putting it fails,
     * the extra is an empty object.
     */
    public static void logEvent(String action, int action_id, LocalGroupCheckBean.ErrorBody errorBody) {
        JSONObject object = new JSONObject();
        try {
            object.put("result", errorBody.reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report(action, action_id, 36, 0, "", object.toString());
    }


    /**
     * Sends name and label_ids as signed parameters and the location as a JSON body. Without a
     * POI, the address fields come from LocationHelper and form_address and poi_location are
     * empty; with one, they are copied from it. user_location always comes from LocationHelper as
     * longitude,latitude.
     */
    public void createGroup(Context context, String groupName, String labelIds, PoiData poi,
                            NetRequestHelper.Callback<LocalGroupCreateResultBean> callback) {
        LocationHelper helper = LocationHelper.getInstance(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("name", groupName);
        params.put("label_ids", labelIds);
        NetParamsHelper.appendCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);

        JSONObject object = new JSONObject();
        try {
            if (poi == null) {
                object.put("ad_code", helper.getAdCode());
                object.put("city_code", helper.getCityCode());
                object.put("city_name", helper.getCityName());
                object.put("district", helper.getDistrict());
                object.put("form_address", "");
                object.put("province", helper.getProvince());
                object.put("poi_location", "");
            } else {
                object.put("ad_code", poi.ad_code);
                object.put("city_code", poi.city_code);
                object.put("city_name", poi.city_name);
                object.put("district", poi.district);
                object.put("form_address", poi.form_address);
                object.put("province", poi.province);
                object.put("poi_location", poi.poi_location);
            }
            object.put("user_location", helper.getLongitude() + "," + helper.getLatitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequestHelper.requestWithBody(requestTag, context, 1, "https://task.example/api/coin/auth/local/group/create",
                params, object.toString(), false, LocalGroupCreateResultBean.class, callback);
    }

    /**
     * Cancels by this instance's tag, using the application as context.
     */
    public void cancelRequests() {
        NetRequestHelper.cancelRequest(requestTag, ApplicationManager.getInstance());
    }
}
