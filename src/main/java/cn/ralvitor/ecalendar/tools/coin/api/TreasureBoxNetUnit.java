/*
 * Reads and opens the treasure box and claims gift gold. Each call builds a map, adds its own
 * fields before CommonParams.addCommonParams, and returns the parsed bean unchanged to the
 * caller's NetCallback. fetchTreasureBox is a GET for the box state. openTreasureBox and
 * receiveGiftGold are POSTs, and both box calls share TreasureBoxResultBean, so one handler can
 * serve both.
 */
package cn.ralvitor.ecalendar.tools.coin.api;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.coin.GiftGoldResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.TreasureBoxResultBean;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;

import java.util.HashMap;

/**
 * 宝箱钱包料务接口实现类
 *
 */

public class TreasureBoxNetUnit {
    /**
     * 获取宝箱状态
     */
    public static void fetchTreasureBox(Context context, NetRequestHelper.NetCallback<TreasureBoxResultBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        // 通用参数params
        CommonParams.addCommonParams(context, params);
        String url = "https://coin-task.example/wltask/api/coin/auth/box";
        NetRequestHelper.getObject("", context, url, params, TreasureBoxResultBean.class, callback);
    }

    /**
     * 开宝箱
     */
    public static void openTreasureBox(Context context, NetRequestHelper.NetCallback<TreasureBoxResultBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        // Location comes from the LocationHelper instance at call time, and whatever city code and
        // province it currently returns are sent unchanged.
        LocationHelper locationHelper = LocationHelper.getInstance(context);
        params.put("city_code", locationHelper.getCityCode());
        params.put("province", locationHelper.getProvince());
        // 通用参数params
        CommonParams.addCommonParams(context, params);
        String url = "https://coin-task.example/wltask/api/coin/auth/box/open";

        NetRequestHelper.postObject("", context, url, params, TreasureBoxResultBean.class, callback);
    }

    /**
     * 领取礼物金币
     */
    public static void receiveGiftGold(Context context, String giftId, NetRequestHelper.NetCallback<GiftGoldResultBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        // The gift id is sent as given, with no null or empty check.
        params.put("gift_id", giftId);
        // 通用参数params
        CommonParams.addCommonParams(context, params);
        String url = "https://coin-task.example/wltask/api/coin/auth/gift/receive";

        NetRequestHelper.postObject("", context, url, params, GiftGoldResultBean.class, callback);
    }
}
