package cn.ralvitor.ecalendar.sync.login;

import android.content.Context;

import java.util.Hashtable;

/**
 * Registers a phone number with a password and the code sent to it; the new account is logged in.
 */
public class RegisterRequest extends LoginRequest {

    private final String code;

    public RegisterRequest(String phone, String password, String code, Context context) {
        super(context, phone, password, "0");
        this.code = code;
    }

    @Override
    protected String url() {
        return "https://account.example/api/coin/auth/register";
    }

    @Override
    protected void putParams(Hashtable<String, String> params) {
        params.put("phone", encrypt(account));
        params.put("pwd", encrypt(token));
        params.put("key", code);
    }
}
