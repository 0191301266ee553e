/*
 * Exchanges coins for game currency through a goods list call, an order creation call and a pay
 * call. The goods and order calls go to a separate charge service as GETs without common params.
 * The pay call goes to the coin service as a POST, with a JSON body and the common params passed
 * in the header map position. payGameGoods takes a pay order id and a ticket supplied by the
 * caller and needs no context.
 */
package cn.ralvitor.ecalendar.tools.coin.api;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.coin.GameExchangeGoodsBean;
import cn.ralvitor.ecalendar.bean.gson.coin.GameExchangeOrderBean;
import cn.ralvitor.ecalendar.bean.gson.coin.GameGoodsPayBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.sync.SettingsCache;

import com.android.volley.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameExchangeNetUnit {

    public static void fetchExchangeGoods(Context context, NetRequestHelper.Callback<GameExchangeGoodsBean> callback) {
        String url = "http://game-charge.example/charge/goodslist";
        HashMap<String, String> map = new HashMap<>();
        // The map is empty, so this request carries no common params or signature.
        NetRequestHelper.getObject("", context, url, map, GameExchangeGoodsBean.class, callback);
    }

    /**
     * 生成兑换游戏金币的订单
     */
    public static void createExchangeOrder(Context context, String goodId,
                                           NetRequestHelper.Callback<GameExchangeOrderBean> callback) {
        String url = "https://game-charge.example/charge/orderid";
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_id", goodId);
        // Both the open uid and the uid come from the SettingsCache instance for this context, not
        // from the caller.
        map.put("open_uid", SettingsCache.getInstance(context).getOpenUid());
        if (!map.containsKey("uid")) {
            map.put("uid", SettingsCache.getInstance(context).getUid());
        }
        NetRequestHelper.getObject("", context, url, map, GameExchangeOrderBean.class, callback);
    }

    /**
     * 发送支付订单到后台，进行兑换游戏金币操作
     */
    public static void payGameGoods(String payOrderId, String ticket,
                                    NetRequestHelper.Callback<GameGoodsPayBean> callback) {
        HashMap<String, String> map = new HashMap<>();
        // The common params fill the map passed in the position that WithdrawNetUnit names header,
        // while the JSON body carries the order fields.
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        JSONObject param = new JSONObject();
        try {
            param.put("pay_order_id", payOrderId);
            param.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://coin-task.example/wltask/api/coin/auth/pay";
        // Uses the application context, since this method takes no context from the caller.
        NetRequestHelper.requestWithBody("", ApplicationManager.appContext, Request.Method.POST, url, map, param.toString(), false, GameGoodsPayBean.class, callback);
    }
}
