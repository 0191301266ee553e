/*
 * Asks the server for information about a web URL, optionally tied to an item id, and sends the
 * outcome to a three-way callback. Every callback receives the requested url back, so a caller
 * running several lookups can match the results. Status 1000 goes to onSuccess; other statuses go
 * to onFailure with the response; Volley errors go to onNetworkError. Cached responses are
 * ignored.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.post2;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.WebUrlInfoResponseBean;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class WebUrlInfoLoader {

    public void fetchWebUrlInfo(Context context, final String url, long itemId, final WebUrlInfoCallback callback) {
        // Without a callback the request is skipped, since nothing could receive the result.
        if (callback == null) {
            MLog.e("cb = null");
            return;
        }
        HashMap<String ,String > params = new HashMap<>();
        CommonParams.addCommonParams(context, params);
        params.put("url", url);
        // item_id is sent only for positive ids.
        if (itemId > 0) {
            params.put("item_id", String.valueOf(itemId));
        }
        NetRequestHelper.postObject(null, context, "https://api.example/lizhi/api/post/expUrl?", params, WebUrlInfoResponseBean.class
                , new NetRequestHelper.NetCallback<WebUrlInfoResponseBean>() {
            @Override
            public void onSuccess(WebUrlInfoResponseBean result) {
                super.onSuccess(result);
                if (result.status == 1000) {
                    callback.onSuccess(url, result);
                } else {
                    callback.onFailure(url, result);
                }
            }

            @Override
            public void onCache(WebUrlInfoResponseBean cache) {

            }

            @Override
            public void onError(VolleyError volleyError) {
                callback.onNetworkError(url);
            }
        });
    }



    /**
     * Separates a lookup the server rejected, which still carries the response, from a network
     * failure, which carries only the url.
     */
    public interface WebUrlInfoCallback {

        void onSuccess(String url, WebUrlInfoResponseBean infoResponseBean);

        void onFailure(String url, WebUrlInfoResponseBean infoResponseBean);

        void onNetworkError(String url);
    }

}
