/*
 * Three per-user novel requests built the same way: common params plus an app_sign signature over
 * them, a URL keyed by the user id from SettingsCache, and a Volley call tagged with the
 * collector's requestTag. fetchNovelList POSTs nid to the novels endpoint, deleteNovel sends a
 * DELETE with the novel id in the path, and fetchCollectStatus GETs the collect state into a
 * NovelCollectStatusBean. Each reports to a SimpleListener, calling onSuccess only on status 1000
 * and onError(null) otherwise. Only fetchCollectStatus passes the parsed response to onSuccess.
 */
package cn.ralvitor.ecalendar.tools.read.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.NovelCollectStatusBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

public class NovelNetRequest extends RequestCollector {

    /**
     * POSTs nid to the user's novels endpoint and reports only success or failure; the response
     * body is not passed on, so callers get onSuccess(null).
     */
    public void fetchNovelList(Context context, long nid, final SimpleListener listener) {
        // A null listener makes the call a no-op; nothing is sent.
        if (listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("nid", nid + "");
        CommonParams.addCommonParams(context, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));

        String userId = SettingsCache.getInstance(context).getUserId();
        String url = String.format(
                "https://pc.weilitoutiao.net/peacock/api/zhwnl/v1/user/%1$s/novels", userId);

        NetRequestHelper.postObject(requestTag, context, url, params,
                NetResponse.class, new NetRequestHelper.NetCallback<NetResponse>() {
                    // Cached copies are ignored; the listener hears only from the live response.
                    @Override
                    public void onCache(NetResponse response) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        listener.onError(null);
                    }

                    @Override
                    public void onSuccess(NetResponse response) {
                        super.onSuccess(response);
                        // Status 1000 is the success code checked in every request here; any other
                        // status goes to onError even though the HTTP call itself succeeded.
                        if (response.status == 1000) {
                            listener.onSuccess(null);
                        } else {
                            listener.onError(null);
                        }
                    }
                });
    }

    /**
     * Unlike the history delete, nid is sent only in the URL path and not in the signed params, so
     * the signature covers the common params alone.
     */
    public void deleteNovel(Context context, long nid, final SimpleListener listener) {
        if (listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(context, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));

        String userId = SettingsCache.getInstance(context).getUserId();
        String url = String.format(
                "https://pc.weilitoutiao.net/peacock/api/zhwnl/v1/user/%1$s/novels/%2$s",
                userId, nid + "");

        NetRequestHelper.request(requestTag, context, Request.Method.DELETE, url, params, false,
                NetResponse.class, new NetRequestHelper.NetCallback<NetResponse>() {
                    @Override
                    public void onCache(NetResponse response) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        listener.onError(null);
                    }

                    @Override
                    public void onSuccess(NetResponse response) {
                        super.onSuccess(response);
                        if (response.status == 1000) {
                            listener.onSuccess(null);
                        } else {
                            listener.onError(null);
                        }
                    }
                });
    }

    /**
     * GETs the collect state of one novel for the current user; the id travels only in the path,
     * as in deleteNovel.
     */
    public void fetchCollectStatus(Context context, long id, final SimpleListener listener) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();

        CommonParams.addCommonParams(context, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));

        String userId = SettingsCache.getInstance(context).getUserId();
        String url = String.format(
                "https://pc.weilitoutiao.net/peacock/api/zhwnl/v1/user/%1$s/collect/novels/%2$s",
                userId, id + "");
        NetRequestHelper.getObject(requestTag, context, url, params,
                NovelCollectStatusBean.class, new NetRequestHelper.NetCallback<NovelCollectStatusBean>() {

                    @Override
                    public void onCache(NovelCollectStatusBean response) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        listener.onError(null);
                    }

                    @Override
                    public void onSuccess(NovelCollectStatusBean response) {
                        super.onSuccess(response);
                        if (response.status == 1000) {
                            // The parsed bean is handed to the listener so the caller can read the
                            // collect state from it; every other outcome passes null.
                            listener.onSuccess(response);
                        } else {
                            listener.onError(null);
                        }
                    }
                });
    }
}
