package cn.ralvitor.ecalendar.sync.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WeChat authorization of the signed-in account: the openid and access token from WeChat's
 * token response, and the WeChat nick name that the app's server returns at login.
 */
public class SyncConfig {

    private static SyncConfig instance;
    private final SharedPreferences prefs;

    private SyncConfig(Context context) {
        prefs = context.getSharedPreferences("wx_auth_info", Context.MODE_PRIVATE);
    }

    public static synchronized SyncConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SyncConfig(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Keeps openid, access_token, refresh_token and unionid of the token response. A response that
     * is not JSON is not stored.
     */
    public void saveWxAuthInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            prefs.edit()
                    .putString("openid", json.optString("openid"))
                    .putString("access_token", json.optString("access_token"))
                    .putString("refresh_token", json.optString("refresh_token"))
                    .putString("unionid", json.optString("unionid"))
                    .apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getOpenId() {
        return prefs.getString("openid", "");
    }

    public String getAccount() {
        return getOpenId();
    }

    public String getAccessToken() {
        return prefs.getString("access_token", "");
    }

    public String getToken() {
        return getAccessToken();
    }

    public String getPassword() {
        return getAccessToken();
    }

    public void setNickName(String nickName) {
        prefs.edit().putString("nick_name", nickName).apply();
    }

    public String getNickName() {
        return prefs.getString("nick_name", "");
    }

    public String getWxNickName() {
        return getNickName();
    }

    public void logout() {
        prefs.edit().clear().apply();
    }
}
