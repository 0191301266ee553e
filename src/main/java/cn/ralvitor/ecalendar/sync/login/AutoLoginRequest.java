package cn.ralvitor.ecalendar.sync.login;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.sync.SettingsCache;

/**
 * Logs in again with the stored account and password, when there are both and the account is
 * not a third-party code. Returns null when there is nothing to log in with.
 */
public class AutoLoginRequest {

    private final Context context;

    public AutoLoginRequest(Context context) {
        this.context = context;
    }

    public LoginResult execute() {
        SettingsCache settings = SettingsCache.getInstance(context);
        String account = settings.getLoginAccount();
        String token = settings.getLoginToken();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token) || account.matches("100[1-6]")) {
            return null;
        }
        return new EtouchLoginRequest(account, token, context).execute();
    }
}
