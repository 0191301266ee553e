package cn.ralvitor.ecalendar.sync.login;

import android.content.Context;

import java.util.Hashtable;

/**
 * Login with a phone number and the code that was sent to it.
 */
public class VerifyCodeLoginRequest extends LoginRequest {

    private final String code;

    public VerifyCodeLoginRequest(String phone, String code, Context context) {
        super(context, phone, "", "0");
        this.code = code;
    }

    @Override
    protected String url() {
        return "https://account.example/api/coin/auth/login/verify_code";
    }

    @Override
    protected void putParams(Hashtable<String, String> params) {
        params.put("phone", encrypt(account));
        params.put("key", code);
    }
}
