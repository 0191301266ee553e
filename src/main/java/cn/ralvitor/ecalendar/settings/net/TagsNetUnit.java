/*
 * Sends the requests that read and save a user's tags. loadTags and postTags each report to their
 * own listener, which must be set first through setListener or setPostListener; if that listener
 * is missing, the call returns without sending anything. Both calls start with onStart, then pass
 * a response with status 1000 to onSuccess, and any other status or a network error to onError.
 * The static methods send one-off requests and hand their results straight to the caller's
 * callback.
 */
package cn.ralvitor.ecalendar.settings.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.ProfileTagResponseBean;
import cn.ralvitor.ecalendar.bean.gson.TagResponseBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector.ExtendedListener;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

public class TagsNetUnit extends RequestCollector {
    public ExtendedListener listener;
    public ExtendedListener postListener;

    public TagsNetUnit() {
        // Base name for this unit's request tags; loadTags adds "_get" and postTags adds "_post"
        // so the two requests carry different tags.
        requestTag = "CusTagsNetUnit";
    }

    public void setListener(ExtendedListener listener) {
        this.listener = listener;
    }

    public void setPostListener(ExtendedListener postListener) {
        this.postListener = postListener;
    }

    public void loadTags(Context context) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(context, params);
        // Common parameters go in before signing so the signature covers them, and app_sign is
        // added only afterwards so it is not part of its own input.
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        // GET with the signed parameters, with the reply parsed as TagResponseBean. Both onSuccess
        // overloads cast to that type and meet in onSuccessBean, and both onCache overloads meet
        // in onCacheBean.
        NetRequestHelper.getObject(requestTag + "_get", context, "https://pc.service.example/lizhi/api/zhwnl/portrait", params, TagResponseBean.class, new NetRequestHelper.NetCallback() {
            @Override
            public void onSuccess(NetResponse response) {
                onSuccessBean((TagResponseBean) response);
            }

            @Override
            public void onSuccess(Object response) {
                onSuccessBean((TagResponseBean) response);
            }

            @Override
            public void onCache(NetResponse response) {
                onCacheBean((TagResponseBean) response);

            }

            @Override
            public void onCache(Object response) {
                onCacheBean((TagResponseBean) response);
            }

            //结果处理
            public void onSuccessBean(TagResponseBean bean) {
                // The base callback's own onSuccess runs before the status is checked.
                super.onSuccess(bean);
                if (bean.status == 1000) {
                    listener.onSuccess(bean);
                } else {
                    listener.onError(bean);
                }
            }

            // Cached replies stop here, so the listener only hears about network results.
            public void onCacheBean(TagResponseBean bean) {

            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });
    }

    public void postTags(Context context, List<Integer> ids) {
        if (postListener == null) {
            return;
        }
        postListener.onStart();
        // The id list is sent as a JSON array body, e.g. ids 3 and 7 become [3,7]. No common
        // parameters or app_sign are added, and the reply is read as a plain NetResponse.
        NetRequestHelper.requestWithBody(requestTag + "_post", context, Request.Method.POST, "https://pc.service.example/lizhi/api/zhwnl/portrait",
                null, JsonUtils.getGson().toJson(ids), false, NetResponse.class, new NetRequestHelper.NetCallback<NetResponse>() {
                    @Override
                    public void onError(VolleyError error) {
                        postListener.onError(error);
                    }

                    @Override
                    public void onSuccess(NetResponse response) {
                        // The base callback runs first; then status 1000 goes to onSuccess and any
                        // other status goes to onError with the response itself.
                        super.onSuccess(response);
                        if (response.status == 1000) {
                            postListener.onSuccess(response);
                        } else {
                            postListener.onError(response);
                        }
                    }

                    @Override
                    public void onCache(NetResponse response) {
                    }
                });
    }

    //拉取画像标签
    public static void fetchProfileTag(Context context, NetRequestHelper.NetCallback<ProfileTagResponseBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        // Common parameters are taken from the application context, while the context passed in is
        // only handed to the request helper.
        CommonParams.addCommonParams(ApplicationManager.context, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject(null, context, "https://task.service.example/task/api/coin/auth/user/profile/tag", params, ProfileTagResponseBean.class, callback);
    }

    //提交自定义的tab
    public static void submitCusProfile(Context context, String content, NetRequestHelper.NetCallback<NetResponse> callback) {
        // content is posted as the raw body with no parameters and no signature, and the reply
        // goes to the callback as is.
        NetRequestHelper.requestWithBody("", context, Request.Method.POST,
                "https://task.service.example/task/api/coin/auth/user/profile/cus", null, content, false, NetResponse.class, callback);
    }

    //上报自定义的tab
    public static void uploadCusProfile(Context context, String content, NetRequestHelper.NetCallback<NetResponse> callback) {
        // content is posted as the raw body with no signature, and the reply is read as
        // NetResponse and handed to callback.
        NetRequestHelper.requestWithBody("", context, Request.Method.POST,
                "https://task.service.example/task/api/coin/auth/user/profile/cus", null, content, false, NetResponse.class, callback);
    }
}
