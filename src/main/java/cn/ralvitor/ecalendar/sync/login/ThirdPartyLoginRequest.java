package cn.ralvitor.ecalendar.sync.login;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.sync.config.SyncConfig;

import java.util.Hashtable;

/**
 * Login with a third-party authorization (type 5 is WeChat: its openid and access token). The
 * stored login account is the bare code 1000 + type, which the login screens know as no account.
 */
public class ThirdPartyLoginRequest extends LoginRequest {

    private final int type;
    private final String id;
    private final String sign;
    private final int sourceType;
    private final String encryptedMobile;

    public ThirdPartyLoginRequest(int type, String id, String sign, int sourceType, String encryptedMobile, Context context) {
        super(context, String.valueOf(1000 + type), sign == null ? "" : sign, String.valueOf(type));
        this.type = type;
        this.id = id;
        this.sign = sign;
        this.sourceType = sourceType;
        this.encryptedMobile = encryptedMobile;
    }

    @Override
    protected String url() {
        return "https://account.example/api/coin/auth/oauth/login";
    }

    @Override
    protected void putParams(Hashtable<String, String> params) {
        params.put("type", String.valueOf(type));
        params.put("openid", id == null ? "" : id);
        params.put("access_token", sign == null ? "" : sign);
        params.put("source_type", String.valueOf(sourceType));
        params.put("mobile", encryptedMobile == null ? "" : encryptedMobile);
    }

    @Override
    protected void onLoggedIn(LoginResult result) {
        if (type == 5) {
            SyncConfig.getInstance(context).setNickName(result.nickName);
        }
    }
}
