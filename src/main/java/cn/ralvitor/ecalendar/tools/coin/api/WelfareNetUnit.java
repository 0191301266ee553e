/*
 * Drives the new-user welfare flow: read today's welfare, save a claimed reward and ask for a
 * reminder. Each method adds the common params from ApplicationManager.appContext, signs the map
 * with CommonUtils.signParamsMap and stores the result as app_sign. It then sends a GET with a
 * null tag. The signature covers the map as it is at signing time, so any new parameter must be
 * put before the sign step.
 */
package cn.ralvitor.ecalendar.tools.coin.api;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.coin.TodayWelfareBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.util.HashMap;

/**
 * 新手福利
 *
 */

public class WelfareNetUnit extends RequestCollector {

    /**
     * 获取今日新手福利
     */
    public static void fetchTodayWelfare(Context context, NetRequestHelper.NetCallback<TodayWelfareBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        // 通用参数params
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        // The signature is computed before app_sign exists, so app_sign is not part of what is
        // signed.
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        String url = "https://coin-task.example/wltask/api/coin/auth/newUserWelfare/todayWelfare";

        NetRequestHelper.getObject(null, context, url, params, TodayWelfareBean.class, callback);
    }

    /**
     * 领取奖励
     */
    public static void saveWelfareReward(Context context, int rewardGolds, NetRequestHelper.NetCallback<TodayWelfareBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        // The gold amount travels as a decimal string inside the signed set; for example, 50
        // becomes "50". It is not validated here.
        params.put("golds", rewardGolds + "");
        // 通用参数params
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        String url = "https://coin-task.example/wltask/api/coin/auth/newUserWelfare/saveReward";
        // Saving the reward is a GET like the other two calls, and its reply is parsed into the
        // same TodayWelfareBean as fetchTodayWelfare.
        NetRequestHelper.getObject(null, context, url, params, TodayWelfareBean.class, callback);
    }

    /**
     * 提醒领取新手福利
     */
    public static void remindWelfare(Context context, NetRequestHelper.Callback<NetResponse> callback) {
        HashMap<String, String> params = new HashMap<>();
        // 通用参数params
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        String url = "https://coin-task.example/wltask/api/coin/auth/newUserWelfare/remind";
        // The reply is parsed only into the base NetResponse, so only its base fields, such as
        // status, reach the callback.
        NetRequestHelper.getObject(null, context, url, params, NetResponse.class, callback);

    }
}
