package cn.ralvitor.ecalendar.sync.login;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;

import java.util.Hashtable;

/**
 * One blocking login call to the account server. Status "1000" stores the session (uid, acctk,
 * login account, token and type) and loads the profile. Returns null when nothing came back.
 */
abstract class LoginRequest {

    protected final Context context;
    /** The account and token that getRemoteLevel logs in with again, and the login type. */
    protected final String account, token, loginType;

    LoginRequest(Context context, String account, String token, String loginType) {
        this.context = context.getApplicationContext();
        this.account = account;
        this.token = token;
        this.loginType = loginType;
    }

    protected abstract String url();

    protected abstract void putParams(Hashtable<String, String> params);

    public LoginResult execute() {
        SettingsCache settings = SettingsCache.getInstance(context);
        Hashtable<String, String> params = new Hashtable<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("device", settings.getDevice());
        params.put("up", "ANDROID");
        putParams(params);
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        params.put("app_sign", CommonUtils.signParams(params));
        String response = CommonParams.getInstance().doPost(url(), params);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        LoginResult result = new LoginResult().parseJson(response);
        if ("1000".equals(result.status) && !TextUtils.isEmpty(result.uid)) {
            settings.setUid(result.uid);
            settings.setAcctk(result.accessToken);
            settings.setLoginAccount(account);
            settings.setLoginToken(token);
            settings.setLoginType(loginType);
            settings.setOpenId(result.openId);
            UserPrefs prefs = UserPrefs.getInstance(context);
            prefs.setUserUid(result.uid);
            prefs.setUserAcctk(result.accessToken);
            onLoggedIn(result);
            AccountManager.syncUserData(result.uid, result.accessToken, null, context);
        }
        return result;
    }

    protected void onLoggedIn(LoginResult result) {
    }

    protected static String encrypt(String value) {
        return cn.ralvitor.ecalendar.common.libs.EcalendarLib.getInstance().doTheEncrypt(value, 1);
    }
}
