/*
 * Wraps the NIM account endpoints: fetching an account for the current user, refreshing it,
 * opening a session with another user, and loading recruit trigger types. Each method puts any
 * call-specific value, merges in CommonParams and issues the request through NetRequestHelper
 * without adding an app_sign, and results reach only the listener. NimLoginManager calls
 * fetchNimAccount when no account is stored locally, and refreshNimAccount after a login fails
 * with code 302.
 */
package cn.ralvitor.ecalendar.chatroom.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.NimAccountResp;
import cn.ralvitor.ecalendar.bean.net.NimInitRespBean;
import cn.ralvitor.ecalendar.bean.net.NimTriggerRespBean;
import cn.ralvitor.ecalendar.bean.net.NotLoginNimTriggerRespBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 云信https
 */
public class NimAccountNetUnit extends RequestCollector {

    /**
     * The class has no fields, so each new instance behaves the same as any other.
     */
    public NimAccountNetUnit(){}

    /**
     * 获取云信账户  无论是否登录
     */
    public void fetchNimAccount(Context mContext, NetRequestHelper.NetCallback<NimAccountResp> listener) {
        Map<String, String> params;
        // Login state is read from the application context, while the request itself uses
        // mContext. Logged-in users hit the auth account endpoint and others hit the common one;
        // both replies are parsed into NimAccountResp.
        if (LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
            params = new HashMap<>();
            CommonParams.addCommonParams(mContext, params);
            NetRequestHelper.getObject(null, mContext, "https://task.example/wltask/api/coin/auth/nim/account", params, NimAccountResp.class, listener);
        } else {
            // 获取未认证用户的云信信息
            params = new HashMap<>();
            CommonParams.addCommonParams(mContext, params);
            NetRequestHelper.getObject(null, mContext, "https://task.example/wltask/api/coin/common/nim/account", params, NimAccountResp.class, listener);
        }

    }

    /**
     * 初始化云信会话
     */
    public void initNimSession(Context mContext, String friendUid, String Url, NetRequestHelper.NetCallback<NimInitRespBean> listener) {
        // A null or empty Url sends nothing and the listener is never called, so a caller waiting
        // on it gets no reply.
        if (!TextUtils.isEmpty(Url)) {
            Map<String, String> params = new HashMap<>();
            // friend_uid is posted to the caller-supplied Url along with the common parameters.
            params.put("friend_uid", friendUid);
            CommonParams.addCommonParams(mContext, params);
            NetRequestHelper.postObject(null, mContext, Url, params, NimInitRespBean.class, listener);
        }
    }

    /**
     * 收到招募信息触发类型
     */
    public void fetchTriggerTypes(Context mContext, NetRequestHelper.NetCallback<NimTriggerRespBean> listener) {
        Map<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(mContext, params);
        NetRequestHelper.getObject(null, mContext, "https://task.example/wltask/api/coin/auth/recruitInfo/typeList", params, NimTriggerRespBean.class, listener);
    }

    /**
     * 刷新云信账户
     */
    public static void refreshNimAccount(Context mContext, NetRequestHelper.NetCallback<NimAccountResp> listener) {
        // Unlike the other methods this one is static, and it always targets the auth refresh
        // endpoint.
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(mContext, params);
        NetRequestHelper.getObject(null, mContext, "https://task.example/wltask/api/coin/auth/nim/refresh", params, NimAccountResp.class, listener);
    }

    /**
     * 未登录获取触发类型
     */
    public void fetchUnregisteredTriggerTypes(Activity activity, NetRequestHelper.NetCallback<NotLoginNimTriggerRespBean> listener) {
        // The Activity serves as the Context both for the common parameters and for the request.
        Map<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(activity, params);
        NetRequestHelper.getObject(null, activity, "https://task.example/wltask/api/coin/common/unregistered/typeList", params, NotLoginNimTriggerRespBean.class, listener);
    }
}
