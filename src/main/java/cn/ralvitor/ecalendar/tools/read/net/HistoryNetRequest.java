/*
 * Sends a signed HTTP DELETE for one history entry of the current user and reports the outcome to
 * a SimpleListener. The entry id goes both into the URL path and into the signed params as nid.
 * The listener gets onSuccess(null) only when the response status is 1000, and onError(null) on a
 * network error or any other status.
 */
package cn.ralvitor.ecalendar.tools.read.net;

import android.content.Context;

import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

public class HistoryNetRequest extends RequestCollector {

    public void deleteHistory(Context context, long id, final SimpleListener listener) {
        // With no listener there is nobody to report to, so no request is sent.
        if (listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("nid", id + "");
        CommonParams.addCommonParams(context, params);
        // The signature is computed from the map as it stands here, after nid and the common
        // params have been added.
        params.put("app_sign", CommonUtils.signParamsMap(params));

        // The user id from SettingsCache keys the URL, so the delete applies to the currently
        // signed-in account.
        String userId = SettingsCache.getInstance(context).getUserId();
        String url = String.format(
                "https://pc.weilitoutiao.net/peacock/api/zhwnl/v1/user/%1$s/histories/%2$s",
                userId, id + "");
        NetRequestHelper.request(requestTag, context, Request.Method.DELETE, url,
                params, false, NetResponse.class, new NetRequestHelper.NetCallback<NetResponse>() {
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
}
