/*
 * Fetches the user's sign-in task list and reports ad events to the coin service. Both calls add
 * the common params and pass straight to NetRequestHelper. fetchSignTasks returns
 * MySignTaskResponseBean to the caller's callback, while reportAdsEvent waits for no result.
 */
package cn.ralvitor.ecalendar.tools.coin.api;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.MySignTaskResponseBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonParams;

import java.util.HashMap;

/**
 * 金币接口
 *
 */
public class SignTaskNetUnit {

    public static void fetchSignTasks(Context context, NetRequestHelper.NetCallback<MySignTaskResponseBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(context, params);
        String url = "https://coin-task.example/wltask/api/coin/auth/tasks/v2";
        NetRequestHelper.getObject("", context, url, params, MySignTaskResponseBean.class, callback);
    }

    /**
     * 上传广告事件
     */
    public static void reportAdsEvent(Context context, String id) {
        HashMap<String, String> params = new HashMap<>();
        // The id goes into the map before the common params, and is sent as given without a null
        // or empty check.
        params.put("id", id);
        // 通用参数params
        CommonParams.addCommonParams(context, params);
        String url = "https://coin-task.example/wltask/api/coin/ads/event";
        // A null callback is passed, so nothing in this code observes whether the report succeeded
        // or failed.
        NetRequestHelper.postObject("", context, url, params, NetResponse.class, null);
    }
}
