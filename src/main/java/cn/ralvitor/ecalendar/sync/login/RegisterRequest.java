package cn.ralvitor.ecalendar.sync.login;

import android.content.Context;

import java.util.Hashtable;

/**
 * Registers a phone number with a password and the code sent to it; the new account is logged in.
 */
public class RegisterRequest extends LoginRequest {

    private final String phone;
    private final String password;
    private final String code;

    public RegisterRequest(String phone, String password, String code, Context context) {
        super(context);
        this.phone = phone;
        this.password = password;
        this.code = code;
    }

    @Override
    protected String url() {
        return "https://account.example/api/coin/auth/register";
    }

    @Override
    protected void putParams(Hashtable<String, String> params) {
        params.put("phone", encrypt(phone));
        params.put("pwd", encrypt(password));
        params.put("key", code);
    }

    @Override
    protected String account() {
        return phone;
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
