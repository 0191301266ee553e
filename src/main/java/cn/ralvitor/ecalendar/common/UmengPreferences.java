/*
 * Persists Umeng push registration state in a SharedPreferences file named "Umeng". It holds the
 * time of the last push registration, whether registration was done with app info, and the device
 * token. Each instance opens the file in its constructor. Setters commit synchronously, and
 * getters fall back to 0, false or an empty string when nothing is stored.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * 友盟推送配置类
 *
 */
public class UmengPreferences {

    private Context context;
    private String prefName = "Umeng";

    public UmengPreferences(Context context) {
        this.context = context;
        // Before Honeycomb MODE_PRIVATE is used because MODE_MULTI_PROCESS is not available
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            preferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        } else {
            preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        editor = preferences.edit();
    }

    /**
     * These fields are package-visible and declared after the constructor, which assigns both
     * before any setter or getter can run.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public void setLastRegisterPushTimeMills(long timeMills) {
        editor.putLong("LastRegisterPushTimeMills", timeMills);
        editor.commit();
    }

    public long getLastRegisterPushTimeMills() {
        // Returns 0 when no registration time has been stored.
        return preferences.getLong("LastRegisterPushTimeMills", 0);
    }

    public void setUmengPushRegisterWithAppInfo(boolean is) {
        editor.putBoolean("IsUmengPushRegisterWithAppInfo", is);
        editor.commit();
    }

    public boolean isUmengPushRegisterWithAppInfo() {
        return preferences.getBoolean("IsUmengPushRegisterWithAppInfo", false);
    }


    public void setUmengPushDevicetoken(String token) {
        editor.putString("UmengPushDevicetoken", token);
        editor.commit();
    }

    public String getUmengPushDevicetoken() {
        // Returns an empty string rather than null when no token has been saved.
        return preferences.getString("UmengPushDevicetoken", "");
    }

}
