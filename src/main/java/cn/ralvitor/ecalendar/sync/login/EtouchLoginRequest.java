package cn.ralvitor.ecalendar.sync.login;

import android.content.Context;

import java.util.Hashtable;

/**
 * Login with account and password.
 */
public class EtouchLoginRequest extends LoginRequest {

    private final String account;
    private final String password;

    public EtouchLoginRequest(String account, String password, Context context) {
        super(context);
        this.account = account;
        this.password = password;
    }

    @Override
    protected String url() {
        return "https://account.example/api/coin/auth/login";
    }

    @Override
    protected void putParams(Hashtable<String, String> params) {
        params.put("usr", encrypt(account));
        params.put("pwd", encrypt(password));
    }

    @Override
    protected String account() {
        return account;
    }

    @Override
    protected String token() {
        return password;
    }

    @Override
    protected String loginType() {
        return "0";
    }
}
