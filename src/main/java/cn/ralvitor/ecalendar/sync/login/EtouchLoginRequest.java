package cn.ralvitor.ecalendar.sync.login;

import android.content.Context;

import java.util.Hashtable;

/**
 * Login with account and password.
 */
public class EtouchLoginRequest extends LoginRequest {

    public EtouchLoginRequest(String account, String password, Context context) {
        super(context, account, password, "0");
    }

    @Override
    protected String url() {
        return "https://account.example/api/coin/auth/login";
    }

    @Override
    protected void putParams(Hashtable<String, String> params) {
        params.put("usr", encrypt(account));
        params.put("pwd", encrypt(token));
    }
}
