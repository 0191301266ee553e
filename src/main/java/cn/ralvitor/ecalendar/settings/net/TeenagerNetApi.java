/*
 * Sends the teenager-mode requests: loading the explanation text, turning the mode on with a
 * password, turning it off with the password, and the SMS path that sends a code and then resets
 * the password and turns the mode off. Each method builds a parameter map, adds the common
 * parameters, signs the map and stores the signature as app_sign before sending. Only setPassword
 * handles its own result; the other methods pass results to the caller's callback.
 */
package cn.ralvitor.ecalendar.settings.net;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.ralvitor.ecalendar.bean.gson.RespStringListResult;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper.ContextCallback;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.eventbus.event.TeenagerModeChangedEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.lannenia.story.R;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * @description 青少年模式接口
 */
public class TeenagerNetApi {

    /**
     * 功能说明
     */
    public static void fetchIllustrateConfig(Context context, ContextCallback<RespStringListResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.context, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        // GET with the signed parameters and no request tag; the reply is parsed as
        // RespStringListResult.
        NetRequestHelper.getObject(null, context, "https://task.service.example/task/api/coin/auth/teenager/cfg/illustrate", params, RespStringListResult.class, callback);
    }

    /**
     * 开启青少年模式
     */
    public static void setPassword(Context context, String pw) {
        HashMap<String, String> params = new HashMap<>();
        // The password goes in before signing, so app_sign covers it together with the common
        // parameters.
        params.put("password", pw);
        CommonParams.addCommonParams(ApplicationManager.context, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        // The signed values travel in params, and the body string is empty.
        NetRequestHelper.requestWithBody(null, context, Request.Method.POST, "https://task.service.example/task/api/coin/auth/teenager/cfg/setPassword", params, "", false, NetResponse.class, new ContextCallback<NetResponse>(context) {
            // The mode is switched on in onSuccess; onFail only shows the server's desc text.
            @Override
            public void onSuccess(@NonNull NetResponse response) {
                // 打开青少年模式
                UserPrefs.getInstance(context).setTeenagerMode(true);
                // The event is posted only after the local flag is saved, so anything reading
                // UserPrefs while handling it sees the mode as on.
                EventBus.getDefault().post(new TeenagerModeChangedEvent(true));
                // Returns the user to the main screen on tab 0 once the mode is on.
                CommonUtils.startMainTab(context, 0);
                CommonUtils.showResToast(R.string.open_success);
            }

            @Override
            public void onFail(@NonNull NetResponse response) {
                CommonUtils.showToast(response.desc);
            }

            @Override
            public void onError(VolleyError error) {
                // A network error has no response to show, so a fixed server-error string is shown
                // instead.
                CommonUtils.showResToast(R.string.server_error);
            }
        });
    }

    /**
     * 关闭青少年模式
     */
    public static void closeTeenagerMode(Activity context, String pw, ContextCallback<NetResponse> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("password", pw);
        CommonParams.addCommonParams(ApplicationManager.context, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        // Nothing is changed locally here; turning the mode off after success is left to the
        // caller's callback.
        NetRequestHelper.requestWithBody(null, context, Request.Method.POST, "https://task.service.example/task/api/coin/auth/teenager/cfg/closeTeenagerMode", params, "", false, NetResponse.class, callback);
    }

    /**
     * 发送重置密码验证码
     */
    public static void sendResetSms(Context context, String phone, ContextCallback<NetResponse> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        CommonParams.addCommonParams(ApplicationManager.context, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        // The mobile number is signed along with the common parameters; the result goes only to
        // the caller's callback.
        NetRequestHelper.requestWithBody(null, context, Request.Method.POST, "https://task.service.example/task/api/coin/auth/teenager/cfg/sendResetSms", params, "", false, NetResponse.class, callback);
    }

    /**
     * 重置密码并关闭青少年模式
     */
    public static void resetPasswordAndClose(Context context, String phone, String code, ContextCallback<NetResponse> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // Both mobile and sms_code go into the signature together with the common parameters.
        params.put("sms_code", code);
        CommonParams.addCommonParams(ApplicationManager.context, params);
        String sign = CommonUtils.signParamsMap(params);
        params.put("app_sign", sign);
        NetRequestHelper.requestWithBody(null, context, Request.Method.POST, "https://task.service.example/task/api/coin/auth/teenager/cfg/resetPassAndClose", params, "", false, NetResponse.class, callback);
    }
}
