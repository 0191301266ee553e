/*
 * Parses a scanned friend QR code and looks up a user's friendship info, each as a signed POST.
 * Both methods fill the common params from ApplicationManager.appContext, not the passed context.
 * They then compute CommonUtils.signParamsMap over the map and add the result as app_sign, so
 * every field must be in the map before signing. The passed context is only handed to
 * NetRequestHelper, with a null request tag.
 */
package cn.ralvitor.ecalendar.tools.coin.api;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.FriendshipInfoBean;
import cn.ralvitor.ecalendar.bean.gson.FriendshipParseInfoBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.util.HashMap;

public class FriendshipNetUnit {

    /**
     * 解析好友二维码
     */
    public static void parseFriendshipQr(Context context, String url,
                                         NetRequestHelper.Callback<FriendshipParseInfoBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        // A null or empty url is left out of the map rather than sent blank, so the signature is
        // computed without it.
        if (!TextUtils.isEmpty(url))
            params.put("url", url);
        // 通用参数params
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        // The signature covers the map as it stands at this point; app_sign is added afterwards
        // and is not part of the signed set.
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        String u = "https://coin-task.example/wltask/api/coin/auth/qr/friend/parse";
        NetRequestHelper.postObject(null, context, u, params, FriendshipParseInfoBean.class, callback);
    }

    /**
     * 获取好友收徒信息
     */
    public static void getFriendshipInfo(Context context, String uid, NetRequestHelper.Callback<FriendshipInfoBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        // Same rule as url above: uid is sent only when it is non-empty.
        if (!TextUtils.isEmpty(uid))
            params.put("uid", uid);
        // 通用参数params
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        String u = "https://coin-task.example/wltask/api/coin/auth/qr/friend";
        NetRequestHelper.postObject(null, context, u, params, FriendshipInfoBean.class, callback);
    }
}
