/*
 * Keeps the app's NIM session signed in using the account id and token stored in UserPrefs.
 * autoLogin resets the retry count and runs doAutoLogin. doAutoLogin fetches an account from the
 * server when none is stored, or logs in with the stored one if the SDK is not already logged in.
 * A login that fails with code 302 clears the stored account and calls retryRefresh, which asks
 * the server for new credentials and, on success, runs doAutoLogin again. All state is static: the
 * stored credentials, a retry counter shared by one autoLogin chain, and the time of the last
 * attempt, which throttles repeats.
 */
package cn.ralvitor.ecalendar.chatroom.api;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.NimAccountResp;
import cn.ralvitor.ecalendar.chatroom.util.RecentContactsManager;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.sync.UserPrefs;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimLoginManager extends RequestCollector {

    private static final String logTag = "NimNetUnit";

    /**
     * Every login outcome sets this public flag back to false: success, failure or exception.
     */
    public static boolean loggingIn;
    /**
     * Counts refresh attempts since the last autoLogin; retryRefresh stops once this reaches 3.
     */
    private static int reconnectCount;
    /**
     * Holds the time of the last doAutoLogin that got past the throttle. Setting it to 0 lets the
     * next call through at once.
     */
    private static long lastAutoLoginTime;
    private static final long autoLoginIntervalMillis = 5 * 1000;

    /**
     * Returns true only when the SDK reports LOGINED; every other status counts as not logged in.
     */
    public static boolean isLoggedIn() {
        return NIMClient.getStatus() == StatusCode.LOGINED;
    }

    /**
     * 登出云信
     */
    public static void logout() {
        // The SDK logout is always issued. Stored credentials and recent contacts are cleared only
        // when an account id was saved, so a repeat call leaves prefs as they are.
        NIMClient.getService(AuthService.class).logout();
        if (!TextUtils.isEmpty(settings.getNimId())) {
            MLog.e(logTag, "自动登出云信：" + settings.getNimId());
            saveAccount("", "");
            RecentContactsManager.getInstance().clearRecent();
        }
    }


    /**
     * 登录云信服务器
     */
    public static void login(final String account, final String token, final LoginCallback callback) {
        // In teenager mode this returns before contacting the SDK, and the callback is never
        // invoked.
        if (UserPrefs.getInstance(ApplicationManager.appContext).isTeenagerMode()) {
            return;
        }
        // 登录
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token))
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The SDK's success result is cast to LoginInfo and handled by the method
                        // below.
                        handleLoginSuccess((LoginInfo) result);
                    }

                    public void handleLoginSuccess(LoginInfo loginInfo) {
                        // Credentials are saved before the caller's callback runs, so the callback
                        // already finds them in UserPrefs.
                        saveAccount(account, token);
                        if (callback != null) {
                            callback.onLoginSuccess(loginInfo);
                        }
                        loggingIn = false;
                    }

                    @Override
                    public void onFailed(int code) {
                        if (callback != null) {
                            callback.onLoginFailed(code);
                        }
                        loggingIn = false;
                    }

                    @Override
                    public void onException(Throwable exception) {
                        if (callback != null) {
                            // An exception is reported to the callback as code 0, which never
                            // matches the 302 check in doAutoLogin, so it does not trigger a
                            // refresh.
                            callback.onLoginFailed(0);
                        }
                        loggingIn = false;
                    }
                });
    }

    /**
     * This UserPrefs instance is taken once at class load from the application context and shared
     * by every method here.
     */
    private static UserPrefs settings = UserPrefs.getInstance(ApplicationManager.appContext);

    /**
     * 自动登录
     */
    public static void autoLogin() {
        if (UserPrefs.getInstance(ApplicationManager.appContext).isTeenagerMode()) {
            return;
        }
        // Resetting the counter here gives each autoLogin call a fresh budget of three refreshes.
        reconnectCount = 0;
        doAutoLogin(ApplicationManager.appContext);
    }

    /**
     * 执行自动登录
     */
    private static void doAutoLogin(final Context context) {
        final long currentTime = System.currentTimeMillis();
        // Calls within 5 s of the previous attempt return here without logging in. A successful
        // refresh clears the timestamp first, so its follow-up doAutoLogin is not dropped.
        if (currentTime - lastAutoLoginTime < autoLoginIntervalMillis) {
            return;
        }
        // For example, an attempt at 10,000 ms stores 10,000. A call at 13,000 ms is then dropped
        // (3,000 < 5,000), and one at 15,000 ms proceeds.
        lastAutoLoginTime = currentTime;
        if (TextUtils.isEmpty(settings.getNimId())) {
            // 本地没有保存云信账户，需要先去服务器拉取
            MLog.d(logTag, "没有云信账号");
            new NimAccountNetUnit().fetchNimAccount(context, new NetRequestHelper.NetCallback<NimAccountResp>() {
                @Override
                public void onSuccess(final NimAccountResp data) {
                    super.onSuccess(data);
                    // Only status 1000 with a non-empty account id leads to a login; any other
                    // status, or a missing id, is only logged.
                    if (data.status == 1000) {
                        if (data.data != null && !TextUtils.isEmpty(data.data.nim_account_id)) {
                            MLog.e(logTag, "----Nim_Info_Url___" + data.data.nim_account_id);
                            login(data.data.nim_account_id, data.data.nim_account_token, new LoginCallback() {
                                @Override
                                public void onLoginSuccess(LoginInfo info) {
                                    saveAccount(data.data.nim_account_id, data.data.nim_account_token);
                                    MLog.e(logTag, "登录云信成功,nimId:" + data.data.nim_account_id);
                                }

                                @Override
                                public void onLoginFailed(int code) {
                                    MLog.e(logTag, "自动登录云信失败,code:" + code);
                                    // On code 302 the stored account is cleared first. If every
                                    // refresh then fails, the next doAutoLogin falls back to
                                    // fetching an account.
                                    if (code == 302) {
                                        NimLoginManager.saveAccount("", "");//清空一下
                                        retryRefresh(ApplicationManager.appContext);
                                    }
                                }
                            });
                        } else {
                            MLog.d(logTag, "未分配NIM 账号");
                        }
                    } else {
                        MLog.e(logTag, "请求云信账户信息失败");
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    // Network errors are only logged here; no retry is scheduled from this branch.
                    MLog.e(logTag, "网络错误");
                }
            });
        } else {
            // 本地有，说明是登录过的
            if (!isLoggedIn()) {
                // 没有登录，那就自动登录
                final String nimId = settings.getNimId();
                final String token = settings.getNimToken();

                // This uses the stored pair. When the SDK is already logged in, the else branch
                // below skips login altogether.
                login(nimId, token, new LoginCallback() {
                    @Override
                    public void onLoginSuccess(LoginInfo info) {
                        MLog.e(logTag, "登录云信成功,nimId:" + nimId);
                    }

                    @Override
                    public void onLoginFailed(int code) {
                        MLog.e("自动登录云信失败,code:" + code);
                        // This has the same 302 handling as the fetch branch, sharing one
                        // reconnectCount budget.
                        if (code == 302) {
                            NimLoginManager.saveAccount("", "");  //清空一下
                            NimLoginManager.retryRefresh(ApplicationManager.appContext);
                        }
                    }
                });
            } else {
                MLog.e(logTag, "已经登录云信，不必再次登录");
            }
        }
    }

    /**
     * 云信自动重连refresh的次数，最多只重连3次
     */
    private static void retryRefresh(final Context context) {
        // doAutoLogin does not reset reconnectCount, so a refresh followed by another 302 draws on
        // the same budget. Counts 0, 1 and 2 pass, which allows at most three refresh requests per
        // autoLogin.
        if (reconnectCount >= 3) {
            MLog.e("重连次数过多,最多只能重连3次...");
            return;
        }
        reconnectCount += 1;
        NimAccountNetUnit.refreshNimAccount(context, new NetRequestHelper.NetCallback<NimAccountResp>() {
            @Override
            public void onSuccess(NimAccountResp data) {
                if (data.status == 1000 && data.data != null) {
                    saveAccount(data.data.nim_account_id, data.data.nim_account_token);
                    MLog.e("refresh云信,nimId:" + data.data.nim_account_id);
                    // Clearing the timestamp lets the next doAutoLogin past the 5 s throttle. With
                    // the new id stored, it takes the stored-account branch, or the fetch branch
                    // if the id came back empty.
                    lastAutoLoginTime = 0;
                    NimLoginManager.doAutoLogin(context);
                } else {
                    MLog.e("refresh云信,nimId:" + data.desc);
                    // A non-1000 status or missing data counts as a failed attempt, and the method
                    // retries until the cap is reached.
                    retryRefresh(context);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                MLog.e("网络错误");
                // A network error also consumes one attempt from the same budget.
                retryRefresh(context);
            }
        });
    }

    /**
     * Writes the id and token as a pair. Passing two empty strings clears the stored account,
     * which makes the next doAutoLogin fetch one from the server.
     */
    public static void saveAccount(String nimAccountId, String nimAccountToken) {
        settings.setNimId(nimAccountId);
        settings.setNimToken(nimAccountToken);
    }


    /**
     * 登录回调
     */
    public interface LoginCallback {
        /**
         * Called after login has saved the account and token to UserPrefs.
         */
        void onLoginSuccess(LoginInfo info);

        /**
         * Receives the SDK failure code, or 0 when the SDK raised an exception.
         */
        void onLoginFailed(int code);
    }
}
