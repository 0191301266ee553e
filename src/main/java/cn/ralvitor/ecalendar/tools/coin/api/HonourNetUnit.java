/*
 * Asks the coin service for honour notifications with one GET that carries only the common params;
 * the reply is parsed into HonourBean and handed unchanged to the caller's callback.
 */
package cn.ralvitor.ecalendar.tools.coin.api;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.HonourBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;

import java.util.HashMap;

public class HonourNetUnit {

    public static void notifyHonour(Context contex, NetRequestHelper.Callback<HonourBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(contex, params);
        String url = "https://coin-task.example/wltask/api/coin/auth/user/honour/notify";
        NetRequestHelper.getObject("", contex, url, params, HonourBean.class, callback);
    }
}
