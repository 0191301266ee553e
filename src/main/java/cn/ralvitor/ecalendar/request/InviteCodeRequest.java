/*
 * Makes two signed calls about invite codes: one asks for the reward status of the current uid
 * through getObject, and the other submits an entered code through postObject. Both pass the
 * parsed reply straight to the caller's callback, so the caller handles success and error.
 */
package cn.ralvitor.ecalendar.request;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.InviteCodeStatusRespBean;
import cn.ralvitor.ecalendar.bean.gson.SendInviteCodeRespBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;

import java.util.HashMap;

public class InviteCodeRequest {

    /**
     * 徒弟领取代金币奖励接口
     */
    public static void requestInviteCodeStatus(Context context, NetRequestHelper.NetCallback<InviteCodeStatusRespBean> callback) {
        HashMap<String, String> map = new HashMap<>();
        // uid is added before the common parameters and signing, so app_sign covers it.
        map.put("uid", SettingsCache.getInstance(context).getUid());
        CommonParams.addCommonParams(ApplicationManager.mAppContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context, "https://api.task.example/wltask/api/coin/invite_code/lead", map, InviteCodeStatusRespBean.class, callback);
    }


    /**
     * 填写使用邀请码。
     */
    public static void sendInviteCode(Context context, String inviteCode, NetRequestHelper.NetCallback<SendInviteCodeRespBean> callback) {
        HashMap<String, String> map = new HashMap<>();
        // String.valueOf turns a null code into the text "null" rather than putting a null value
        // in the map.
        map.put("invite_code", String.valueOf(inviteCode));
        CommonParams.addCommonParams(ApplicationManager.mAppContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(null, context, "https://api.task.example/wltask/api/coin/apprentices", map, SendInviteCodeRespBean.class, callback);
    }

}
