/*
 * Builds and sends two account-cancellation requests, a check and an application, to a remote
 * endpoint. Each method fills a parameter map with the account type and the cached account token,
 * adds the common parameters, signs the map, and passes it with the callback to NetRequestHelper,
 * which parses the reply as CheckUnregisterBean. Signing happens last in both methods.
 */
package cn.ralvitor.ecalendar.settings.unregister;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.CheckUnregisterBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;

import java.util.HashMap;

public class UnregisterRequests {
    public static void checkCancel(Context context, String accountType,
                                   NetRequestHelper.Callback<CheckUnregisterBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("account_type", accountType);
        params.put("acctk", SettingsCache.getInstance(ApplicationManager.getInstance()).getAcctk());

        CommonParams.addCommonParams(context, params);
        // The signature is computed over the map as it stands here, so any parameter put after
        // this line would not be covered by app_sign.
        params.put("app_sign", CommonUtils.signParamsMap(params));

        NetRequestHelper.getObject("",
                context, "https://cloud-server.example/api/coin/auth/cancel/check",
                params,
                CheckUnregisterBean.class,
                callback);
    }

    public static void applyCancel(Context context, String accountType,
                                   String ticket, NetRequestHelper.Callback<CheckUnregisterBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("account_type", accountType);
        // The ticket is sent only when non-empty; with a null or empty ticket the key is absent
        // from both the request and the signature.
        if (!TextUtils.isEmpty(ticket))
            params.put("ticket", ticket);
        params.put("acctk", SettingsCache.getInstance(ApplicationManager.getInstance()).getAcctk());

        CommonParams.addCommonParams(context, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));

        NetRequestHelper.getObject("",
                context, "https://cloud-server.example/api/coin/auth/cancel/application",
                params,
                CheckUnregisterBean.class,
                callback);
    }
}
