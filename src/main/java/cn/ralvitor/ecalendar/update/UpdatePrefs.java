/*
 * Process-wide singleton over a private SharedPreferences file that stores update-check state:
 * last check time, pending version name and flag, and details of a downloaded APK. Each setter
 * writes through one shared Editor and commits synchronously.
 */
package cn.ralvitor.ecalendar.update;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePrefs {


    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private String prefsName = "Update.db";
    private Context context;

    private static UpdatePrefs instance;

    /**
     * Built lazily from the application context, so the singleton keeps no reference to the
     * activity passed in.
     */
    public static UpdatePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UpdatePrefs(context.getApplicationContext());
        }
        return instance;
    }

    private UpdatePrefs(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // One Editor is reused by every setter; each commit writes all of its pending changes to
        // disk before returning.
        this.editor = prefs.edit();
    }

    /**
     * 上次更新检查时间
     *
     * @param time
     */
    public void setUpdateTime(long time) {
        editor.putLong("updateTime", time);
        editor.commit();
    }

    /**
     * 获取上次更新检查时间
     */
    public long getUpdateTime() {
        // Defaults to 0 when never set, so the first check in UpdateNotifier always passes the
        // 24-hour test.
        return prefs.getLong("updateTime", 0);
    }

    /**
     * 版本更新code
     *
     * @param updateCode
     */
    public void setUpdateCode(String updateCode) {
        editor.putString("IsNeedUpdateCode_new", updateCode);
        editor.commit();
    }

    /**
     * 获取版本更新code
     */
    public String getUpdateCode() {
        return prefs.getString("IsNeedUpdateCode_new", "");
    }

    /**
     * 设置版本是否需要更新
     *
     * @param b
     */
    public void setNeedCheckUpdate(boolean b) {
        editor.putBoolean("IsNeedCheckUpdate_new", b);
        editor.commit();
    }

    /**
     * 获取是否需要更新
     */
    public boolean isNeedCheckUpdate() {
        // False by default, leaving the first run to the time check alone.
        return prefs.getBoolean("IsNeedCheckUpdate_new", false);
    }

    public void setDownApkPath(String path) {
        editor.putString("DownApkPath", path);
        editor.commit();
    }

    public String getDownApkPath() {
        return prefs.getString("DownApkPath", "");
    }

    public void setDownApkVersionName(String versionName) {
        editor.putString("DownApkVersionName", versionName);
        editor.commit();
    }

    public String getDownApkVersionName() {
        return prefs.getString("DownApkVersionName", "");
    }

    public void setDownApkVersionCode(int versionCode) {
        editor.putInt("DownApkVersionCode", versionCode);
        editor.commit();
    }

    public int getDownApkVersionCode() {
        // Returns 0 when no APK version code was stored.
        return prefs.getInt("DownApkVersionCode", 0);
    }


}
