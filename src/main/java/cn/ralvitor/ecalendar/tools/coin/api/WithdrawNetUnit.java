/*
 * Creates withdrawal orders and checks whether the user may withdraw. Both methods turn
 * NetRequestHelper callbacks into calls on a RequestCollector.SimpleListener: onStart first, then
 * onSuccess for status 1000 and onError for anything else. createWithdrawOrder POSTs a JSON body
 * with only the package name as a header, while checkWithdraw sends a GET with the common params.
 * On a network failure the order call forwards the VolleyError to onError, but the check call
 * passes null.
 */
package cn.ralvitor.ecalendar.tools.coin.api;

import android.content.Context;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币提现接口
 *
 */
public class WithdrawNetUnit {
    /**
     * 创建提现订单
     */
    public static void createWithdrawOrder(Context context, int product_id, final RequestCollector.SimpleListener listener) {
        // A null listener means no request is sent at all.
        if (listener == null) return;
        listener.onStart();

        JSONObject body = new JSONObject();
        try {
            // The product id is put as an int, so it is sent as a JSON number, not a string.
            body.put("product_id", product_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> header = new HashMap<>();
        // No common params are added here; the package name header is the only extra field, and it
        // is read from the application context rather than the passed one.
        header.put("package_name", ApplicationManager.appContext.getPackageName());
        String url = "https://coin-task.example/wltask/api/coin/auth/withdraw/order";
        NetRequestHelper.requestWithBody("", context, Request.Method.POST, url, header, body.toString(), false, NetResponse.class, new NetRequestHelper.NetCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse d) {
                // The base callback's onSuccess runs before the status check.
                super.onSuccess(d);
                // Only status 1000 counts as success, and unlike the coin fetches there is no data
                // check. Any other status passes the parsed response to onError.
                if (d.status == 1000) {
                    listener.onSuccess(d);
                } else {
                    listener.onError(d);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The VolleyError is forwarded, so onError here receives either a NetResponse or a
                // VolleyError, depending on the path.
                listener.onError(error);
            }

            @Override
            public void onCache(NetResponse d) {

            }
        });
    }

    /**
     * 提现条件检测
     *
     */
    public static void checkWithdraw(Context context, final RequestCollector.SimpleListener listener) {
        if (listener == null) return;
        listener.onStart();
        HashMap<String, String> params = new HashMap<>();
        // 通用参数params
        CommonParams.addCommonParams(context, params);
        String url = "https://coin-task.example/wltask/api/coin/auth/withdraw/check";
        NetRequestHelper.getObject("", context, url, params, NetResponse.class, new NetRequestHelper.NetCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse d) {
                if (d.status == 1000) {
                    listener.onSuccess(d);
                } else {
                    listener.onError(d);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure gives onError(null), which sets it apart from a rejected check
                // that passes the parsed response.
                listener.onError(null);
            }

            @Override
            public void onCache(NetResponse d) {

            }
        });
    }

}
