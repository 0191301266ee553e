/*
 * Wraps the coin service endpoints for the wallet balance, gold and wallet history, task rewards
 * and the QR red-packet activity. Each method builds a string map, lets
 * CommonParams.addCommonParams fill in the shared request fields, and hands the map, an endpoint
 * and a Gson bean class to NetRequestHelper. The three fetch methods that take a
 * RequestCollector.SimpleListener turn NetRequestHelper's callbacks into onStart, onSuccess and
 * onError calls on that listener. The other methods pass the caller's callback straight through,
 * so checking the response status is left to the caller.
 */
package cn.ralvitor.ecalendar.tools.coin.api;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.ScanQrActivityInfoBean;
import cn.ralvitor.ecalendar.bean.gson.ScanQrActivityRedPacketBean;
import cn.ralvitor.ecalendar.bean.gson.ScanQrRedPacketBean;
import cn.ralvitor.ecalendar.bean.gson.coin.GoldFlowsResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MoneyBriefResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MoneyFlowsResultBean;
import cn.ralvitor.ecalendar.bean.net.GainCoinRespBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;

import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * 金币接口
 *
 */
public class CoinNetUnit {
    /**
     * 获取钱包余额
     */
    public static void fetchMoneyBrief(Context context, final RequestCollector.SimpleListener listener) {
        // A null listener returns before any request is built, so nothing is sent and no callback
        // fires.
        if (listener == null) return;
        // onStart runs synchronously on the calling thread, before the request is queued, so a UI
        // can show progress ahead of any response.
        listener.onStart();
        HashMap<String, String> params = new HashMap<>();
        // 通用参数params
        CommonParams.addCommonParams(context, params);
        String url = "https://coin-task.example/wltask/api/coin/auth/money/brief";
        // A GET via getObject with an empty tag; the reply body is parsed into
        // MoneyBriefResultBean.
        NetRequestHelper.getObject("", context, url, params, MoneyBriefResultBean.class, new NetRequestHelper.NetCallback<MoneyBriefResultBean>() {
            @Override
            public void onSuccess(MoneyBriefResultBean d) {
                // Success needs both status 1000 and a non-null data field; a status-1000 reply
                // with no data still goes to onError.
                if (d.status == 1000 && d.data != null) {
                    listener.onSuccess(d);
                } else {
                    // Rejected replies pass the parsed bean, while transport failures below pass
                    // null, so a listener can tell the two apart by checking the argument.
                    listener.onError(d);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(null);
            }

            // Cache deliveries are dropped, so the listener hears only from the network path.
            @Override
            public void onCache(MoneyBriefResultBean d) {

            }
        });
    }

    /**
     * 获取金币收支记录
     */
    public static void fetchGoldFlows(Context context, int page, int size, final RequestCollector.SimpleListener listener) {
        if (listener == null) return;
        listener.onStart();
        HashMap<String, String> params = new HashMap<>();
        // Paging values go out as decimal strings; for example, page 2 with size 20 sends page=2
        // and page_size=20. Neither value is range-checked here.
        params.put("page", page + "");
        params.put("page_size", size + "");
        // 通用参数params
        CommonParams.addCommonParams(context, params);
        String url = "https://coin-task.example/wltask/api/coin/auth/gold/flows";

        NetRequestHelper.getObject("", context, url, params, GoldFlowsResultBean.class, new NetRequestHelper.NetCallback<GoldFlowsResultBean>() {
            @Override
            public void onSuccess(GoldFlowsResultBean d) {
                // Same acceptance rule as the balance call: status 1000 plus non-null data.
                if (d.status == 1000 && d.data != null) {
                    listener.onSuccess(d);
                } else {
                    listener.onError(d);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(null);
            }

            @Override
            public void onCache(GoldFlowsResultBean d) {

            }
        });
    }

    /**
     * 获取钱包记录
     */
    public static void fetchMoneyFlows(Context context, int page, int size, final RequestCollector.SimpleListener listener) {
        if (listener == null) return;
        listener.onStart();
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("page_size", size + "");
        // 通用参数params
        CommonParams.addCommonParams(context, params);
        String url = "https://coin-task.example/wltask/api/coin/auth/money/flows";

        // Same flow as fetchGoldFlows; only the endpoint differs, and the reply is parsed into
        // MoneyFlowsResultBean.
        NetRequestHelper.getObject("", context, url, params, MoneyFlowsResultBean.class, new NetRequestHelper.NetCallback<MoneyFlowsResultBean>() {
            @Override
            public void onSuccess(MoneyFlowsResultBean d) {
                if (d.status == 1000 && d.data != null) {
                    listener.onSuccess(d);
                } else {
                    listener.onError(d);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(null);
            }

            @Override
            public void onCache(MoneyFlowsResultBean d) {

            }
        });
    }

    /**
     * 异步获奖励
     */
    public static void fetchTaskDoing(Context pContext, String sTaskId, NetRequestHelper.NetCallback<GainCoinRespBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(pContext, params);
        // The task id is concatenated into the path without escaping, so it must be path-safe. For
        // example, id 12 gives the segment tasks/12/doing, while a null id produces the literal
        // segment "null".
        String url = "https://coin-task.example/wltask/api/coin/auth/tasks/" + sTaskId + "/doing";
        // A POST with the caller's NetCallback passed through untouched, so checking the
        // GainCoinRespBean status is the caller's job.
        NetRequestHelper.postObject("", pContext, url, params, GainCoinRespBean.class, listener);
    }

    /**
     * 二维码红包活动信息
     */
    public static void fetchScanQrActivityInfo(Context context, NetRequestHelper.Callback<ScanQrActivityInfoBean> lis) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(context, params);
        String url = "https://coin-task.example/wltask/api/coin/auth/qr/red";
        // POSTs to the same endpoint that fetchScanQrRedPacket reads with GET; the two calls
        // differ only in HTTP method and response bean.
        NetRequestHelper.postObject("", context, url, params, ScanQrActivityInfoBean.class, lis);
    }

    /**
     * 二维码红包
     */
    public static void fetchScanQrRedPacket(Context context, NetRequestHelper.Callback<ScanQrRedPacketBean> lis) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(context, params);
        String url = "https://coin-task.example/wltask/api/coin/auth/qr/red";
        // GET counterpart of the call above, parsed into ScanQrRedPacketBean.
        NetRequestHelper.getObject("", context, url, params, ScanQrRedPacketBean.class, lis);
    }

    /**
     * 开启二维码活动（开启红包活动）
     */
    public static void openScanQrActivityRedPacket(Context context, NetRequestHelper.Callback<ScanQrActivityRedPacketBean> lis) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(context, params);
        String url = "https://coin-task.example/wltask/api/coin/auth/qr/red/activity/open";
        // Opens the activity with a POST that carries only the common parameters.
        NetRequestHelper.postObject("", context, url, params, ScanQrActivityRedPacketBean.class, lis);
    }
}
